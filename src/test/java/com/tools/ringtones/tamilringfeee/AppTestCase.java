/*
 * Base for the Robolectric tests. Before each test it takes the backend from Host.setUp and makes
 * it reachable, with service status 1 and downloadImportant 1; tests then flip these fields to
 * steer later answers. launch and launchHome are the only places that set activity, so the list,
 * row and tab helpers need one of them first. The helpers drain the main looper so posted UI work
 * runs before a test asserts.
 */
package com.tools.ringtones.tamilringfeee;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.stubs.BackendServer;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each test as the phone does: host stand-ins first, then MainActivity from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;
    protected MainActivity activity;

    @Before
    public void setUpHost() throws Exception {
        backend = Host.setUp();
        backend.available = true;
        backend.serviceStatus = 1;
        backend.downloadImportant = 1;
    }

    protected MainActivity launch() throws Exception {
        // setup() drives the activity through create, start, post-create, resume and visible in
        // one step.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return activity;
    }

    protected MainActivity launchHome() throws Exception {
        launch();
        // getChildCount counts laid-out views, not adapter items, so a nonzero count means the
        // first page has been bound.
        Host.waitFor(() -> list().getChildCount() > 0);
        return activity;
    }

    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * The index is a child of the RecyclerView as laid out, not an adapter position; after a
     * scroll the two can differ.
     */
    protected String rowTitle(int index) {
        return ((TextView) list().getChildAt(index).findViewById(R.id.myTextViewTitle)).getText().toString();
    }

    protected void tapRow(int index) throws Exception {
        list().getChildAt(index).performClick();
        idle();
    }

    protected void showTab(int itemId) throws Exception {
        // Calls the drawer's selection callback directly with the menu item, with no drawer
        // opening or tap.
        activity.onNavigationItemSelected(navigation().getMenu().findItem(itemId));
        idle();
    }

    protected android.support.design.widget.NavigationView navigation() {
        return (android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The _data file of a MediaStore row.
     */
    protected static String dataOf(Uri uri) {
        // "_data" is MediaStore's file path column. moveToFirst is not checked, so a URI with no
        // row fails at getString.
        Cursor cursor = Host.context().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        String data = cursor.getString(0);
        cursor.close();
        return data;
    }

    protected boolean isShown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
