/*
 * Installs MultiDex as soon as the base context is attached and exposes the running Application
 * through a static accessor.
 */
package com.dravelor.screencapture;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class Applications extends Application {

    private String adSdkName = "AdSdkApplication";
    private static Applications instance;

    /**
     * Returns null until onCreate has run, since the field is only set there.
     */
    public static synchronized Applications getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }

}
