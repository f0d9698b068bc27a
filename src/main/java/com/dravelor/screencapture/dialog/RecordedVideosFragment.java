/*
 * Lists recorded videos from the app folder on external storage. Item actions are relayed as file
 * deletion broadcasts or deletion queue steps, and a tap on the empty message closes the host
 * activity.
 */
package com.dravelor.screencapture.dialog;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.screencapture.HomeActivity;
import com.dravelor.screencapture.R;
import com.dravelor.screencapture.VideoListActivity;
import com.dravelor.screencapture.model.VideoItem;

import java.io.File;

public class RecordedVideosFragment extends BaseVideoListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null) {

            rootView = inflater.inflate(R.layout.video_list_fragment, null);
            activity = getActivity();
            // videoListActivity stays null under any other host, and onClick then skips the full
            // ad.
            if(activity instanceof VideoListActivity)
                videoListActivity = (VideoListActivity) activity;
            videoDirectory=new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), HomeActivity.appFolderName);
            loadFonts();
            initViews();

            loadVideos(videoDirectory);
            setNoDataMessage(getString(R.string.no_data_message_details));
        }

        return rootView;
    }

    protected void onVisible() {}
    protected void onHidden() {}

    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.menu_holder:

                break;
            case R.id.no_data_message:
                if(videoListActivity!=null)
                    videoListActivity.showFullAd();
                // The activity finishes under every host, after the ad call when there is one.
                activity.finish();
        }

    }

    @Override
    public void onItemAction(int type, Object object) {

        // Mode 8 passes a VideoItem whose path is broadcast, 11 advances the deletion queue and 12
        // broadcasts -1; other modes are ignored.
        switch (type) {
            case 8:
                sendVideoBroadcast(((VideoItem) object).getPath());
                break;

            case 11:
                processQueue();
                break;
            case 12:
                sendVideoBroadcast("-1");
                break;
        }

    }

}
