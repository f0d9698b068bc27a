package com.dravelor.screencapture.trimmer.listener;

/**
 * Told when the trimmer cannot play the video it was given.
 */
public interface OnK4LVideoListener {

    void onTrimError(String message);
}
