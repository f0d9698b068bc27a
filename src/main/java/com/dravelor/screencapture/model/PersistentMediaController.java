package com.dravelor.screencapture.model;

import android.content.Context;
import android.widget.MediaController;

/**
 * Ignores the requested timeout and always passes 0.
 */
public class PersistentMediaController extends MediaController {
    public PersistentMediaController(Context context) {
        super(context);
    }

    // A timeout of 0 keeps the controller visible until it is hidden explicitly.
    @Override
    public void show(int timeout) {
        super.show(0);
    }
}
