/*
 * Exercises the video list screen under Robolectric. Files copied into the recordings folder and
 * its EditedVideo subfolder fill two tabs, and the tests drive row taps, row menus, the toolbar
 * popup and the delete-all prompt. The list field is set by openList and read by every helper, so
 * openList must run before rows, rowMenu or deleteAll. Tab fragments are fetched by reflection
 * from private fields, and row counts are awaited because rows appear only after the tab's load.
 * One test also opens HomeActivity to check that deletions made in the list reach its summary
 * rows.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.screencapture.dialog.EditedVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Null until openList runs, so every helper that reads it needs openList first.
     */
    private VideoListActivity list;

    private VideoListActivity openList() {
        list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        return list;
    }

    /**
     * Waits for an exact child count rather than at least one, so the same helper confirms that a
     * delete or a reload has shrunk or grown the tab; tab is the activity's field name,
     * recordedFragment or editedFragment.
     */
    private RecyclerView rows(String tab, int count) throws InterruptedException {
        Fragment fragment = ReflectionHelpers.getField(list, tab);
        RecyclerView rows = fragment.getView().findViewById(R.id.recyclerView);
        TestHost.await(() -> rows.getChildCount() == count);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * position indexes laid-out children rather than adapter items, and the popup item is matched
     * by title in the newest window.
     */
    private void rowMenu(RecyclerView rows, int position, String item) {
        rows.getChildAt(position).findViewById(R.id.item_settings).performClick();
        TestHost.clickPopupItem(item);
    }

    /**
     * button is a DialogInterface constant; idling the main looper afterwards lets work posted by
     * the click run before the caller asserts.
     */
    private void deleteAll(int button) {
        list.findViewById(R.id.menu_holder).performClick();
        TestHost.clickPopupItem("Delete All");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete all?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothTabsListTheirFolderNewestFirst() throws Exception {
        TestHost.putVideo("ScreenRecorder", "REC_SCREEN_old.mp4", 1_600_000_000_000L);
        // The modified times set the order, so the newer file must come first even though it was
        // copied second.
        File newest = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_new.mp4", 1_700_000_000_000L);
        TestHost.putVideo("ScreenRecorder/EditedVideo", "EDITED_VID_1.mp4", 1_650_000_000_000L);
        // What the device's media framework reads from the file.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(newest));
        // Only the newest file gets metadata: 12000 ms shows as 00:12 and a width of 64 with a
        // height of 48 as 64x48, so only the first row's details are checked.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        openList();

        RecyclerView recorded = rows("recordedFragment", 2);
        assertEquals("REC_SCREEN_new.mp4", text(recorded.getChildAt(0), R.id.tv_video_name));
        assertEquals("REC_SCREEN_old.mp4", text(recorded.getChildAt(1), R.id.tv_video_name));
        // The pattern pins the date format: two-digit day, three-letter month, year, then a
        // 12-hour time with AM or PM.
        assertTrue(text(recorded.getChildAt(0), R.id.tv_video_date).matches("\\d\\d \\w{3} 2023 at \\d\\d:\\d\\d [AP]M"));
        assertEquals("21.7 KB", text(recorded.getChildAt(0), R.id.file_size));
        assertEquals("00:12", text(recorded.getChildAt(0), R.id.file_duration));
        assertEquals("64x48", text(recorded.getChildAt(0), R.id.file_width_height));
        assertEquals("EDITED_VID_1.mp4", text(rows("editedFragment", 1).getChildAt(0), R.id.tv_video_name));
    }

    @Test
    public void aRowPlaysAndItsMenuSharesTheVideoStream() throws Exception {
        File video = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_1.mp4", 1000);
        openList();
        RecyclerView recorded = rows("recordedFragment", 1);

        recorded.getChildAt(0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // A row tap must start VideoPlayerActivity with the file's path under VIDEO_LINK.
        assertEquals(video.getPath(), play.getStringExtra("VIDEO_LINK"));

        rowMenu(recorded, 0, "Share");
        ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.parse("file://" + video.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingARowReachesHomeWhichReloadsOrDropsARow() throws Exception {
        // Home asks for these permissions at its start, so they are granted before it is built.
        TestHost.grantPermissions();
        File[] videos = new File[3];
        // The modified times 100000, 200000 and 300000 make REC_SCREEN_2 the newest and
        // REC_SCREEN_0 the oldest.
        for (int i = 0; i < 3; i++) videos[i] = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_" + i + ".mp4", 100000L * (i + 1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView homeRows = home.findViewById(R.id.recorded_video_recycler_view);
        // With three files, home shows two children: the newest video and a See All row.
        TestHost.await(() -> homeRows.getChildCount() == 2);
        home.onItemAction(9, null);
        TestHost.awaitPosted();
        // The worker's work has only been posted, not run, so the adapter must still hold its
        // earlier two items.
        assertEquals(2, homeRows.getAdapter().getItemCount());
        openList();

        // Row 0 is the newest, REC_SCREEN_2; its file is checked right away with no wait, so the
        // delete must remove the file before the click returns.
        rowMenu(rows("recordedFragment", 3), 0, "Delete");
        assertFalse(videos[2].exists());
        rows("recordedFragment", 2);
        TestHost.await(() -> text(homeRows.getChildAt(0), R.id.tv_video_name).equals("REC_SCREEN_1.mp4")
                && text(homeRows.getChildAt(1), R.id.info_text).equals("See All (2 items)"));

        // The remaining order is REC_SCREEN_1 then REC_SCREEN_0, so position 1 deletes the oldest;
        // the home count then uses the singular word item.
        rowMenu(rows("recordedFragment", 2), 1, "Delete");
        assertFalse(videos[0].exists());
        rows("recordedFragment", 1);
        TestHost.await(() -> text(homeRows.getChildAt(1), R.id.info_text).equals("See All (1 item)"));

        rowMenu(rows("recordedFragment", 1), 0, "Delete");
        // Deleting the last file must empty home's list and show its message view instead.
        TestHost.await(() -> homeRows.getChildCount() == 0 && home.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReloadKeepsTheShownRowsUntilTheNewListIsHandedOver() throws Exception {
        TestHost.putVideo("ScreenRecorder/EditedVideo", "EDITED_VID_1.mp4", 1000);
        openList();
        RecyclerView edited = rows("editedFragment", 1);

        TestHost.putVideo("ScreenRecorder/EditedVideo", "EDITED_VID_2.mp4", 2000);
        EditedVideosFragment fragment = ReflectionHelpers.getField(list, "editedFragment");
        // The second file is copied after the first load, and loadVideos is called directly to
        // start a reload of the same folder.
        fragment.loadVideos(fragment.videoDirectory);
        TestHost.awaitPosted();
        // The new list has been posted but not yet run, so the adapter still holds only the
        // earlier row.
        assertEquals(1, edited.getAdapter().getItemCount());
        rows("editedFragment", 2);
    }

    @Test
    public void deleteAllAsksThenEmptiesOnlyTheCurrentTab() throws Exception {
        File recordedVideo = TestHost.putVideo("ScreenRecorder", "REC_SCREEN_1.mp4", 1000);
        File editedVideo = TestHost.putVideo("ScreenRecorder/EditedVideo", "EDITED_VID_1.mp4", 1000);
        openList();
        rows("recordedFragment", 1);
        rows("editedFragment", 1);

        // The negative button must leave every file in place.
        deleteAll(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(recordedVideo.exists());

        deleteAll(DialogInterface.BUTTON_POSITIVE);
        assertFalse(recordedVideo.exists());
        // On the first tab, confirming deletes only recorded files; the edited file must remain.
        assertTrue(editedVideo.exists());
        rows("recordedFragment", 0);

        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the pager moves to its second page, the same menu and prompt act on the edited
        // tab.
        deleteAll(DialogInterface.BUTTON_POSITIVE);
        assertFalse(editedVideo.exists());
        rows("editedFragment", 0);
    }

    @Test
    public void theEmptyRecordedTabsMessageClosesTheList() throws Exception {
        openList();
        Fragment recorded = ReflectionHelpers.getField(list, "recordedFragment");
        View message = recorded.getView().findViewById(R.id.no_data_message);
        // The message only shows once the empty recorded tab has loaded, and tapping it must
        // finish the list activity.
        TestHost.await(() -> message.getVisibility() == View.VISIBLE);
        message.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void toolbarPopupSearchesThePublisherRatesAndSharesTheApp() {
        openList();
        // The first two popup items each start an activity whose data string must equal the paired
        // value, while Share App opens a chooser instead.
        String[][] items = {{"More Apps", "market://search?q=pub:samplepublisher"}, {"Rate App", "market://details?id=com.dravelor.screencapture"}};
        for (String[] item : items) {
            list.findViewById(R.id.menu_holder).performClick();
            TestHost.clickPopupItem(item[0]);
            assertEquals(item[1], shadowOf(list).getNextStartedActivity().getDataString());
        }
        list.findViewById(R.id.menu_holder).performClick();
        TestHost.clickPopupItem("Share App");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
    }
}
