/*
 * Checks whether the app holds the permission to record audio or to write external storage. Both
 * methods treat older platform levels as granted and otherwise ask ContextCompat, so a false
 * result means the permission still has to be requested.
 */
package com.dravelor.screencapture.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasRecordAudioPermission(Activity activity) {
        // API levels 15 and below are treated as granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }
        // Only PERMISSION_GRANTED gives true; a denied permission gives false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Uses the same version cutoff as hasRecordAudioPermission.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
