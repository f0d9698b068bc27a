/*
 * Shared base for fragments that list the video files of one directory in a RecyclerView and
 * delete queued ones one at a time. loadVideos reads the directory on a worker thread and queues
 * every video found. Then, on the UI thread, it hides the progress bar and either shows the
 * no-data text or fills the RecordedListAdapter, which is created on the first load. processQueue
 * takes one queued video per call and deletes its file, and subclasses call it again when they
 * receive action 11. Subclasses must call loadFonts, then initViews, then loadVideos, because each
 * step uses fields the earlier one sets.
 */
package com.dravelor.screencapture.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelor.screencapture.R;
import com.dravelor.screencapture.VideoListActivity;
import com.dravelor.screencapture.adapter.RecordedListAdapter;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.customviews.CustomLinearLayoutManager;
import com.dravelor.screencapture.file.VideoFileManager;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.receiver.FileDeletionReceiver;
import com.dravelor.screencapture.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseVideoListFragment extends VisibilityAwareFragment implements ItemActionListener {

    protected View rootView;
    protected TextView noDataText;
    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected RecordedListAdapter adapter;
    protected ArrayList<VideoItem> items;
    private ProgressDialog progressDialog;
    protected Activity activity;
    protected VideoListActivity videoListActivity;
    protected Typeface titleTypeface, boldTypeface;

    public File videoDirectory;

    /**
     * ConcurrentLinkedQueue lets the worker thread in loadVideos add to the queue while other
     * threads poll it.
     */
    protected Queue<VideoItem> pendingQueue = new ConcurrentLinkedQueue<VideoItem>();

    public void loadVideos(final File file) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<VideoItem> shown = items;
                // The list is replaced on the worker thread; the old one, which the adapter may
                // still show, is cleared and the adapter refreshed on the UI thread below.
                items = VideoFileManager.getInstance().listVideos(file, false);

                // Every listed video is queued, so successive processQueue calls work through the
                // whole list.
                pendingQueue.addAll(items);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shown!=null)
                            shown.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // Covers both a null result and an empty directory.
                        if (items == null || items.size() == 0) {

                            noDataText.setVisibility(View.VISIBLE);

                        } else {
                            if (noDataText.getVisibility() == View.VISIBLE)
                                noDataText.setVisibility(View.GONE);
                            // The adapter is built once, from the first non-empty list, and
                            // reused; later lists reach it through setVideos.
                            if (adapter == null) {
                                adapter = new RecordedListAdapter(activity, items, noDataText, null, false, BaseVideoListFragment.this, titleTypeface, boldTypeface, true);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.setVideos(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    protected void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        // MULTIPLY tints the spinner drawable with the primary color.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.color_primary),
                        PorterDuff.Mode.MULTIPLY);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_message);
        noDataText.setTypeface(titleTypeface);
        // Taps on the no-data text reach the subclass's onClick.
        noDataText.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new CustomLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows are added and removed without animation.
        recyclerView.setItemAnimator(null);
        layoutManager.setStackFromEnd(false);

        
    }

    protected void dismissProgress() {


        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void processQueue() {

        // items must already be loaded. An empty list shows the no-data text and broadcasts a null
        // path to FileDeletionReceiver listeners.
        if (items.size() == 0) {

            noDataText.setVisibility(View.VISIBLE);
            sendVideoBroadcast(null);

        } else
            noDataText.setVisibility(View.GONE);

        // Once the queue is drained, any showing progress dialog is closed.
        if (pendingQueue == null || pendingQueue.size() == 0) {

            dismissProgress();

        } else {

            VideoItem item = pendingQueue.poll();
            // After a successful delete the item leaves the adapter, and the chain continues with
            // the next action 11. A failed delete moves straight to the next item, so a run of
            // failures recurses once per file.
            if (AppUtils.deleteFile(item.getFile())) {
                adapter.removeVideo(item);

            } else {
                processQueue();//process next queue
            }

        }
    }

    protected void setNoDataMessage(String message) {
        noDataText.setText(Html.fromHtml(message));
    }

    /**
     * Sends FileDeletionReceiver.ACTION_FILE_DELETE with msg as the path extra; callers pass a
     * real path, null or -1.
     */
    public void sendVideoBroadcast(String msg) {

        Intent intent = new Intent(FileDeletionReceiver.ACTION_FILE_DELETE);
        intent.putExtra(FileDeletionReceiver.EXTRA_FILE_PATH, msg);
        activity.sendBroadcast(intent);
    }

    protected void loadFonts() {
        // Both typefaces must be loaded before initViews, which applies titleTypeface to the
        // no-data text.
        titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/myriad_roman.otf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/myriad_roman_bold.OTF");
    }
}
