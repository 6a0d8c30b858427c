/*
 * Tests the home screen. The backend's first page must arrive decrypted, and scrolling must append
 * the next. A failed load shows the error view and a tap retries. The search box filters rows
 * ignoring case, and tapping a row plays its stream until the play button stops it. Previews must
 * stop on an incoming call and must not start without a network.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.a.Prefs;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class HomeTest extends AppTestCase {

    @Test
    public void firstPageArrivesDecryptedAndScrollingAppendsTheNext() throws Exception {
        launchHome();
        // The first page is exactly pageSize rows, and names and stream addresses come through in
        // the backend's order.
        assertEquals(AppConfig.pageSize, activity.ringtones.size());
        assertEquals(backend.titles.get(0), activity.ringtones.get(0).name);
        assertEquals(backend.audioUrl(0), activity.ringtones.get(0).path);
        // The status from the backend's answer is kept in Prefs.
        assertEquals(1, Prefs.getServiceStatus(activity));

        list().scrollToPosition(AppConfig.pageSize - 1);
        // Scrolling to the last loaded row brings in more rows, and this single scroll must
        // deliver every backend title.
        Host.waitFor(() -> activity.ringtones.size() == backend.titles.size());
        assertEquals(backend.titles.get(AppConfig.pageSize), activity.ringtones.get(AppConfig.pageSize).name);
    }

    @Test
    public void backendFailureShowsErrorViewAndTapRetries() throws Exception {
        backend.available = false;
        launch();
        Host.waitFor(() -> isShown(R.id.ll_connection_lost));
        assertEquals(0, activity.ringtones.size());
        // With no answer, Prefs keeps its default of 0.
        assertEquals(0, Prefs.getServiceStatus(activity));

        backend.available = true;
        // The tap view retries the load, and the loading layout must be hidden once the page
        // arrives.
        activity.findViewById(R.id.myViewTap).performClick();
        Host.waitFor(() -> activity.ringtones.size() == AppConfig.pageSize);
        assertFalse(isShown(R.id.myLoadingLayout));
    }

    @Test
    public void searchBoxFiltersHomeRowsIgnoringCase() throws Exception {
        launchHome();
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The uppercase query matches titles beginning "Veena Tune", so matching ignores case;
        // five such rows are expected.
        searchView.setQuery("VEENA", false);
        assertEquals(5, activity.ringtones.size());
        for (int i = 0; i < activity.ringtones.size(); i++) {
            assertTrue(activity.ringtones.get(i).name.startsWith("Veena Tune"));
        }
        // Clearing the query restores the full first page.
        searchView.setQuery("", false);
        assertEquals(AppConfig.pageSize, activity.ringtones.size());
    }

    @Test
    public void tapPlaysTheTappedRowsStreamAndTheButtonStopsIt() throws Exception {
        launchHome();
        tapRow(2);
        assertTrue(isShown(R.id.myLayoutBottom));
        assertEquals(backend.titles.get(2), ((TextView) activity.findViewById(R.id.myTextViewRingtoneTitle)).getText().toString());
        // The player's source must be row 2's stream address.
        assertEquals(DataSource.toDataSource(backend.audioUrl(2)), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());

        activity.findViewById(R.id.myImageButtonPlay).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.myImageButtonPlay).performClick();
        // Resuming needs the looper drained, while pausing takes effect at once.
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void incomingCallStopsThePreviewAndNoNetworkPlaysNothing() throws Exception {
        launchHome();
        tapRow(0);
        assertTrue(activity.mediaPlayer.isPlaying());
        // Setting a ringing call state notifies the app's listener, and idle delivers that before
        // the check.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(activity.mediaPlayer.isPlaying());

        // With no active network, tapping a row only shows the connection message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(1);
        assertEquals(activity.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mediaPlayer.isPlaying());
    }
}
