/*
 * Tests the main screen's floating action menu. Remote rows are downloaded into Music/ringme
 * before being applied, while local rows are applied in place. The download and delete buttons
 * depend on where the row came from, and the share tab offers the store address. Results are read
 * back through toasts, files on disk, RingtoneManager defaults resolved to MediaStore paths, the
 * requests queued in the DownloadManager shadow and the backend's download counter.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.github.clans.fab.FloatingActionMenu;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FloatingMenuTest extends AppTestCase {

    private File ringMe() {
        return new File(Environment.getExternalStorageDirectory(), "Music/ringme");
    }

    private void waitForToast(final int message) throws Exception {
        Host.waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private FloatingActionMenu openMenu() throws Exception {
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.menuMoreAcrion);
        // Opening without animation, then advancing the clock, lets posted menu work settle before
        // buttons are checked.
        menu.open(false);
        idleFor(500);
        return menu;
    }

    @Test
    public void remoteSetAsAlarmDownloadsAppliesAndCounts() throws Exception {
        launchHome();
        tapRow(0);
        // The file that row 0 is expected to be saved as.
        File file = new File(ringMe(), "TamilMelody1.mp3");
        backend.available = false;
        activity.findViewById(R.id.setAsAlarm).performClick();
        waitForToast(R.string.fail_set_alarm);
        // A failed download must leave no file behind.
        assertFalse(file.exists());

        backend.available = true;
        activity.findViewById(R.id.setAsAlarm).performClick();
        waitForToast(R.string.success_set_alarm);
        // The saved file must be the full length of the local audio fixture, not a partial copy.
        assertEquals(new File("stubs/audio/tone1.mp3").length(), file.length());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        assertEquals(file.getAbsolutePath(), dataOf(alarm));
        // Waits because the backend may count the download of item "1" after the success toast has
        // shown.
        Host.waitFor(() -> backend.downloads("1") == 1);
    }

    @Test
    public void localSetAsNotificationAppliesInPlaceAndMissingFileFails() throws Exception {
        File file = Host.addFile(ringMe(), "Bell.mp3", 2);
        launchHome();
        showTab(R.id.nav_downloaded);
        // Waits for both the data list and the bound views, since either can lag the tab switch.
        Host.waitFor(() -> activity.ringtones.size() == 1 && list().getChildCount() == 1);
        tapRow(0);
        activity.findViewById(R.id.setNotificationTone).performClick();
        waitForToast(R.string.success_set_notification);
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(file.getAbsolutePath(), dataOf(notification));

        // With the file gone, applying it must fail rather than reuse the MediaStore row added a
        // moment earlier.
        assertTrue(file.delete());
        activity.findViewById(R.id.setRingtone).performClick();
        waitForToast(R.string.fail_set_ringtone);
    }

    @Test
    public void downloadShowsForRemoteRowsOnlyAndQueuesTheRowsAddress() throws Exception {
        Host.addFile(ringMe(), "Bell.mp3", 2);
        launchHome();
        // The home list shows backend rows even when a local file exists, so row 1 is remote.
        tapRow(1);
        openMenu();
        assertTrue(isShown(R.id.download));
        assertFalse(isShown(R.id.delete));
        activity.findViewById(R.id.download).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Exactly one request is queued, and it is for that row's audio address.
        assertEquals(Uri.parse(backend.audioUrl(1)), shadowOf(shadowOf(manager).getRequest(0)).getUri());

        showTab(R.id.nav_downloaded);
        Host.waitFor(() -> activity.ringtones.size() == 1 && list().getChildCount() == 1);
        tapRow(0);
        openMenu();
        assertFalse(isShown(R.id.download));
        assertTrue(isShown(R.id.delete));
    }

    @Test
    public void shareOffersTheStoreAddressWithThePackageName() throws Exception {
        launchHome();
        showTab(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text is application_url followed directly by the
        // package name.
        assertEquals(activity.getString(R.string.application_url) + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
