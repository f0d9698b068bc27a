/*
 * Drives screen recording from the home screen under Robolectric. Settings are saved through
 * AppPreferences before setup, the record button is tapped, the screen-capture request is
 * answered, and the activity's private mediaRecorder field is read through its shadow to check
 * configuration and state. Two nested shadows make prepare or start fail, to exercise the error
 * paths. Stopping, refusing capture, a recorder that won't start, closing the activity and a stale
 * recording flag are each checked to end idle: flag cleared, ongoing path null and the record icon
 * shown.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.screencapture.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Values are written through it with an unstarted activity, so the activity built later
     * already reads them during setup.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Always builds a fresh controller. Settings saved earlier through another controller's
     * activity still apply, since they are held by AppPreferences rather than by that activity.
     */
    private void openHome(int delay) {
        controller = Robolectric.buildActivity(HomeActivity.class);
        TestHost.grantPermissions();
        prefs.setRecDelay(controller.get(), delay);
        home = controller.setup().get();
    }

    private void tapRecord() {
        home.findViewById(R.id.start_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The field is read by reflection on every call, and its shadow records how the recorder was
     * configured and which state it reached.
     */
    private ShadowMediaRecorder recorder() {
        return Shadow.extract(ReflectionHelpers.<MediaRecorder>getField(home, "mediaRecorder"));
    }

    /**
     * The resource id that the button's drawable was created from, which tells the record icon
     * from the stop icon.
     */
    private int shownIcon() {
        ImageView button = home.findViewById(R.id.start_record_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Asserts the capture prompt was asked for once, and answers it. */
    private void answerCapture(int resultCode) {
        // The request must use code 2, and the null check that follows proves it was made only
        // once. RESULT_OK carries a granted capture intent, while any other code carries no data.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(home).receiveResult(request.intent, resultCode, resultCode == Activity.RESULT_OK ? TestHost.grantedCapture() : null);
    }

    /**
     * Settings are saved before openHome, so the recorder is configured with them from the first
     * tap.
     */
    @Test
    public void recordsWithTheSettingsAndSecondTapStopsAndReloads() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class);
        prefs.setVideoWidth(controller.get(), 720);
        prefs.setVideoHeight(controller.get(), 1280);
        prefs.setFrameRate(controller.get(), 24);
        prefs.setBitRate(controller.get(), 8);
        prefs.setAudSource(controller.get(), MediaRecorder.AudioSource.MIC);
        openHome(-1);

        tapRecord();
        answerCapture(Activity.RESULT_OK);

        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        String path = recorder().getOutputPath();
        // The file goes in ScreenRecorder under external storage and is named REC_SCREEN_, eight
        // digits, an underscore, six digits and .mp4.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/ScreenRecorder/REC_SCREEN_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(path, prefs.getOngoingRecordingPath(home));
        assertTrue(prefs.isRecording(home));
        assertEquals(R.drawable.stop_record, shownIcon());
        assertEquals(720, recorder().getVideoWidth());
        assertEquals(1280, recorder().getVideoHeight());
        assertEquals(24, recorder().getVideoFrameRate());
        // The bit rate saved as 8 reaches the recorder as 8 * 1024 * 1024 = 8388608.
        assertEquals(8 * 1024 * 1024, recorder().getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder().getAudioEncoder());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder().getVideoSource());

        // The recorder has written its file by the time the user stops.
        TestHost.putVideo("ScreenRecorder", new File(path).getName(), System.currentTimeMillis());
        tapRecord();

        // After the second tap the recorder is released and every recording flag is cleared.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertFalse(prefs.isRecording(home));
        assertNull(prefs.getOngoingRecordingPath(home));
        assertEquals(R.drawable.video_icon, shownIcon());
        RecyclerView list = home.findViewById(R.id.recorded_video_recycler_view);
        // The adapter must report two items once the reload has picked up the new file.
        TestHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void soundOffRecordsNoAudio() {
        controller = Robolectric.buildActivity(HomeActivity.class);
        prefs.setSoundEnabled(controller.get(), false);
        prefs.setAudSource(controller.get(), MediaRecorder.AudioSource.MIC);
        openHome(-1);
        tapRecord();
        // Capture is never answered, so the recorder gets no further than prepared. An audio
        // source and encoder of 0 show that neither was set.
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
        assertEquals(0, recorder().getAudioSource());
        assertEquals(0, recorder().getAudioEncoder());
    }

    @Test
    public void countdownShowsTheNumbersThenAsksForCaptureOnce() {
        openHome(3);
        TextView countdown = home.findViewById(R.id.animation_text_view);

        // Frames wait for the clock, so the fading animation doesn't move it on by itself.
        ShadowChoreographer.setPaused(true);
        // The first tap shows 3. The second tap during the countdown must not add a capture
        // request: after 1100 ms the text reads 2 and no request exists yet.
        home.findViewById(R.id.start_record_btn).performClick();
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        home.findViewById(R.id.start_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2", countdown.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Three more seconds finish the countdown, which hides the text; answerCapture then checks
        // that exactly one request was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, countdown.getVisibility());
        answerCapture(Activity.RESULT_OK);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void refusedCaptureResetsTheStateAndDropsTheReservedFile() throws Exception {
        openHome(-1);
        tapRecord();
        // A file is put at the reserved output path, so the test can check that refusing capture
        // deletes it.
        File reserved = new File(recorder().getOutputPath());
        TestHost.putVideo("ScreenRecorder", reserved.getName(), 0);

        answerCapture(Activity.RESULT_CANCELED);

        assertFalse(reserved.exists());
        assertFalse(prefs.isRecording(home));
        assertNull(prefs.getOngoingRecordingPath(home));
        assertEquals(R.drawable.video_icon, shownIcon());
    }

    /** A device whose recorder can't be prepared, as when the audio source is not available. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        /**
         * Throws on prepare, so the first tap fails before any capture request is made.
         */
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("audio source unavailable");
        }
    }

    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void failingPrepareOpensTheAudioSourceErrorWhoseListSavesTheChoice() {
        openHome(-1);
        tapRecord();

        assertFalse(prefs.isRecording(home));
        DialogFragment error = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SpinnerItemDialog");
        assertNotNull(error);
        TextView message = error.getView().findViewById(R.id.error_message);
        assertTrue(message.getText().toString().contains("Default"));

        error.getView().findViewById(R.id.change_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Default", TestHost.checkedInList(home));
        TestHost.chooseInList(home, "Mic");

        assertEquals(MediaRecorder.AudioSource.MIC, prefs.getAudSource(home));
        assertEquals("Mic", prefs.getStrAudSource(home));
    }

    /** A device whose encoder fails to start; prepare() opens the output file, as a device's does. */
    @Implements(MediaRecorder.class)
    public static class ShadowNotStartingRecorder extends ShadowMediaRecorder {
        /**
         * Creating the file after prepare gives cleanup a file that it must remove.
         */
        @Implementation
        protected void prepare() {
            super.prepare();
            try {
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void start() {
            throw new IllegalStateException("encoder unavailable");
        }

        /**
         * Stop throws as well, so cleanup after the failed start must cope with a recorder that
         * never started.
         */
        @Implementation
        protected void stop() {
            throw new IllegalStateException("not started");
        }
    }

    @Test
    @Config(shadows = ShadowNotStartingRecorder.class)
    public void aRecorderThatWontStartLeavesHomeIdleWithNoFile() {
        openHome(-1);
        tapRecord();
        answerCapture(Activity.RESULT_OK);

        assertFalse(prefs.isRecording(home));
        assertNull(prefs.getOngoingRecordingPath(home));
        assertEquals(R.drawable.video_icon, shownIcon());
        // The directory is left empty, which shows that the file created during prepare was
        // removed.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "ScreenRecorder").list().length);
    }

    @Test
    public void closingHomeWhileRecordingStopsTheRecorder() {
        openHome(-1);
        tapRecord();
        answerCapture(Activity.RESULT_OK);
        MediaRecorder running = ReflectionHelpers.getField(home, "mediaRecorder");

        // Pause, stop and destroy run in order, and destroy must release the recorder that was
        // running.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(running)).getState());
        assertFalse(prefs.isRecording(home));
    }

    @Test
    public void notificationShowsWhileRecordingInTheBackground() {
        openHome(-1);
        tapRecord();
        answerCapture(Activity.RESULT_OK);
        NotificationManager manager = home.getSystemService(NotificationManager.class);

        controller.pause();
        // The notification with id 5 is posted when the activity pauses during a recording and
        // removed when it resumes.
        assertNotNull(shadowOf(manager).getNotification(5));
        controller.resume();
        assertNull(shadowOf(manager).getNotification(5));
        assertEquals(R.drawable.stop_record, shownIcon());
    }

    @Test
    public void resumingWithTheRecordingFlagButNoDisplayResetsToIdle() {
        controller = Robolectric.buildActivity(HomeActivity.class);
        // The flag and path are set although no capture is running, so setup must find no display
        // and return to idle.
        prefs.setIsRecording(controller.get(), true);
        prefs.setOngoingRecordingPath(controller.get(), "/gone.mp4");
        openHome(-1);

        assertFalse(prefs.isRecording(home));
        assertNull(prefs.getOngoingRecordingPath(home));
        assertEquals(R.drawable.video_icon, shownIcon());
    }
}
