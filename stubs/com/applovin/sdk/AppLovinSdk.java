/*
 * Stand-in for the AppLovin ad SDK entry point: there is no ad service to start.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
