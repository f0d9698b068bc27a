package com.dravelor.screencapture.trimmer.listener;

import android.net.Uri;

/**
 * Reports the course of a trim started from K4LVideoTrimmer.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void onTrimFinished(Uri fileUri);

    void onTrimCancelled();

    void onTrimFailed();
}
