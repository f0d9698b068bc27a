/*
 * Callback through which lists and dialogs report an action as an integer mode plus the item it
 * concerns.
 */
package com.dravelor.screencapture.callback;

public interface ItemActionListener {

    /**
     * The object's type depends on the mode and receivers cast it; for example, mode 8 carries a
     * VideoItem.
     */
    void onItemAction(int mode, Object object);
}
