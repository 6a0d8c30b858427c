/*
 * Robolectric tests for the two tabs that list sounds already on the device: the make-ringtone
 * tab, built from MediaStore rows that Host.addSong inserts, and the downloaded tab, built from
 * files copied into Music/ringme on external storage. Each test seeds data first, then opens the
 * tab. It waits with Host.waitFor until both the activity's ringtones list and the laid-out rows
 * match the count. It then checks titles, type labels, filtering, deletion or the missing-storage
 * message.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LocalTabsTest extends AppTestCase {

    /**
     * Tests copy files into this folder before opening the tab, and the downloaded tab lists them.
     */
    private File ringMe() {
        return new File(Environment.getExternalStorageDirectory(), "Music/ringme");
    }

    /**
     * Both counts are awaited because the data list can fill before the rows are laid out, and
     * rowTitle and rowType read laid-out child views.
     */
    private void showLocalTab(int itemId, int rows) throws Exception {
        launchHome();
        showTab(itemId);
        Host.waitFor(() -> activity.ringtones.size() == rows && list().getChildCount() == rows);
    }

    /**
     * Submit is false, so this only changes the text, and callers assert right afterwards with no
     * wait. The list must therefore filter synchronously as the text changes.
     */
    private void search(String query) {
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery(query, false);
    }

    /**
     * Reads a laid-out row's view, so index must be below the list's child count.
     */
    private String rowType(int index) {
        return ((TextView) list().getChildAt(index).findViewById(R.id.type)).getText().toString();
    }

    /**
     * The row is tapped first so that delete acts on it. The click opens a confirm dialog, and
     * only its positive button goes on with the delete. Callers still wait afterwards, since the
     * list shrinks later.
     */
    private void deleteRow(int index) throws Exception {
        tapRow(index);
        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void makeRingtoneListsInternalThenExternalRowsByTypeAndFilters() throws Exception {
        // Two internal and two external songs; Host.addSong stores (audio + 1) * 1000 ms, so
        // durations are 2000, 2000, 3000 and 4000.
        Host.addSong(true, "Morning Bell", MediaStore.Audio.Media.IS_RINGTONE, 1);
        Host.addSong(true, "Alarm Beep", MediaStore.Audio.Media.IS_ALARM, 1);
        Host.addSong(false, "Temple Song", MediaStore.Audio.Media.IS_MUSIC, 2);
        Host.addSong(false, "Alert Tone", MediaStore.Audio.Media.IS_NOTIFICATION, 3);
        showLocalTab(R.id.nav_make_ringtone, 4);
        // Internal rows come before external ones, each group in title order, and each type label
        // follows the flag column given to addSong.
        String[] names = {"Alarm Beep", "Morning Bell", "Alert Tone", "Temple Song"};
        String[] types = {"Alarm", "Ringtone", "Notification", "Music"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowTitle(i));
            assertEquals(types[i], rowType(i));
        }
        // Row 0 is Alarm Beep, stored with 2000 ms, so the expected 2 shows the duration kept in
        // whole seconds.
        assertEquals(2, activity.ringtones.get(0).duration);
        // The upper-case query still finds "Temple Song", so matching ignores case.
        search("TEMPLE");
        assertEquals(1, activity.ringtones.size());
        assertEquals("Temple Song", activity.ringtones.get(0).name);
    }

    @Test
    public void downloadedListsTheRingmeFilesAndFilters() throws Exception {
        Host.addFile(ringMe(), "Bell.mp3", 1);
        Host.addFile(ringMe(), "Flute.mp3", 2);
        showLocalTab(R.id.nav_downloaded, 2);
        // The titles drop the .mp3 extension of Bell.mp3 and Flute.mp3.
        assertEquals("Bell", rowTitle(0));
        assertEquals("Flute", rowTitle(1));
        search("flu");
        assertEquals(1, activity.ringtones.size());
        assertEquals("Flute", activity.ringtones.get(0).name);
    }

    @Test
    public void deletingADownloadedRowRemovesTheFileAndTheRow() throws Exception {
        File bell = Host.addFile(ringMe(), "Bell.mp3", 1);
        Host.addFile(ringMe(), "Flute.mp3", 2);
        showLocalTab(R.id.nav_downloaded, 2);
        // Row 0 is Bell, the file whose removal is checked below.
        deleteRow(0);
        // The delete finishes later, so the list shrink is awaited before the file is checked.
        Host.waitFor(() -> activity.ringtones.size() == 1);
        assertFalse(bell.exists());
        assertEquals("Flute", activity.ringtones.get(0).name);
        assertEquals(activity.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
        assertFalse(isShown(R.id.myLayoutBottom));
    }

    @Test
    public void deletingAMakeRingtoneRowRemovesItsMediaStoreRowAndFile() throws Exception {
        // Under Robolectric MediaStore.Audio.Media.getContentUriForPath names the internal volume for
        // every path, so the deleted row is an internal one.
        Uri song = Host.addSong(true, "Temple Song", MediaStore.Audio.Media.IS_MUSIC, 2);
        File file = new File(dataOf(song));
        showLocalTab(R.id.nav_make_ringtone, 1);
        deleteRow(0);
        // The tab held only one row, so the success toast is what signals the delete is done.
        Host.waitFor(() -> activity.getString(R.string.success_delete).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        // An empty cursor for the row's own URI shows the MediaStore row went too, not only the
        // file.
        Cursor cursor = activity.getContentResolver().query(song, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void missingExternalStorageShowsItsMessage() throws Exception {
        launchHome();
        // Storage is removed only after launchHome, so home loads normally and only the later
        // downloaded scan sees the removed state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onNavigationItemSelected(navigation().getMenu().findItem(R.id.nav_downloaded));
        // The scan finds nothing, and the message stays once it answers.
        Host.waitFor(() -> isShown(R.id.ll_connection_lost));
        assertEquals(activity.getString(R.string.no_sdcard),
                ((TextView) activity.findViewById(R.id.tv_error_message)).getText().toString());
    }
}
