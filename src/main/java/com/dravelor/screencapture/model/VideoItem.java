/*
 * Describes one video file for the list: path, name, file, last-modified time, duration, size in
 * bytes, resolution text, an optional thumbnail and a view type. Ordering goes through
 * compareByDate, so sorting a list of these puts the newest file first.
 */
package com.dravelor.screencapture.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

public class VideoItem implements Serializable, Comparable {
    /**
     * Milliseconds, as read by VideoFileManager; 0 when the file's metadata could not be read.
     */
    private long duration;
    private File file;
    private long lastModified;
    private String name;
    private String path;
    /**
     * Set to 0 by the full constructor and changed only through setViewType.
     */
    private int viewType;
    private String resolution;
    private long size;
    private Bitmap thumbnail;

    public VideoItem() {
    }

    /**
     * Every new item starts with viewType 0.
     */
    public VideoItem(String path, String name, Bitmap thumbnail, long date, long duration, long size, String resolution, File file) {
        this.path = path;
        this.name = name;
        this.thumbnail = thumbnail;
        this.lastModified = date;
        this.viewType = 0;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
        this.file = file;
    }

    // Newest first.
    public int compareByDate(VideoItem other) {
        // The arguments are swapped so a later time sorts first: for this at 100 and other at 200
        // the result is 1, which places this after other. Long.compare also avoids the overflow
        // that subtracting the two times could cause.
        return Long.compare(other.getLastModified(), this.lastModified);
    }

    public File getFile() {
        return this.file;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResolution() {
        return this.resolution;
    }

    public long getDuration() {
        return this.duration;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing with anything other than a VideoItem throws
        // ClassCastException.
        return compareByDate((VideoItem) o);
    }

    public long getSize() {
        return this.size;
    }

    public int getViewType() {
        return this.viewType;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }
}
