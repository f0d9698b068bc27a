/*
 * Lists videos from the edited-video folder on external storage and runs the base class deletion
 * queue when action 11 arrives; visibility changes and clicks do nothing here.
 */
package com.dravelor.screencapture.dialog;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.screencapture.HomeActivity;
import com.dravelor.screencapture.R;

import java.io.File;

public class EditedVideosFragment extends BaseVideoListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built and loaded only once; later calls return the cached rootView, so the
        // directory is not reread.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.video_list_fragment, null);

            activity = getActivity();

            videoDirectory=new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), HomeActivity.editedVideoFolderName);
            loadFonts();
            initViews();

            loadVideos(videoDirectory);
            setNoDataMessage(getString(R.string.no_edited_recorded_video));
        }

        return rootView;
    }

    protected void onVisible() {}
    protected void onHidden() {}

    public void onClick(View v) {

    }

    @Override
    public void onItemAction(int type, Object object) {

        if (type == 11)
            processQueue();
    }
}
