/*
 * Robolectric tests of MainActivity's shell. They cover the home tab with the backend's first page
 * and the order in which back presses act. They also check that destroy stops the progress loop
 * and releases the player, and that the banner appears after a delay.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsOnHomeWithTheBackendsFirstPage() throws Exception {
        launchHome();
        assertEquals("Home", activity.getTitle().toString());
        assertTrue(navigation().getMenu().findItem(R.id.nav_home).isChecked());
        // Home holds exactly one page of AppConfig.pageSize rows, which needs pageSize to be no
        // more than the backend's 45 titles.
        assertEquals(AppConfig.pageSize, activity.ringtones.size());
        assertEquals(backend.titles.get(0), rowTitle(0));
    }

    @Test
    public void backClosesDrawerThenMenuThenReturnsHomeThenExitsOnSecondPress() throws Exception {
        launchHome();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation shows the drawer at once, so only the closing slide needs the
        // frame loop below.
        drawer.openDrawer(GravityCompat.START, false);
        idleFor(100);
        activity.onBackPressed();
        // The drawer slides shut as frames are drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // Ten 50 ms rounds give the slide 500 ms of looper time, each with a draw.
        for (int i = 0; i < 10; i++) {
            idleFor(50);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        tapRow(0);
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.menuMoreAcrion);
        menu.open(false);
        idleFor(500);
        assertTrue(menu.isOpened());
        // With the menu open, back only closes it. The later title check shows the tab was not
        // left.
        activity.onBackPressed();
        idleFor(500);
        assertFalse(menu.isOpened());

        showTab(R.id.nav_downloaded);
        assertEquals("Downloaded", activity.getTitle().toString());
        // Back on a tab other than home goes to home instead of counting toward exit.
        activity.onBackPressed();
        assertEquals("Home", activity.getTitle().toString());

        // The first back on home only shows the press-again toast. The second press, sent straight
        // after, finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_press_back_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyingStopsTheProgressLoopAndReleasesThePlayer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Setup already has progressUpdater posted on progressHandler. Destroy must remove it and
        // leave the player in END, the state ShadowMediaPlayer enters on release.
        assertTrue(activity.progressHandler.hasCallbacks(activity.progressUpdater));
        controller.pause().stop().destroy();
        assertFalse(activity.progressHandler.hasCallbacks(activity.progressUpdater));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void bannerShowsAfterTheDelayedAdLoad() throws Exception {
        launchHome();
        // The banner is hidden at launch and shown after 1000 ms of looper time, so its load is
        // posted with a delay no longer than that.
        assertFalse(isShown(R.id.myFbAdsview));
        idleFor(1000);
        assertTrue(isShown(R.id.myFbAdsview));
    }
}
