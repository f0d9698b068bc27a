/*
 * Builds output paths for recordings under the external storage root and lists the finished videos
 * in a folder. A lazily created single instance serves all callers. buildTimestampedName makes
 * names, and buildNamedFilePath or buildEditedFilePath turns them into paths. listVideos turns
 * matching files into VideoItem objects, reads each file's duration and resolution with its own
 * MediaMetadataRetriever, and sorts the result newest first.
 */
package com.dravelor.screencapture.file;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.dravelor.screencapture.Applications;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.util.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class VideoFileManager {
    private static VideoFileManager instance;
    /**
     * Last value produced by buildTimestampedName.
     */
    private String timestamp;

    private VideoFileManager() {
    }

    public static VideoFileManager getInstance() {
        if (instance == null) {
            instance = new VideoFileManager();
        }
        return instance;
    }

    public String buildTimestampedName(String prefix) {
        // The pattern gives a 15-character stamp: eight date digits, an underscore, then six time
        // digits for hour, minute and second.
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return prefix + timestamp;
    }

    public String buildNamedFilePath(String fileName, String dirName) {
        File fileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName);
        // Returns null when the folder is missing and cannot be created, so callers must handle a
        // null path.
        if (!fileDirectory.exists() && !fileDirectory.mkdirs()) {
            return null;
        }
        // The extension comes from the stored file-type setting, ".mp4" by default, so name
        // "VID_x" in folder "Rec" becomes "Rec/VID_x.mp4" under the external root.
        File file = new File(fileDirectory.getPath() + File.separator + fileName + AppPreferences.getInstance().getFileType(Applications.getInstance()));
        file.setLastModified(System.currentTimeMillis());
        return file.toString();
    }

    public String buildEditedFilePath(String dirName) {
        File fileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName);
        if (!fileDirectory.exists() && !fileDirectory.mkdirs()) {
            return null;
        }
        // Named from the current millisecond clock; no extension is added here.
        return new File(fileDirectory.getPath() + File.separator + "EDITED_VID_" + System.currentTimeMillis()).toString();
    }

    public ArrayList<VideoItem> listVideos(File directory, boolean enableThumbnail) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        File[] files = directory.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read; that case
        // and an empty folder both give an empty list.
        if (files != null && files.length != 0) {
            for (File file : files) {
                // Keeps only names ending exactly in ".mp4" or ".3gp", which is case-sensitive. It
                // skips the file whose path matches the stored ongoing-recording path, compared
                // ignoring case, so the file still being written is not listed.
                if ((file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp")) && (AppPreferences.getInstance().getOngoingRecordingPath(Applications.getInstance()) == null || !AppPreferences.getInstance().getOngoingRecordingPath(Applications.getInstance()).equalsIgnoreCase(file.toString()))) {
                    // No thumbnail is set here; the duration and resolution lookups each open the
                    // file again.
                    videoItems.add(new VideoItem(file.toString(), file.getName(), null, file.lastModified(), extractDuration(file), file.length(), extractResolution(file), file));
                }
            }
        }
        if (videoItems.size() > 0) {
            // Uses VideoItem.compareTo, which orders by last-modified time with the newest first.
            Collections.sort(videoItems);
        }
        return videoItems;
    }

    /**
     * Any failure, including missing metadata, yields 0. The retriever is released either way.
     */
    private long extractDuration(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(Applications.getInstance(), Uri.fromFile(video));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(time);
            return duration;
        } catch (Exception er) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    private String extractResolution(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(Applications.getInstance(), Uri.fromFile(video));
            // Produces width, "x", height, e.g. "1080x1920"; any exception gives null instead.
            String resolution = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                    + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return resolution;
        } catch (Exception er) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }
}
