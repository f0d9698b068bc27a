/*
 * Drives the home screen under Robolectric. Recordings are first put into storage through TestHost
 * and permissions are granted, then HomeActivity is opened and the tests check what its list
 * shows, where the drawer cells, toolbar popup items and list rows lead, and how Back treats the
 * drawer. Each navigation check reads the intent that a tap started through
 * getNextStartedActivity, which returns each started intent once, so one test can tap several
 * targets in turn and check each one.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravelor.screencapture.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    /**
     * Set by openHomeWithVideos, which each test calls first; the helpers below read it.
     */
    private HomeActivity home;

    /**
     * Video i gets the time value 100000 * (i + 1), so the last one put is the newest; with 3
     * videos, REC_SCREEN_2 has 300000. The wait polls until the list has min(count, 2) rows: 3
     * videos give 2 rows, 0 videos give none.
     */
    private RecyclerView openHomeWithVideos(int count) throws Exception {
        for (int i = 0; i < count; i++) TestHost.putVideo("ScreenRecorder", "REC_SCREEN_" + i + ".mp4", 100000L * (i + 1));
        TestHost.grantPermissions();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recorded_video_recycler_view);
        TestHost.await(() -> rows.getChildCount() == Math.min(count, 2));
        return rows;
    }

    /**
     * The looper is drained so that work posted by the click runs; the result is the intent the
     * click started, or null when nothing was started.
     */
    private Intent tapAndGetStarted(int viewId) {
        home.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheNewestVideoAndSeeAllWithTheCount() throws Exception {
        RecyclerView rows = openHomeWithVideos(3);
        // REC_SCREEN_2 has the largest time value, so it heads the list, and the second row counts
        // all three videos.
        assertEquals("REC_SCREEN_2.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals("See All (3 items)", ((TextView) rows.getChildAt(1).findViewById(R.id.info_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tv_message).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_settings).getVisibility());
    }

    @Test
    public void drawerCellsStartWhatTheyName() throws Exception {
        openHomeWithVideos(0);
        assertEquals(VideoListActivity.class.getName(), tapAndGetStarted(R.id.list_cell).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapAndGetStarted(R.id.settings_cell).getComponent().getClassName());
        // The more-apps and rate cells start intents that are compared by their data string. The
        // share cell's started intent carries the real share intent in EXTRA_INTENT, as a chooser
        // does, and its text is read from there.
        assertEquals("market://search?q=pub:samplepublisher", tapAndGetStarted(R.id.more_apps_cell).getDataString());
        assertEquals("market://details?id=com.dravelor.screencapture", tapAndGetStarted(R.id.rate_apps_cell).getDataString());
        Intent share = tapAndGetStarted(R.id.share_apps_cell).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.dravelor.screencapture", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toolbarPopupStartsWhatItNames() throws Exception {
        openHomeWithVideos(0);
        // Each pair is a popup label and the activity class it should start. The popup is opened
        // again before each choice.
        String[][] items = {{"Recorded Videos", VideoListActivity.class.getName()}, {"Settings", SettingsActivity.class.getName()}};
        for (String[] item : items) {
            home.findViewById(R.id.toolbar_settings).performClick();
            TestHost.clickPopupItem(item[0]);
            assertEquals(item[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.toolbar_settings).performClick();
        TestHost.clickPopupItem("Privacy Policy");
        // Privacy Policy is checked only for a view action; Cancel must start nothing.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.toolbar_settings).performClick();
        TestHost.clickPopupItem("Cancel");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rowAndSeeAllOpenTheListStoppingARecordingAndTheThumbnailPlays() throws Exception {
        RecyclerView rows = openHomeWithVideos(2);
        rows.getChildAt(0).findViewById(R.id.iv_video_thumbnail).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("VIDEO_LINK").endsWith("ScreenRecorder/REC_SCREEN_1.mp4"));

        // Tapping the row itself, rather than its thumbnail, opens the list instead of the player.
        rows.getChildAt(0).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A delay of -1, shown as None in settings, makes the record button ask for capture at
        // once, with no countdown. Answering RESULT_OK with a granted capture intent starts
        // recording, which the See All row must then stop before it opens the list.
        AppPreferences.getInstance().setRecDelay(home, -1);
        home.findViewById(R.id.start_record_btn).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, TestHost.grantedCapture());
        assertTrue(AppPreferences.getInstance().isRecording(home));
        rows.getChildAt(1).performClick();
        assertFalse(AppPreferences.getInstance().isRecording(home));
        assertEquals(VideoListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer slides as frames are drawn. */
    private void drawFrames() {
        // Each of the 50 steps advances the clock by 20 ms and redraws the decor view, which moves
        // the drawer's slide; together they cover one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirst() throws Exception {
        openHomeWithVideos(0);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_holder).performClick();
        drawFrames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first Back only closes the open drawer, so the activity keeps running; the second
        // Back, with the drawer closed, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
