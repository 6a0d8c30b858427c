// The start example: runs the app as a phone would, under Robolectric (mvn -B test -Dtest=StartApp).
// It does the host's part (Host), launches MainActivity from the launcher intent, waits for the
// Home list, prints the toolbar title and the rows shown, and saves target/screenshots/start.png.
package com.tools.ringtones.tamilringfeee.stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.MainActivity;
import com.tools.ringtones.tamilringfeee.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Host.addContact("Anbu");
        Host.addContact("Kavya");
        Host.addSong(true, "Morning Bell", MediaStore.Audio.Media.IS_RINGTONE, 1);
        Host.addSong(false, "Temple Song", MediaStore.Audio.Media.IS_MUSIC, 2);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return list.getChildCount() > 0;
            }
        });

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Rows: " + activity.ringtones.size() + " loaded, shown:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.myTextViewTitle)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
