/*
 * Opens the player with a VIDEO_LINK path and drives its VideoView through ShadowVideoView. A
 * progress dialog shows until the prepared callback fires, playback then starts, and the
 * completion callback finishes the activity.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void loadsUntilPreparedThenPlaysAndFinishesOnCompletion() {
        Intent intent = new Intent().putExtra("VIDEO_LINK", "/sdcard/ScreenRecorder/REC_SCREEN_1.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView device = shadowOf(video);
        // The latest dialog right after setup is the loading dialog that the player showed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("/sdcard/ScreenRecorder/REC_SCREEN_1.mp4", device.getVideoURIString());

        // The listeners that the activity registered are called by hand with fresh MediaPlayer
        // objects, and the shadow then reports START as the video state.
        device.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, device.getCurrentVideoState());

        device.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }
}
