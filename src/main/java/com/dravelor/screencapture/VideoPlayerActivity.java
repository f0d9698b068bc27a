/*
 * Plays one video full screen from the URI string passed as the VIDEO_LINK extra, with a
 * PersistentMediaController attached to the VideoView. A non-cancelable progress dialog stays up
 * until the player is prepared, and then playback starts with the controller hidden. On completion
 * the activity finishes unless the controller reports isActivated. The finished flag makes the
 * interstitial be requested once, either on back or in onDestroy.
 */
package com.dravelor.screencapture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdSize;
import com.dravelor.screencapture.model.PersistentMediaController;

public class VideoPlayerActivity extends BaseRecordingActivity {

    private String videoLink;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    /**
     * Set only on back, which already requests the interstitial, so that onDestroy skips it.
     */
    private boolean finished;
    private String TAG = VideoPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        activity = this;
        finished = false;

        loadInterstitialAd();

        loadFonts();

        Intent intent = getIntent();
        if (intent != null) {

            videoLink = intent.getStringExtra("VIDEO_LINK");
            videoView = (VideoView) findViewById(R.id.video_view);

            adContainer = (LinearLayout) findViewById(R.id.ad_container);

            loadBannerAd(AdSize.SMART_BANNER, true);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // mc stays null if building or attaching the controller throws, and both listeners
            // below check for that.
            PersistentMediaController mc = null;
            try {
                mc = new PersistentMediaController(this);
                mc.setAnchorView(videoView);
                Uri video = Uri.parse(videoLink);
                videoView.setMediaController(mc);
                videoView.setVideoURI(video);
                mc.hide();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Copied into a final local so that the anonymous listeners can capture it.
            final PersistentMediaController finalMc = mc;
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // An active controller is hidden and the player stays open; otherwise
                    // completion closes the activity.
                    if (finalMc != null && finalMc.isActivated()) {
                        finalMc.hide();
                    } else {
                        finish();
                    }
                }
            });

            videoView.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The loading dialog is dismissed only once the video is ready.
                    progressDialog.dismiss();
                    if (finalMc != null) {
                        finalMc.hide();
                    }
                    videoView.start();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitialAd();
            finished = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
        // Any exit other than back, such as finishing on completion, requests the interstitial
        // here.
        if (!finished) {
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hideSystemUi is reapplied on every resume, not only at creation.
        hideSystemUi();
    }

}
