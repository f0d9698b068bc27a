/*
 * Records the device screen to a video file by mirroring the display through a MediaProjection
 * into a VirtualDisplay whose surface feeds a MediaRecorder. A tap on the record button either
 * toggles recording at once or first runs a CountdownTimer, whose onFinished() does the toggle.
 * toggleRecording() builds a timestamped output path. startRecording() then configures and
 * prepares a fresh recorder, asking for capture permission the first time and finishing the start
 * in onActivityResult(). The recording state is kept both in isRecording and in AppPreferences
 * (flag plus ongoing path), and the stop paths clear both. The screen also lists saved recordings
 * and reloads them after stops and on item actions.
 */
package com.dravelor.screencapture;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.customviews.CustomLinearLayoutManager;
import com.dravelor.screencapture.dialog.SpinnerItemDialog;
import com.dravelor.screencapture.file.VideoFileManager;
import com.dravelor.screencapture.receiver.FileDeletionReceiver;
import com.dravelor.screencapture.timer.CountdownTimer;
import com.dravelor.screencapture.util.AdUnitIds;
import com.dravelor.screencapture.util.AppPreferences;
import com.dravelor.screencapture.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Implements CountdownListener so onFinished() runs when the pre-recording countdown ends, and
 * ItemActionListener so numeric action codes passed to onItemAction() can reload the recordings
 * list or open the list screen. Fields such as isRecording, isCountingDown, activity and
 * drawerLayout are inherited from BaseRecordingActivity.
 */
public class HomeActivity extends BaseRecordingActivity implements CountdownTimer.CountdownListener, ItemActionListener {

    private FloatingActionButton recordButton;

    private LinearLayout menuHolder, settingsButton;

    private TextView toolbarTitle,
            leftMenuTitle,
            countdownTextView,
            moreAppsTitle,
            rateAppsTitle,
            shareAppsTitle,
            settingsTitle,
            listTitle,
            outputDirectoryTitle,
            outputDirectoryText;

    private NavigationView navigationView;

    private LinearLayout moreAppsCell,
            shareAppsCell,
            rateAppsCell,
            settingsCell,
            outputDirectoryCell,
            listCell;

    private CountdownTimer countdownTimer;

    /**
     * appFolderName names the recordings folder under external storage and is also passed when
     * output paths are built. editedVideoFolderName is computed once, when the class initializes,
     * as "ScreenRecorder/EditedVideo", so a later change to appFolderName does not reach it.
     */
    public static String appFolderName = "ScreenRecorder", editedVideoFolderName = appFolderName + "/EditedVideo";

    /**
     * A new recorder is created for every start attempt in startRecording(). It is released on
     * stop, on a failed prepare and on denied permission, so an instance is not used again after
     * any of these.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Null means capture permission has not been granted yet, so startRecording() will ask for it.
     * Once set in onActivityResult() it is kept for later recordings, until
     * ProjectionCallback.onStop() sets it back to null.
     */
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private ProjectionCallback projectionCallback;

    //save path for the video file
    private String outputFilePath;
    /**
     * Created for each recording by createMirrorDisplay(). onResume() treats a non-null value as
     * evidence that a recording is really live in this instance.
     */
    private VirtualDisplay virtualDisplay;
    /**
     * Registered in onCreate() with this activity as its listener, and unregistered in
     * onDestroy().
     */
    private FileDeletionReceiver deletionReceiver;

    /**
     * Used both as the virtual display's name and as the tag for tracked events.
     */
    private String logTag = HomeActivity.class.getSimpleName();

    /**
     * Sizes the display from the stored video width and height and the inherited densityDpi.
     * AUTO_MIRROR makes it mirror the default display into the recorder's input surface. Requires
     * mediaProjection to be non-null and mediaRecorder to be configured with a SURFACE source and
     * prepared, because getSurface() is only valid after prepare(). Both this method and
     * configureRecorder() read the same width and height preferences, so frame size and encoder
     * size match.
     */
    private VirtualDisplay createMirrorDisplay() {
        return mediaProjection.createVirtualDisplay(logTag, AppPreferences
                .getInstance().getVideoWidth(HomeActivity.this), AppPreferences
                .getInstance().getVideoHeight(HomeActivity.this), densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Configures media recorder and assigns appropriate video encoder.
     */
    private void configureRecorder() {
        // The audio source has to be set before setOutputFormat(), so it comes first. The stored
        // value is compared against VOICE_CALL and MIC, and any other stored value falls back to
        // DEFAULT.
        if (AppPreferences.getInstance().isSoundEnabled(activity)) {
            if ((AppPreferences.getInstance().getAudSource(activity)) == MediaRecorder.AudioSource.VOICE_CALL) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            } else if ((AppPreferences.getInstance().getAudSource(activity)) == MediaRecorder.AudioSource.MIC) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            }
        }
        // MediaRecorder enforces this order: sources, then output format, then encoders and
        // parameters, then the output file. Calls made out of order throw IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // An audio encoder is set only under the same condition that set an audio source above, so
        // the two always appear together.
        if (AppPreferences.getInstance().isSoundEnabled(activity)) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        // The stored bit rate is in megabits. For example, a stored 8 gives 8 * 1024 * 1024 =
        // 8,388,608 bits per second. The product stays within int range only for stored values up
        // to 2047. defaultBitRate is the fallback when nothing is stored.
        mediaRecorder.setVideoEncodingBitRate(AppPreferences.getInstance().getBitRate(activity, defaultBitRate)
                * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(AppPreferences.getInstance().getFrameRate(this));
        mediaRecorder.setVideoSize(AppPreferences.getInstance().getVideoWidth(this),
                (AppPreferences.getInstance().getVideoHeight(this)));
        mediaRecorder.setOutputFile(outputFilePath);
        // The path is stored so that the ongoing file can be found outside this activity instance.
        // It is written here, before prepare(), and every stop path writes null back.
        AppPreferences.getInstance().setOngoingRecordingPath(Applications.getInstance(), outputFilePath);
    }

    /**
     * Prepares the media recorder before projecting screen contents
     *
     * @return <code>true</code> if recorder has been successfully prepared
     */
    private boolean prepareRecorder() {
        // On failure the recording flags are cleared, the half-created output file is removed and
        // the recorder released, so no stale "recording" state or empty file is left behind.
        try {
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException | IOException e) {
            resetRecordingState();
            deleteOutputFile();
            mediaRecorder.release();
            return false;
        }
    }

    /**
     * Resets the recording state and updates user preferences
     */
    private void resetRecordingState() {
        // Both the field and the stored flag are cleared, because onResume() rebuilds isRecording
        // from the stored flag.
        isRecording = false;
        AppPreferences.getInstance().setIsRecording(activity, false);
        AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
    }

    /**
     * Initialize animation for countdown timer
     */
    private void initCountdownTimer() {
        // The timer draws into countdownTextView, so it must be built after that view is found.
        // The start value given here is replaced again in startCountdown().
        countdownTimer = new CountdownTimer(countdownTextView, getRecordingDelay());
        countdownTimer.setListener(this);
    }

    /**
     * Starts the countdown animation shown before recording.
     */
    private void startCountdown() {
        // Each tick shrinks the number from full size to nothing around the view's centre while
        // fading it out. AnimationSet(false) lets each child keep its own interpolator.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        countdownTimer.setAnimation(animationSet);
        // The delay is read again at each start, so a value changed in settings after onCreate()
        // takes effect on the next countdown.
        countdownTimer.setStartValue(getRecordingDelay());
        countdownTimer.start();
    }

    /**
     * Retrieves recording delay set by user in settings
     *
     * @return recording delay
     */
    private int getRecordingDelay() {
        return AppPreferences.getInstance().getRecDelay(this);
    }

    /**
     * Stops running animation by cancelling the countdown timer
     */
    private void cancelCountdown() {
        // Clearing the flag lets the next tap on the record button start a new countdown. The null
        // check covers calls made before initViews() has created the timer.
        isCountingDown = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Deletes the output file
     */
    private void deleteOutputFile() {
        // A null path means no recording has been started in this instance, so there is nothing to
        // delete.
        final String path = outputFilePath;
        if (path == null) {
            return;
        }
        final File videoFile = new File(path);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    /**
     * Initializes all views
     */
    private void initViews() {// Views initialization
        // Must run after onCreate() has set toolbar, because menuHolder, settingsButton and
        // toolbarTitle are looked up inside it. It must also run after loadFonts(), because
        // regularFont is applied here.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        menuHolder = (LinearLayout) toolbar.findViewById(R.id.menu_holder);
        menuHolder.setOnClickListener(this);
        settingsButton = (LinearLayout) toolbar.findViewById(R.id.toolbar_settings);
        settingsButton.setOnClickListener(this);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(regularFont);
        emptyView = (TextView) findViewById(R.id.tv_message);
        emptyView.setTypeface(regularFont);
        // The message string is parsed as HTML, so any markup in the resource is rendered instead
        // of shown as text.
        emptyView.setText(Html.fromHtml(getString(R.string.no_data_message)));

        // create recorded video recycler view further
        recyclerView = (RecyclerView) findViewById(R.id.recorded_video_recycler_view);
        // A vertical, non-reversed list. setStackFromEnd(false) keeps the items anchored at the
        // top.
        layoutManager = new CustomLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, reloading the list swaps items without change animations.
        recyclerView.setItemAnimator(null);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The spinner is shown at once because onCreate() starts loadRecordingsAsync() right after
        // the views are set up.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.MULTIPLY);

        recordButton = (FloatingActionButton) findViewById(R.id.start_record_btn);
        recordButton.setOnClickListener(this);

        countdownTextView = (TextView) findViewById(R.id.animation_text_view);
        countdownTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initCountdownTimer();
    }

    /**
     * Every drawer cell uses this activity as its click listener, and onClick() tells them apart
     * by view id.
     */
    private void initNavigationViews() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        leftMenuTitle = (TextView) navigationView.findViewById(R.id.left_menu_title);
        leftMenuTitle.setTypeface(regularFont);
        moreAppsTitle = (TextView) navigationView.findViewById(R.id.more_apps_text_title);
        moreAppsTitle.setTypeface(boldFont);
        rateAppsTitle = (TextView) navigationView.findViewById(R.id.rate_apps_text_title);
        rateAppsTitle.setTypeface(boldFont);
        shareAppsTitle = (TextView) navigationView.findViewById(R.id.share_apps_text_title);
        shareAppsTitle.setTypeface(boldFont);
        settingsTitle = (TextView) navigationView.findViewById(R.id.settings_text_title);
        settingsTitle.setTypeface(boldFont);
        listTitle = (TextView) navigationView.findViewById(R.id.list_text_title);
        listTitle.setTypeface(boldFont);
        outputDirectoryTitle = (TextView) navigationView.findViewById(R.id.output_directory_text_title);
        outputDirectoryTitle.setTypeface(boldFont);
        outputDirectoryText = (TextView) navigationView.findViewById(R.id.output_directory_text);
        outputDirectoryText.setTypeface(regularFont);

        moreAppsCell = (LinearLayout) navigationView.findViewById(R.id.more_apps_cell);
        moreAppsCell.setOnClickListener(this);
        shareAppsCell = (LinearLayout) navigationView.findViewById(R.id.share_apps_cell);
        shareAppsCell.setOnClickListener(this);
        rateAppsCell = (LinearLayout) navigationView.findViewById(R.id.rate_apps_cell);
        rateAppsCell.setOnClickListener(this);
        settingsCell = (LinearLayout) navigationView.findViewById(R.id.settings_cell);
        settingsCell.setOnClickListener(this);
        outputDirectoryCell = (LinearLayout) navigationView.findViewById(R.id.output_directory_cell);
        outputDirectoryCell.setOnClickListener(this);
        listCell = (LinearLayout) navigationView.findViewById(R.id.list_cell);
        listCell.setOnClickListener(this);
    }

    /**
     * To start/stop the recording
     */
    private void toggleRecording() {
        // The flag is set before startRecording(), so a failed prepare or a denied permission has
        // state to undo. The output file goes into appFolderName and is named from the REC_SCREEN_
        // prefix plus a timestamp, so each start gets a new file.
        if (!isRecording) {
            AppPreferences.getInstance().setIsRecording(activity, true);
            isRecording = true;
            outputFilePath = VideoFileManager.getInstance().buildNamedFilePath(VideoFileManager.getInstance().buildTimestampedName("REC_SCREEN_"), appFolderName);
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Stops the running recording and releases the previously allocated resources
     */
    private void stopRecording() {
        // State, preferences and the button icon are reset before any recorder call that might
        // throw, so the screen shows "stopped" even when stopping fails.
        AppPreferences.getInstance().setIsRecording(activity, false);
        isRecording = false;
        isCountingDown = false;
        AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
        recordButton.setImageResource(R.drawable.video_icon);
        try {
            // stop() throws if no frames were captured. The broken output file is then deleted,
            // and reset, release and the remaining cleanup always run.
            mediaRecorder.stop();
        } catch (Exception e) {
            deleteOutputFile();
        }
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {

        }
        // The list is reloaded so the new file appears. After that the virtual display is released
        // and the recording notification is removed.
        loadRecordingsAsync(recordingsFolder, true, this);
        releaseVirtualDisplay();
        cancelRecordingNotification();
    }

    /**
     * Allocates resources and starts recording the screen contents,
     * asking for screen capture permission first if there is no projection yet
     */
    private void startRecording() {
        // With no projection yet, the recorder is prepared before the permission prompt, and
        // request code 2 hands control to onActivityResult(), where the display is created and
        // recording starts.
        if (mediaProjection == null) {
            mediaRecorder = new MediaRecorder();
            configureRecorder();
            if (prepareRecorder()) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 2);
            } else {
                // When prepare fails, prepareRecorder() has already reset the state and released
                // the recorder, and a dialog is shown with this activity as its listener.
                SpinnerItemDialog.show(activity, this);
            }
            return;
        }

        // Permission was granted earlier, so recording starts here without a prompt.
        mediaRecorder = new MediaRecorder();
        configureRecorder();
        if (prepareRecorder()) {
            recordButton.setImageResource(R.drawable.stop_record);
            // The display is created only after a successful prepare, since it renders into the
            // recorder's surface.
            virtualDisplay = createMirrorDisplay();
            try {
                mediaRecorder.start();
            } catch (Exception e) {
                // A failed start ends the recording as a stop would, and the file is dropped.
                stopRecording();
            }
        } else {
            SpinnerItemDialog.show(activity, this);
        }
    }

    /**
     * Releases the virtual display
     */
    private void releaseVirtualDisplay() {
        // Returns early when no display exists. In that case the recording state is left as it is.
        if (virtualDisplay == null) {
            return;
        }
        AppPreferences.getInstance().setIsRecording(activity, false);
        isRecording = false;
        AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
        virtualDisplay.release();
    }

    /**
     * Action 7 opens the list screen, 9 reloads the recordings, and 12 removes the see-all entry
     * from the adapter. Any other code is ignored.
     */
    @Override
    public void onItemAction(int action, Object data) {
        switch (action) {
            case 7:
                openVideoList();
                break;
            case 9:
                // reload the list unless the given path is not among the recordings
                if (data != null) {
                    if (recordings == null || recordings.size() == 0) {
                        return;
                    }
                    boolean found = false;
                    String deletePath = (String) data;
                    for (int i = 0; i < recordings.size(); i++) {
                        if (recordings.get(i).getPath() != null && recordings.get(i).getPath().equals(deletePath)) {
                            found = true;
                            // An event is tracked for every path compared, whether or not it
                            // matches.
                            AppUtils.trackEvent(logTag, "path in ===:" + deletePath);
                            break;
                        } else {
                            AppUtils.trackEvent(logTag, "path in !!=:" + deletePath);
                        }
                    }
                    if (!found) {
                        return;
                    }
                }
                loadRecordingsAsync(recordingsFolder, true, this);
                break;

            case 12:
                // The adapter may not exist before the first list load completes.
                if (recordingsAdapter != null) {
                    recordingsAdapter.removeSeeAllItem();
                }
                break;
        }
    }

    /**
     * Runs the list page activity to redirect user to the list of recordings made
     */
    private void openVideoList() {
        // A running recording is stopped before the list screen opens.
        if (isRecording) {
            stopRecording();
        }
        VideoListActivity.start(activity);
    }

    @Override
    public void onFinished(CountdownTimer timer) {
        // The countdown flag is cleared first. Because a countdown only starts while isRecording
        // is false, the toggle that follows always starts a recording.
        cancelCountdown();
        toggleRecording();
    }

    /**
     * Handles the result of the screen capture permission request
     * and starts the recording if it was granted
     *
     * @param requestCode requestCode to verify
     * @param resultCode  verifies RESULT_OK status
     * @param data        to hold the result
     */
    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        // Request code 2 is the one used for the capture-permission prompt in startRecording().
        switch (requestCode) {
            case 2:
                // On denial, the state set in toggleRecording() is undone, the output path is
                // deleted and the recorder prepared before the prompt is released. mediaProjection
                // stays null, so the next tap asks again.
                if (resultCode != RESULT_OK) {
                    AppPreferences.getInstance().setIsRecording(activity, false);
                    isRecording = false;
                    AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
                    AppUtils.deletePath(outputFilePath);
                    mediaRecorder.release();
                    return;
                }

                recordButton.setImageResource(R.drawable.stop_record);
                // The projection is kept so later recordings skip the prompt. With a null handler,
                // the callback runs on the looper of the calling thread.
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                mediaProjection.registerCallback(projectionCallback, null);
                // The display must exist before start(), so frames reach the recorder's surface.
                virtualDisplay = createMirrorDisplay();
                try {
                    mediaRecorder.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
                try {
                    mediaRecorder.start();
                } catch (Exception e) {
                    // When start fails, the partial file, the display and the recorder are dropped
                    // and a new timestamped path is built. Because mediaProjection is now set,
                    // startRecording() takes its direct branch and does not ask for permission
                    // again.
                    deleteOutputFile();
                    virtualDisplay.release();
                    mediaRecorder.release();
                    AppPreferences.getInstance().setIsRecording(activity, true);
                    isRecording = true;
                    outputFilePath = VideoFileManager.getInstance().buildNamedFilePath(VideoFileManager.getInstance().buildTimestampedName("REC_SCREEN_"), appFolderName);
                    startRecording();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, both for the toolbar buttons and for the drawer cells registered
        // in initNavigationViews().
        switch (view.getId()) {
            case R.id.menu_holder:
                openDrawer();
                break;
            case R.id.toolbar_settings:
                AppUtils.showPopupMenu(this, settingsButton, regularFont);
                break;
            case R.id.more_apps_cell:
                // Builds a market search URI for the publisher name stored in preferences, and
                // AppUtils opens it.
                String rawUrl = "market://search?q=pub:" + AppPreferences.getInstance().getPublisherName(activity);
                AppUtils.openUrl(activity, rawUrl);
                break;
            case R.id.list_cell:
                // Unlike openVideoList(), this path opens the list without stopping a running
                // recording.
                VideoListActivity.start(activity);
                break;
            case R.id.share_apps_cell:
                AppUtils.shareApp(activity);
                break;
            case R.id.rate_apps_cell:
                AppUtils.openPlayStoreListing(activity);
                break;
            case R.id.settings_cell:
                SettingsActivity.start(this);
                break;
            case R.id.start_record_btn:
                // When the stored delay equals noDelayValue, recording toggles at once. Otherwise
                // a countdown runs first, and recording starts from onFinished().
                if (AppPreferences.getInstance().getRecDelay(activity) == noDelayValue) {
                    toggleRecording();
                } else {
                    if (isRecording) {
                        stopRecording();
                    } else {
                        // isCountingDown marks a countdown in progress, so repeated taps do not
                        // start a second one. It is cleared in cancelCountdown() and
                        // stopRecording().
                        if (!isCountingDown) {
                            isCountingDown = true;
                            startCountdown();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initializes various UI elements after screen is created
     *
     * @param savedInstanceState stores data supplied if the system killed this Activity
     *                           prior to screen creation
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order matters: the layout before any findViewById(), the toolbar before initViews(),
        // loadFonts() before the views that use the fonts, and projectionManager before any
        // recording can start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = HomeActivity.this;
        resources = activity.getResources();

        // Both ad SDKs are initialized before the interstitial and banner loads further down.
        MobileAds.initialize(activity, AdUnitIds.resolveAppId(getString(R.string.app_id)));
        AppLovinSdk.initializeSdk(activity);

        // toolbar initialization
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        initDisplayMetrics();

        // initialize MediaProjectionManager which is Used for creating screen captures.
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // A single callback instance is registered on each projection obtained in
        // onActivityResult().
        projectionCallback = new ProjectionCallback();

        deletionReceiver = new FileDeletionReceiver();
        deletionReceiver.setListener(this);
        // A failure to register is swallowed, so screen setup continues.
        try {
            registerReceiver(deletionReceiver,
                    new IntentFilter(FileDeletionReceiver.ACTION_FILE_DELETE));
        } catch (Exception e) {
        }

        // The stored screen height is read here only to choose the banner layout at the end of
        // onCreate().
        int screenHeight = AppPreferences.getInstance().getScrHeight(activity);

        loadInterstitialAd();
        loadFonts();
        requestPermissions();
        initViews();
        initNavigationViews();

        // The folder is the external storage root plus appFolderName, the same name passed when
        // output paths are built, so new recordings land in the listed folder.
        recordingsFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), appFolderName);
        loadRecordingsAsync(recordingsFolder, true, this);
        // The banner choice depends on whether the stored screen height reaches largeScreenHeight.
        loadBannerAd(AdSize.MEDIUM_RECTANGLE, screenHeight >= largeScreenHeight);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before teardown, so no listener callback reaches this
        // activity afterwards.
        if (deletionReceiver != null) {
            unregisterReceiver(deletionReceiver);
        }
        // A recording still running is finished and the projection ended with this screen.
        if (isRecording) stopRecording();
        if (mediaProjection != null) mediaProjection.stop();
        cancelRecordingNotification();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back closes an open drawer first. During a recording or a countdown, the task is moved
        // to the background instead of finishing, so capture continues. Otherwise the activity
        // finishes, shows an interstitial and falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
                return true;
            } else {
                if (isRecording || isCountingDown) {
                    movedToBack = true;
                    moveTaskToBack(true);
                    return true;
                } else {
                    finish();
                    showInterstitialAd();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        // The notification appears whenever the activity leaves the foreground, and onResume()
        // cancels it.
        showRecordingNotification();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked. A denial, or an empty result from a
            // cancelled request, finishes the activity.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // The stored flag is the source of truth. If it reports a recording but this instance has
        // no virtualDisplay, for example after the activity was recreated, everything is reset to
        // the stopped state and the button shows the record icon.
        cancelRecordingNotification();
        hideSystemUi();
        isRecording = AppPreferences.getInstance().isRecording(activity);
        if (recordButton != null) {
            if (isRecording) {
                if (virtualDisplay != null) {
                    recordButton.setImageResource(R.drawable.stop_record);
                } else {
                    AppUtils.trackEvent("DestroyCheck", "mVirtualDisplay null");
                    AppPreferences.getInstance().setIsRecording(activity, false);
                    isRecording = false;
                    isCountingDown = false;
                    AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
                    recordButton.setImageResource(R.drawable.video_icon);
                }
            } else {
                recordButton.setImageResource(R.drawable.video_icon);
            }
        }
        super.onResume();
    }

    /**
     * Runs when the projection is stopped. A running recording is ended, and mediaProjection is
     * set to null so the next start asks for permission again.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (isRecording) {
                AppPreferences.getInstance().setIsRecording(activity, false);
                isRecording = false;
                AppPreferences.getInstance().setOngoingRecordingPath(activity, null);
                try {
                    // stop() throws when no frames were written. The file is then deleted, and
                    // reset() and release() are skipped for that instance.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e) {
                    deleteOutputFile();
                }
            }
            // The projection reference is dropped before releaseVirtualDisplay(), which clears the
            // state again and releases the display if one exists.
            mediaProjection = null;
            releaseVirtualDisplay();
        }
    }
}
