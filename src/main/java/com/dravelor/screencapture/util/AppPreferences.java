/*
 * Reads and writes recorder settings in one private SharedPreferences file named
 * "RecAppPreferences", through a single lazily created instance. Each getter supplies its own
 * default when the key is missing, and each setter writes one key with commit, which blocks until
 * the write finishes. VideoFileManager reads the file type and the ongoing recording path from
 * here, so these must be stored before files are named or listed. Any Context of the app reaches
 * the same file and sees the same values.
 */
package com.dravelor.screencapture.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;

public class AppPreferences {
    private static AppPreferences instance;
    /**
     * These strings are the stored keys; renaming one leaves values saved under the old name
     * unread.
     */
    private String audSourceKey = "key_aud_source";
    private String bitRateKey = "key_bit_rate";
    private String fileTypeKey = "key_file_type";
    private String frameRateKey = "key_frame_rate";
    private String soundEnabledKey = "key_is_enable";
    private String isRecordingKey = "key_is_recording";
    private String ongoingRecordingPathKey = "key_ongoing_recording_path";
    private String outDirectoryKey = "key_out_directory";
    private String publisherNameKey = "key_publisher_name";
    private String recDelayKey = "key_rec_delay";
    private String scrDpiKey = "key_scr_dpi";
    private String scrHeightKey = "key_scr_height";
    private String strAudSourceKey = "key_str_aud_source";
    private String videoHeightKey = "key_vid_height";
    private String videoWidthKey = "key_vid_width";

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    public int getVideoWidth(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Returns -1 when no width was stored, so callers must
        // treat -1 as unset.
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.videoWidthKey, -1);
    }

    public void setVideoWidth(Context context, int videoWidth) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.videoWidthKey, videoWidth);
        editor.commit();
    }

    public int getVideoHeight(Context context) {
        // Defaults to 1280 when no height was stored.
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.videoHeightKey, 1280);
    }

    public void setVideoHeight(Context context, int videoHeight) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.videoHeightKey, videoHeight);
        editor.commit();
    }

    public String getFileType(Context context) {
        // The value includes the leading dot, because VideoFileManager appends it directly to the
        // file name.
        return context.getSharedPreferences("RecAppPreferences", 0).getString(this.fileTypeKey, ".mp4");
    }

    public void setFileType(Context context, String fileType) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putString(this.fileTypeKey, fileType);
        editor.commit();
    }

    public int getFrameRate(Context context) {
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.frameRateKey, 30);
    }

    public void setFrameRate(Context context, int frameRate) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.frameRateKey, frameRate);
        editor.commit();
    }

    public int getRecDelay(Context context) {
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.recDelayKey, 3);
    }

    public void setRecDelay(Context context, int recDelay) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.recDelayKey, recDelay);
        editor.commit();
    }

    public String getOutDirectory(Context context) {
        // Returns this fixed absolute path when no directory was stored.
        return context.getSharedPreferences("RecAppPreferences", 0).getString(this.outDirectoryKey, "/storage/sdcard0/ScreenRecorder");
    }

    public int getScrHeight(Context context) {
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.scrHeightKey, 1280);
    }

    public void setScrHeight(Context context, int scrHeight) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.scrHeightKey, scrHeight);
        editor.commit();
    }

    /**
     * Stores a folder name such as "xhdpi/", as written by AppUtils.storeDensityFolder.
     */
    public void setScrDpi(Context context, String scrDpi) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putString(this.scrDpiKey, scrDpi);
        editor.commit();
    }

    public int getAudSource(Context context) {
        // Holds a MediaRecorder.AudioSource constant, and 0 when none was stored.
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.audSourceKey, 0);
    }

    public String getStrAudSource(Context context) {
        // Returns the label written by setAudSource, or "Default" before any source was set.
        return context.getSharedPreferences("RecAppPreferences", 0).getString(this.strAudSourceKey, "Default");
    }

    /**
     * Also stores a display label. VOICE_CALL maps to "Voice Call", MIC to "Mic", and anything
     * else to "Default". The two values are written in separate commits.
     */
    public void setAudSource(Context context, int audSource) {
        String strAudSource;
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.audSourceKey, audSource);
        editor.commit();
        if (audSource == MediaRecorder.AudioSource.VOICE_CALL) {
            strAudSource = "Voice Call";
        } else if (audSource == MediaRecorder.AudioSource.MIC) {
            strAudSource = "Mic";
        } else {
            strAudSource = "Default";
        }
        putStrAudSource(context, strAudSource);
    }

    private void putStrAudSource(Context context, String strAudSource) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putString(this.strAudSourceKey, strAudSource);
        editor.commit();
    }

    public String getOngoingRecordingPath(Context context) {
        // null means no recording is in progress; VideoFileManager.listVideos then lists every
        // matching file.
        return context.getSharedPreferences("RecAppPreferences", 0).getString(this.ongoingRecordingPathKey, null);
    }

    public void setOngoingRecordingPath(Context context, String recordingPath) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        // SharedPreferences treats a null value as removing the key, so passing null clears the
        // stored path.
        editor.putString(this.ongoingRecordingPathKey, recordingPath);
        editor.commit();
    }

    public boolean isRecording(Context context) {
        return context.getSharedPreferences("RecAppPreferences", 0).getBoolean(this.isRecordingKey, false);
    }

    public void setIsRecording(Context context, boolean isRecording) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putBoolean(this.isRecordingKey, isRecording);
        editor.commit();
    }

    public boolean isSoundEnabled(Context context) {
        // Sound counts as enabled until a value is stored.
        return context.getSharedPreferences("RecAppPreferences", 0).getBoolean(this.soundEnabledKey, true);
    }

    public void setSoundEnabled(Context context, boolean soundEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putBoolean(this.soundEnabledKey, soundEnabled);
        editor.commit();
    }

    public void setBitRate(Context context, int bitRate) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RecAppPreferences", 0).edit();
        editor.putInt(this.bitRateKey, bitRate);
        editor.commit();
    }

    public int getBitRate(Context context, int defaultValue) {
        // No default is fixed here; the caller chooses one.
        return context.getSharedPreferences("RecAppPreferences", 0).getInt(this.bitRateKey, defaultValue);
    }

    public String getPublisherName(Context context) {
        return context.getSharedPreferences("RecAppPreferences", 0).getString(this.publisherNameKey, "samplepublisher");
    }
}
