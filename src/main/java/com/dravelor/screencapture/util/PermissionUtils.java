package com.dravelor.screencapture.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasRecordAudioPermission(Activity activity) {
        // API levels 15 and below are treated as granted. 0 means PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT <= 15) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0;
    }

    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT <= 15) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }
}
