/*
 * Measures the display and saves its size in preferences, loads the saved recordings on a worker
 * thread and shows them through a RecordedListAdapter, and manages banner and interstitial ads,
 * the ongoing recording notification, runtime permissions, fonts and the navigation drawer for the
 * activities built on it. Subclasses assign activity, the views and the fonts before calling the
 * list, ad and notification methods, because those methods read the fields instead of taking
 * arguments. A list load goes from loadRecordingsAsync to loadRecordings on a worker thread and
 * then to showRecordings on the UI thread. The recordings list is the same object the adapter
 * renders and edits.
 */
package com.dravelor.screencapture;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dravelor.screencapture.adapter.RecordedListAdapter;
import com.dravelor.screencapture.callback.BannerAdListener;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.file.VideoFileManager;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.util.AdUnitIds;
import com.dravelor.screencapture.util.AppPreferences;
import com.dravelor.screencapture.util.AppUtils;
import com.dravelor.screencapture.util.PermissionUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseRecordingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Row cap for the limited view. The adapter's getItemCount reads it too, so changing it moves
     * the See All entry that loadRecordings inserts and changes how many rows are drawn.
     */
    public static int seeAllLimit = 2;

    private String logTag = "AppCompatParentActivity";
    private String fullAdTag = "FullAdViewCallback";

    protected RecordedListAdapter recordingsAdapter;
    protected ArrayList<VideoItem> recordings;
    protected File recordingsFolder;

    protected int recordingDelay = 3;
    protected int largeScreenHeight = 1280;

    /**
     * Filled only by non-limited loads, with every listed video. showRecordings shows
     * seeAllContainer whenever it is non-empty, and nothing here hides the container again.
     */
    protected Queue<VideoItem> overflowQueue = new LinkedList<>();
    /**
     * Index where the synthetic See All entry was last inserted.
     */
    private int seeAllPosition;
    protected int defaultBitRate = 2;

    protected int noDelayValue = -1;
    protected String noDelayLabel = "None";

    /**
     * Fetched lazily and kept, so cancelRecordingNotification uses the same manager that posted
     * the notification.
     */
    private NotificationManager notificationManager;
    /**
     * Used both as the notification id and as the PendingIntent request code, so repeat calls
     * replace one notification instead of stacking new ones.
     */
    private int notificationId = 5;
    private String channelId = "REC_SCREEN_CHANNEL";

    /**
     * Loaded from preferences in initDisplayMetrics. It gates showRecordingNotification.
     */
    protected boolean isRecording;

    /**
     * Context used for the adapter, ads, fonts and preferences. The subclass must set it before
     * those methods run, since they dereference it.
     */
    protected Activity activity;

    protected Typeface regularFont;
    protected Typeface boldFont;

    protected LinearLayout adContainer;
    protected AdRequest adRequest;
    protected AdView bannerAdView;

    protected InterstitialAd interstitialAd;

    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;

    protected ProgressBar progressBar;
    protected TextView emptyView;
    protected int densityDpi;

    protected boolean isCountingDown;
    protected boolean movedToBack;

    protected int screenWidth;
    protected int screenHeight;

    protected RecyclerView recyclerView;
    protected LinearLayout seeAllContainer;
    protected LinearLayoutManager layoutManager;

    protected Resources resources;

    /**
     * Must run on the UI thread. The adapter is created only once, and later calls just swap in
     * the new list, so the limitView and callback from the first call stay with the adapter for
     * its lifetime. With a null or empty list only the empty view is shown, and the adapter keeps
     * the list loadRecordings has already cleared.
     */
    private void showRecordings(boolean limitView, ItemActionListener callback) {
        progressBar.setVisibility(View.GONE);

        if (recordings != null && recordings.size() != 0) {
            if (emptyView.getVisibility() == View.VISIBLE) emptyView.setVisibility(View.GONE);

            if (recordingsAdapter == null) {
                recordingsAdapter = new RecordedListAdapter(activity, recordings, emptyView, seeAllContainer, limitView, callback, regularFont, boldFont, true);
                recyclerView.setAdapter(recordingsAdapter);
            } else {
                // setVideos does not notify by itself, so the notify call on the next line is
                // required.
                recordingsAdapter.setVideos(recordings);
                recordingsAdapter.notifyDataSetChanged();
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (seeAllContainer != null && overflowQueue.size() != 0) seeAllContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Runs on the worker thread started by loadRecordingsAsync. The old list, which the adapter
     * may still show, is cleared and the adapter refreshed on the UI thread, just before
     * showRecordings hands over the new list.
     */
    private void loadRecordings(File appFolder, boolean limitView, ItemActionListener callback) {
        // The old reference is kept because the field is replaced on the next line, while the
        // adapter still holds this old list until showRecordings swaps it.
        ArrayList<VideoItem> shown = recordings;

        recordings = VideoFileManager.getInstance().listVideos(appFolder, limitView);

        // In the limited view a synthetic entry with view type 1 is inserted; the adapter
        // draws it as the "See All" row. With seeAllLimit 2 and 5 videos it goes to index 1, so
        // the two visible rows are video 0 and "See All". With 1 video it goes to index 1, the end
        // of the list.
        if (limitView && recordings.size() > 0) {
            if (recordings.size() >= seeAllLimit) {
                seeAllPosition = seeAllLimit - 1;
            } else {
                seeAllPosition = recordings.size();
            }


            VideoItem item = new VideoItem();
            item.setName("See All");
            item.setViewType(1);
            recordings.add(seeAllPosition, item);
        } else {
            // The queue is emptied first, so each non-limited load holds the list once.
            overflowQueue.clear();
            overflowQueue.addAll(recordings);
        }

        runOnUiThread(() -> {
            if (shown != null) shown.clear();
            // Notifying right after the clear keeps the RecyclerView's count in step with the
            // now-empty list it still holds.
            if (recordingsAdapter != null) recordingsAdapter.notifyDataSetChanged();
            showRecordings(limitView, callback);
        });
    }

    /**
     * Prefers the physical display size including system bars. API 17+ uses getRealMetrics, API 14
     * to 16 calls the hidden raw getters by reflection, and otherwise, or when reflection throws,
     * the visible display size is used. The height is always saved. The video size is seeded from
     * the screen only while the stored video width is still -1, so a size already stored is kept.
     */
    protected void measureScreen(Activity activity) {
        Display mdisp = activity.getWindowManager().getDefaultDisplay();
        int realWidth = 0;
        int realHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            mdisp.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // raw size through the hidden Display getters
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(mdisp);
                realHeight = (Integer) mGetRawH.invoke(mdisp);
            } catch (Exception e) {
                realWidth = mdisp.getWidth();
                realHeight = mdisp.getHeight();
            }

        } else {
            realWidth = mdisp.getWidth();
            realHeight = mdisp.getHeight();
        }

        screenWidth = realWidth;
        screenHeight = realHeight;

        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setScrHeight(activity, screenHeight);

        if (AppPreferences.getInstance().getVideoWidth(activity) == -1) {
            AppPreferences.getInstance().setVideoWidth(activity, screenWidth);
            AppPreferences.getInstance().setVideoHeight(activity, screenHeight);
        }
        AppUtils.trackEvent(logTag, "realHeight == " + realHeight);
    }

    /**
     * Does nothing when showAdd is false or no container is set. Each call clears the container
     * and builds a new AdView, so repeated calls leave one banner, not several. Any exception is
     * logged and swallowed.
     */
    protected void loadBannerAd(AdSize size, boolean showAdd) {
        try {
            if (showAdd && adContainer != null) {
                adContainer.removeAllViews();
                bannerAdView = new AdView(activity);
                bannerAdView.setAdSize(size);
                bannerAdView.setAdUnitId(AdUnitIds.resolveAdUnitId(getString(R.string.banner_ads)));
                adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
                bannerAdView.setAdListener(new BannerAdListener(adContainer));
                adContainer.addView(bannerAdView);
            }
        } catch (Exception e) {
            AppUtils.trackEvent(logTag, e.toString());
        }
    }

    /**
     * Each call starts a new thread. Overlapping calls each assign recordings and post their own
     * UI update, in whatever order they finish.
     */
    protected void loadRecordingsAsync(File appFolder, boolean limitView, ItemActionListener callback) {
        new Thread(() -> loadRecordings(appFolder, limitView, callback)).start();
    }

    /**
     * Reads activity, so that field must be set first. measureScreen must run before the bit-rate
     * check, because it writes the screen height that the check reads back from preferences.
     */
    protected void initDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        densityDpi = metrics.densityDpi;
        measureScreen(activity);
        AppUtils.storeDensityFolder(metrics.density, activity);

        isRecording = AppPreferences.getInstance().isRecording(activity);
        // recordingDelay is overwritten with the stored getRecDelay value, replacing the default of
        // 3.
        recordingDelay = AppPreferences.getInstance().getRecDelay(this);

        // The stored screen height is compared with largeScreenHeight. Above 1280 pixels the
        // default bit rate is 5 MB instead of 2.
        if (AppPreferences.getInstance().getScrHeight(activity) > largeScreenHeight) {
            defaultBitRate = 5;
        }
    }

    /**
     * Does nothing unless isRecording was set from the stored preference. On Android
     * O+ the title shows the description and the body is empty; older versions show name and
     * description.
     */
    protected void showRecordingNotification() {
        if (!this.isRecording) {
            return;
        }

        CharSequence name = getString(R.string.notification_title);
        String description = getString(R.string.notification_text);

        // setOngoing keeps the notification from being swiped away. channelId only takes effect on
        // O and later, where the channel is created below before notify.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this.activity, channelId)
                .setSmallIcon(R.drawable.video_icon)
                .setContentTitle(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? description : name)
                .setOngoing(true)
                .setContentText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "" : description);

        Intent notificationIntent = new Intent(this.activity, HomeActivity.class);

        // Tapping opens HomeActivity. FLAG_UPDATE_CURRENT reuses a matching PendingIntent with
        // request code 5 and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nBuilder.setContentIntent(pendingIntent);

        // On O and later the channel is created on every call, and creating an existing channel id
        // does not duplicate it. Before O the manager is fetched once and cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        notificationManager.notify(notificationId, nBuilder.build());
    }

    /**
     * Works even if showRecordingNotification never ran in this instance. Cancelling an id that is
     * not posted does nothing, and any exception is ignored.
     */
    protected void cancelRecordingNotification() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
        }
    }

    /**
     * Asks for all three permissions together when either audio or storage is missing, using
     * request code 1. The answer is delivered to onRequestPermissionsResult with that code.
     */
    protected void requestPermissions() {
        if (!PermissionUtils.hasRecordAudioPermission(this) || !PermissionUtils.hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Asset names must match the files exactly, including the upper-case extension of the bold
     * font, or createFromAsset throws. The adapter keeps these references from the moment it is
     * built, so this must run before the first showRecordings.
     */
    protected void loadFonts() {
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/myriad_roman.otf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/myriad_roman_bold.OTF");
    }

    /**
     * Each call creates a new InterstitialAd, replacing the previous one, and starts loading it.
     * The listener only logs. showInterstitialAd can display the ad once loading has finished.
     */
    protected void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdUnitIds.getAdUnitId());
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppUtils.trackScreen(BannerAdListener.TAG, "InterstitialAds Loaded()");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Error codes not listed below keep the NO_CODE label.
                String message = "NO_CODE";
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        message = "ERROR_CODE_INTERNAL_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        message = "ERROR_CODE_INVALID_REQUEST";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        message = "ERROR_CODE_NETWORK_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        message = "ERROR_CODE_NO_FILL";
                        break;
                }
                AppUtils.logError(fullAdTag, message);
            }
        });
    }

    /**
     * Does nothing if no ad has been loaded yet or loading failed, so callers need not check.
     */
    protected void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Hides the navigation bar. The sticky immersive flag lets a swipe reveal the bar briefly
     * before it hides again.
     */
    protected void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
