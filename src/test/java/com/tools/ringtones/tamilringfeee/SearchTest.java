/*
 * Tests of the more-ringtone tab, which queries the backend's search service and lists its results
 * as streams. openSearchTab waits for the first ten results, marked fromSearch. submit sends a
 * query and waits for the expected count, first name and laid-out rows. The cases cover the first
 * query taken from the app name, playing a result, a submitted query replacing it, paging on
 * scroll, no hits, leaving the tab while the service is down, and a service_status of 0.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.model.Ringtone;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class SearchTest extends AppTestCase {

    private SearchView searchView() {
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private void openSearchTab() throws Exception {
        launchHome();
        showTab(R.id.nav_more_ringtone);
        // Ten is the search page size. fromSearch on row 0 tells the new results from home rows
        // still in the list.
        Host.waitFor(() -> activity.ringtones.size() == 10 && activity.ringtones.get(0).fromSearch);
    }

    private void submit(String query, int results, String first) throws Exception {
        // True submits the query. Waiting on the first name too keeps an older list of the same
        // size from passing.
        searchView().setQuery(query, true);
        Host.waitFor(() -> activity.ringtones.size() == results && activity.ringtones.get(0).name.equals(first)
                && list().getChildCount() > 0);
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.tv_error_message)).getText().toString();
    }

    @Test
    public void openingListsTheAppNamesResultsAndASubmittedQueryReplacesThem() throws Exception {
        openSearchTab();
        assertEquals(activity.getString(R.string.app_name), searchView().getQuery().toString());
        Ringtone first = activity.ringtones.get(0);
        assertEquals("Tamil Melody 1", first.name);
        assertEquals("Studio 0", first.artist);
        // The backend sends an empty artist for odd catalogue indexes, and this row expects
        // "Various Artists" in its place.
        assertEquals("Various Artists", activity.ringtones.get(2).artist);
        assertEquals(2, first.duration);
        // A result's path is the stream URL, for item 0 baseUrl/stream/1, not the audio download
        // URL.
        assertEquals(backend.streamUrl(0), first.path);

        tapRow(0);
        assertEquals(DataSource.toDataSource(backend.streamUrl(0)), shadowOf(activity.mediaPlayer).getDataSource());

        // "temple" matches only the Temple Bell titles at indexes 5, 14, 23, 32 and 41, giving
        // five results on one page, the first being Temple Bell 6.
        submit("temple", 5, "Temple Bell 6");
        for (Ringtone ringtone : activity.ringtones) {
            assertTrue(ringtone.name.startsWith("Temple Bell"));
        }
    }

    @Test
    public void scrollingAppendsTheNextPage() throws Exception {
        openSearchTab();
        // Matching any word gives 15 hits in catalogue order: Kuthu Beat at 1, 10, 19, 28, 37,
        // Veena Tune at 3, 12, 21, 30, 39 and Temple Bell at 5, 14, 23, 32, 41. The first page is
        // ten of them, starting with Kuthu Beat 2.
        submit("tune bell beat", 10, "Kuthu Beat 2");
        // Reaching the last row loads the next page, which holds the last five hits, ending with
        // index 41, Temple Bell 42.
        list().scrollToPosition(9);
        Host.waitFor(() -> activity.ringtones.size() == 15);
        assertEquals("Temple Bell 42", activity.ringtones.get(14).name);
    }

    @Test
    public void noHitsSaysNoResult() throws Exception {
        openSearchTab();
        searchView().setQuery("zzz", true);
        // No title word is "zzz", so the list is empty and the loading layout carries the
        // no_result message.
        Host.waitFor(() -> activity.ringtones.isEmpty() && isShown(R.id.myLoadingLayout));
        assertEquals(activity.getString(R.string.no_result), message());
    }

    @Test
    public void leavingBeforeTheSearchAnswersLeavesTheHomeTabAlone() throws Exception {
        launchHome();
        // With available false, each request gets a 503 but still adds to requests.
        backend.available = false;
        int requests = backend.requests;
        activity.onNavigationItemSelected(navigation().getMenu().findItem(R.id.nav_more_ringtone));
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onNavigationItemSelected(navigation().getMenu().findItem(R.id.nav_home));
        activity.getSupportFragmentManager().executePendingTransactions();
        // Two more requests, one from each tab, both refused, with the connection-lost layout
        // showing.
        Host.waitFor(() -> backend.requests == requests + 2 && isShown(R.id.ll_connection_lost));
        // The pause and idle give the search tab's late failure time to land, and home must still
        // be the shown tab.
        Thread.sleep(200);
        idle();
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void serviceStatusZeroSaysCantConnectAndSendsNothing() throws Exception {
        // A service_status of 0 from the data answer makes the tab show can_not_connect at once,
        // with no search request.
        backend.serviceStatus = 0;
        launchHome();
        int requests = backend.requests;
        showTab(R.id.nav_more_ringtone);
        assertEquals(activity.getString(R.string.can_not_connect), message());
        // The pause gives any request sent in the background time to reach the server before the
        // count is compared.
        Thread.sleep(200);
        assertEquals(requests, backend.requests);
    }
}
