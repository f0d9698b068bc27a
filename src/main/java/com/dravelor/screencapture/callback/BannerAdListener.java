/*
 * Reacts to banner ad events for a given view. The view is shown once an ad loads and hidden when
 * loading fails. Load, open and close events are tracked, and failures are logged with a readable
 * name for the error code.
 */
package com.dravelor.screencapture.callback;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dravelor.screencapture.util.AppUtils;

public class BannerAdListener extends AdListener {

    public static String TAG="BannerAdViewCallback";
    /**
     * The view whose visibility follows whether an ad has loaded.
     */
    private View view;

    public BannerAdListener(View view){

        this.view=view;
    }

    @Override
    public void onAdLoaded() {
        view.setVisibility(View.VISIBLE);
        AppUtils.trackScreen(TAG,"onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Hidden on every failure, whatever the code.
        view.setVisibility(View.GONE);
        // The four known codes get a name; any other code is logged as NO_CODE.
        String errorMessage="NO_CODE";
        switch (errorCode){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage="ERROR_CODE_INTERNAL_ERROR";
                break;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage="ERROR_CODE_INVALID_REQUEST";
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage="ERROR_CODE_NETWORK_ERROR";
                break;

            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage="ERROR_CODE_NO_FILL";
                break;
        }
        AppUtils.logError(TAG,errorMessage);
    }

    @Override
    public void onAdOpened() {
        AppUtils.trackScreen(TAG,"onAdOpened");
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {
        AppUtils.trackScreen(TAG,"onAdClosed");
    }
}
