// The host's part for the start example and the tests, done as a phone would have it: the
// stand-in backend at the app's own address, the MediaStore and Contacts stand-ins registered,
// mounted external storage, and Robolectric's media player told about the app's sounds.
package com.tools.ringtones.tamilringfeee.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.tools.ringtones.tamilringfeee.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Host {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static BackendServer backend;

    public static BackendServer setUp() throws Exception {
        backend = BackendServer.start(AppConfig.baseUrl);
        // The comment service's address is one of the app's hidden strings: it is pointed here.
        AppConfig.commentUrl = backend.baseUrl + "/comment";
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < backend.titles.size(); i++) {
            addMediaInfo(backend.audioUrl(i));
            addMediaInfo(backend.streamUrl(i));
        }
        return backend;
    }

    public static void addMediaInfo(String source) {
        // Every source gets a fixed 2000 ms length, whatever the file holds; a real player reads
        // the length from the audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Copies one of the stand-in's audio files (1 to 3) into a folder, ready to play.
     */
    public static File addFile(File dir, String name, int audio) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/audio/tone" + audio + ".mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        addMediaInfo(file.getAbsolutePath());
        return file;
    }

    /**
     * Adds a song file and its MediaStore row; flag is a column such as is_ringtone.
     */
    public static Uri addSong(boolean internal, String title, String flag, int audio) throws Exception {
        // Internal sounds live outside external storage, as the phone's system sounds do.
        File dir = internal ? context().getDir("system_media", Context.MODE_PRIVATE)
                : new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        File file = addFile(dir, title.replace(' ', '_') + ".mp3", audio);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DURATION, (audio + 1) * 1000);
        values.put(flag, 1);
        return context().getContentResolver().insert(internal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static long addContact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 seconds.
     */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
