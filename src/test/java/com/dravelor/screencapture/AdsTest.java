/*
 * Opens each of four screens under Robolectric, giving the player a video path and the editor a
 * VideoItem as their intent extras. For every screen it checks that the ad container's first child
 * is an AdView and that the container stays GONE, then that Back finishes the screen without
 * starting another. The main looper is drained once after all four are set up, so work posted
 * during setup has run before any check.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravelor.screencapture.model.VideoItem;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenOpensWithTheAdStandInsAndShowsNoAd() {
        // Only the path and the name are given; the other arguments are zero or null. The same
        // path goes to the player as its VIDEO_LINK extra.
        VideoItem item = new VideoItem("/sdcard/ScreenRecorder/REC_SCREEN_1.mp4", "REC_SCREEN_1.mp4", null, 0, 0, 0, null, null);
        Activity[] screens = {
                Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                Robolectric.buildActivity(VideoListActivity.class).setup().get(),
                Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("VIDEO_LINK", item.getPath())).setup().get(),
                Robolectric.buildActivity(EditVideoActivity.class, new Intent().putExtra(EditVideoActivity.fileDtoKey, item)).setup().get()};
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            LinearLayout banner = screen.findViewById(R.id.ad_container);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            assertEquals(View.GONE, banner.getVisibility());

            // Back is sent as a key-down through onKeyDown. isFinishing shows that the screen
            // closed itself, and a null next started activity shows that no other screen was
            // opened along the way.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
