/*
 * Drives the trim editor end to end under Robolectric. A clip is copied into the recordings folder
 * and the editor is opened from the list's row menu. The editor learns the video's length through
 * the shadow media player, and the save button runs the cut while the test polls isFinishing
 * through TestHost.await, which idles the main looper between polls. The test then checks the
 * result code and the EditedVideo folder. The successful case also hands the editor's result back
 * to the list to observe the edited tab's reload.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    /**
     * Rows appear only after the tab's load has run, so this polls; TestHost.await fails the test
     * after 500 polls of 20 ms, about 10 s.
     */
    private static RecyclerView rows(Fragment tab) throws InterruptedException {
        RecyclerView rows = tab.getView().findViewById(R.id.recyclerView);
        TestHost.await(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** Opens the editor from the first recorded row's menu, as the list does. */
    private static Intent editFirstRow(VideoListActivity list) throws InterruptedException {
        // The fragment is read from a private field by reflection, so renaming that field breaks
        // this lookup at run time rather than at compile time.
        Fragment recorded = ReflectionHelpers.getField(list, "recordedFragment");
        rows(recorded).getChildAt(0).findViewById(R.id.item_settings).performClick();
        TestHost.clickPopupItem("Edit");
        // The list must start the editor for a result with request code 9; the returned intent is
        // kept so receiveResult can later match it.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(9, edit.requestCode);
        return edit.intent;
    }

    /** The device has played the video far enough to know its length. */
    private static void prepare(EditVideoActivity editor, String path, int durationMs) throws Exception {
        // The duration must be registered for this exact path before prepare(), or the shadow
        // player has no media to prepare; the second MediaInfo argument is the preparation delay,
        // zero here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = editor.findViewById(R.id.trim_video_view);
        // The shadow VideoView never prepares on its own; calling its registered listener directly
        // is what makes the editor read the 12000 ms length and set up both bars.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    @Test
    public void savedCutIsAShorterMp4ListedInTheEditedTab() throws Exception {
        File source = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_20260101_100000.mp4", 1000);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        Intent edit = editFirstRow(list);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        prepare(editor, source.getPath(), 12000);

        SeekBar start = editor.findViewById(R.id.trim_start_bar);
        SeekBar end = editor.findViewById(R.id.trim_end_bar);
        // With a 12000 ms clip the end bar opens at 10000; moving the end to 12000 pushes the
        // start to 12000 - 10000 = 2000, so the window stays at most 10 s.
        assertEquals(10000, end.getProgress());
        end.setProgress(12000);
        assertEquals(2000, start.getProgress());
        start.setProgress(3000);
        end.setProgress(8000);
        // A range of 3000 to 8000 ms is shown as minutes and seconds, 00:03 - 00:08.
        assertEquals("00:03 - 00:08", ((TextView) editor.findViewById(R.id.trim_range_text)).getText().toString());

        editor.findViewById(R.id.trim_save_btn).performClick();
        TestHost.await(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File[] edited = new File(Environment.getExternalStorageDirectory(), "ScreenRecorder/EditedVideo").listFiles();
        assertEquals(1, edited.length);
        // The saved name must be the EDITED_VID_ prefix, digits only, and the .mp4 extension.
        assertTrue(edited[0].getName(), edited[0].getName().matches("EDITED_VID_\\d+\\.mp4"));
        // The clip has a key frame every second: the cut runs from the one at 3 s to the one at 8 s.
        Movie cut = MovieCreator.build(edited[0].getPath());
        // Both tracks of the clip must survive the cut.
        assertEquals(2, cut.getTracks().size());
        Track video = cut.getTracks().stream().filter(track -> track.getHandler().equals("vide")).findFirst().get();
        // Seconds are the track duration divided by its timescale; for example, 5 s at a timescale
        // of 1000 is 5000 units.
        assertEquals(5.0, (double) video.getDuration() / video.getTrackMetaData().getTimescale(), 0.001);

        // Delivers the editor's result to the list as onActivityResult would, which makes the
        // edited tab reload and show the new file as its only row.
        shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecyclerView editedRows = rows(ReflectionHelpers.getField(list, "editedFragment"));
        assertEquals(1, editedRows.getAdapter().getItemCount());
    }

    @Test
    public void aCutThatFailsEndsWithoutAResultOrAFile() throws Exception {
        File source = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_20260101_100000.mp4", 1000);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, editFirstRow(list)).setup().get();
        prepare(editor, source.getPath(), 12000);
        // Deleting the source after preparing leaves the editor a path it can no longer read, so
        // the cut must fail.
        source.delete();

        editor.findViewById(R.id.trim_save_btn).performClick();
        TestHost.await(editor::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // listFiles returns null for a folder that does not exist, so this also requires that
        // EditedVideo exists, and is empty, after a failed cut.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "ScreenRecorder/EditedVideo").listFiles().length);
    }
}
