/*
 * Turns a file-deletion broadcast into a call on an ItemActionListener, passing along the path
 * carried in the intent. The listener must be set with setListener before broadcasts arrive; until
 * then they are ignored.
 */
package com.dravelor.screencapture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravelor.screencapture.callback.ItemActionListener;

public class FileDeletionReceiver extends BroadcastReceiver {
    /**
     * Broadcasts must carry this action and put the path under EXTRA_FILE_PATH.
     */
    public static String ACTION_FILE_DELETE = "com.file.delete";
    public static String EXTRA_FILE_PATH = "f_path";
    private ItemActionListener listener;
    private String TAG = "FileDeletionBroadcast";

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_FILE_DELETE)) {
            String path = intent.getExtras().getString(EXTRA_FILE_PATH);
            if (this.listener != null) {
                // A path of "-1", in any letter case, reports code 12; any other path, including
                // null, reports code 9.
                if (path == null || !path.equalsIgnoreCase("-1")) {
                    this.listener.onItemAction(9, path);
                } else {
                    this.listener.onItemAction(12, path);
                }
            }
        }
    }
}
