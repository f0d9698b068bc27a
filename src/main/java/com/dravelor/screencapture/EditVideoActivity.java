/*
 * Hosts a video trimmer for one recorded video passed in through the launching Intent. onCreate
 * reads the VideoItem, builds the toolbar and trimmer, then loads banner and interstitial ads. The
 * trimmer reports back through the trim listener methods, which show or close the progress dialog.
 * On success the activity returns the original VideoItem with RESULT_OK, while failure, back and
 * the home button just finish. The progress dialog is created in initTrimmer, so the callbacks
 * depend on onCreate having run first.
 */
package com.dravelor.screencapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.dravelor.screencapture.file.VideoFileManager;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.util.AppPreferences;
import com.dravelor.screencapture.trimmer.K4LVideoTrimmer;
import com.dravelor.screencapture.trimmer.listener.OnK4LVideoListener;
import com.dravelor.screencapture.trimmer.listener.OnTrimVideoListener;

public class EditVideoActivity extends BaseRecordingActivity implements
        OnTrimVideoListener, OnK4LVideoListener {

    /**
     * Starts with request code 9 so the caller's onActivityResult can tell this screen's result
     * apart; the VideoItem travels as a Serializable extra under fileDtoKey.
     */
    public static void start(Activity activity, VideoItem fileDto) {
        Intent intent = new Intent(activity, EditVideoActivity.class);
        intent.putExtra(fileDtoKey, fileDto);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 9);
    }


    private String settingsActivityName = "SettingsActivity";

    private Toolbar editToolbar;
    private TextView toolbarTitle;
    private K4LVideoTrimmer videoTrimmer;
    public static String fileDtoKey = "file_dto";
    /**
     * Passed to buildEditedFilePath, so trimmed output goes under the folder name HomeActivity
     * defines for edited videos.
     */
    public static String destinationKey = HomeActivity.editedVideoFolderName;
    private VideoItem videoInfo;
    private Intent intent;
    private ProgressDialog progressDialog;

    private void initToolbar() {
        editToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(editToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView) editToolbar.findViewById(R.id.tool_bar_title);
        toolbarTitle.setTypeface(regularFont);

    }

    private void initTrimmer() {

        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Trimming your video...");

        videoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));

        // Without a VideoItem extra or the timeLine view, the listeners are never attached and
        // this activity gets no trim callbacks.
        if (videoInfo != null && videoTrimmer != null) {

            videoTrimmer.setMaxDuration(10000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setDestinationPath(VideoFileManager.getInstance().buildEditedFilePath(destinationKey));
            videoTrimmer.setVideoURI(Uri.parse(videoInfo.getPath()));
            videoTrimmer.setVideoInformationVisibility(false);
        }


    }

    @Override
    public void onClick(View view) {


    }

    @Override
    public void onTrimStarted() {

        // Posted through runOnUiThread so the dialog is shown on the main thread whichever thread
        // the trimmer calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

    }

    @Override
    public void onTrimCancelled() {

    }

    @Override
    public void onTrimFailed() {
        // Releases the trimmer and finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        progressDialog.cancel();
        videoTrimmer.release();
        showInterstitialAd();
        finish();
    }

    @Override
    public void onTrimFinished(final Uri fileUri) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                showInterstitialAd();
                // The result carries the source VideoItem rather than fileUri.
                finishWithResult();
            }
        });

    }

    @Override
    public void onTrimError(String message) {
        progressDialog.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without a result, so the caller receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showInterstitialAd();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                showInterstitialAd();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_edit_activity);
        activity = this;
        resources = activity.getResources();
        intent = getIntent();

        if (intent.hasExtra(fileDtoKey)) {
            videoInfo = (VideoItem) intent.getSerializableExtra(fileDtoKey);
        }

        // When the stored screen height exceeds largeScreenHeight, the default bit rate is
        // raised to 5; otherwise the inherited value stays.
        if (AppPreferences.getInstance().getScrHeight(activity) > largeScreenHeight) {
            defaultBitRate = 5;
        }
        // Fonts must load before initToolbar, which applies regularFont to the title.
        loadFonts();
        initToolbar();
        measureScreen(activity);
        initTrimmer();
        loadBannerAd(AdSize.SMART_BANNER, true);
        // Requested here so the interstitial is available to the finishing paths that call
        // showInterstitialAd.
        loadInterstitialAd();
    }

    /**
     * Returns the VideoItem received at launch under VideoListActivity.EXTRA_DTO; if none arrived,
     * the extra is null.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(VideoListActivity.EXTRA_DTO, videoInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
