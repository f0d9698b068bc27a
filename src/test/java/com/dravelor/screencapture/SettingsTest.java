/*
 * Opens SettingsActivity fresh before each test and checks that its cells show the stored
 * defaults. Values are then picked in the list dialogs through TestHost, and each test checks that
 * the choice is saved in AppPreferences and shown in its cell. The quality list refuses a size
 * taller than the screen, and the None delay is checked to survive reopening the screen.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.dravelor.screencapture.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppPreferences prefs = AppPreferences.getInstance();
    private SettingsActivity settings;

    /**
     * Each test starts from a newly set-up activity, so nothing a dialog or switch left behind
     * carries over.
     */
    @Before
    public void open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String shown(int textId) {
        return ((TextView) settings.findViewById(textId)).getText().toString();
    }

    /**
     * The looper is drained so that the dialog opened by the click is showing before TestHost
     * reads it.
     */
    private void tap(int cellId) {
        settings.findViewById(cellId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cellsShowTheSavedValuesAndAChoiceIsSavedAndShown() {
        // The defaults that every cell shows before any choice is made.
        assertEquals("320x470", shown(R.id.vid_quality_text));
        assertEquals(".mp4", shown(R.id.file_type_text));
        assertEquals("30 fps", shown(R.id.frame_rate_text));
        assertEquals("2 MB", shown(R.id.bit_rate_text));
        assertEquals("3 seconds", shown(R.id.recording_delay_text));
        assertEquals("Default", shown(R.id.audio_source_text));
        assertEquals("/storage/sdcard0/ScreenRecorder", shown(R.id.output_directory_text));

        tap(R.id.frame_rate_cell);
        assertEquals("30 fps", TestHost.checkedInList(settings));
        TestHost.chooseInList(settings, "60 fps");
        assertEquals(60, prefs.getFrameRate(settings));
        assertEquals("60 fps", shown(R.id.frame_rate_text));

        tap(R.id.bit_rate_cell);
        assertEquals("2 MB", TestHost.checkedInList(settings));
        TestHost.chooseInList(settings, "8 MB");
        // The saved bit rate is 8, a count of megabytes; RecordingTest shows the recorder
        // receiving 8 * 1024 * 1024.
        assertEquals(8, prefs.getBitRate(settings, 0));
        assertEquals("8 MB", shown(R.id.bit_rate_text));

        tap(R.id.audio_source_cell);
        assertEquals("Default", TestHost.checkedInList(settings));
        TestHost.chooseInList(settings, "Voice Call");
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, prefs.getAudSource(settings));
        assertEquals("Voice Call", shown(R.id.audio_source_text));
        // Reopening the list shows that the saved choice becomes the checked one.
        tap(R.id.audio_source_cell);
        assertEquals("Voice Call", TestHost.checkedInList(settings));
    }

    @Test
    public void aQualityTallerThanTheScreenIsRefusedAndAnotherIsSaved() {
        tap(R.id.video_quality_cell);
        assertEquals("320x470", TestHost.checkedInList(settings));

        // 1440x2560 is refused with a toast, the saved width stays 320, and the dialog stays open
        // so another size can be picked.
        TestHost.chooseInList(settings, "1440x2560");
        assertEquals(settings.getString(R.string.not_supported_resolution), ShadowToast.getTextOfLatestToast());
        assertEquals(320, prefs.getVideoWidth(settings));
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("SpinnerItemDialog"));

        TestHost.chooseInList(settings, "720x1280");
        assertEquals(720, prefs.getVideoWidth(settings));
        assertEquals(1280, prefs.getVideoHeight(settings));
        assertEquals("720x1280", shown(R.id.vid_quality_text));
    }

    @Test
    public void theNoneDelayRoundTrips() {
        tap(R.id.recording_delay_cell);
        assertEquals("3 seconds", TestHost.checkedInList(settings));
        TestHost.chooseInList(settings, "None");
        assertEquals(-1, prefs.getRecDelay(settings));
        assertEquals("None", shown(R.id.recording_delay_text));

        // A new activity rereads the stored -1 and shows it, and checks it in the list, as None.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("None", shown(R.id.recording_delay_text));
        tap(R.id.recording_delay_cell);
        assertEquals("None", TestHost.checkedInList(settings));
    }

    @Test
    public void theSoundSwitchSaves() {
        Switch sound = settings.findViewById(R.id.sound_switch);
        // Sound starts enabled, and each click flips the switch and saves the new value.
        assertEquals(true, sound.isChecked());
        sound.performClick();
        assertEquals(false, prefs.isSoundEnabled(settings));
        sound.performClick();
        assertEquals(true, prefs.isSoundEnabled(settings));
    }
}
