/*
 * Chooses which ad unit and app ids to use, switching to fixed test ids whenever
 * AppUtils.isTestMode returns true. Since isTestMode returns false, getAdUnitId gives its second
 * fixed id and the two resolve methods return their argument unchanged.
 */
package com.dravelor.screencapture.util;

public class AdUnitIds {
    public static String getAdUnitId() {
        if (AppUtils.isTestMode()) {
            return "ca-app-pub-3940256099942544/1033173712";
        }
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    public static String resolveAdUnitId(String id) {
        if (AppUtils.isTestMode()) {
            return "ca-app-pub-3940256099942544/6300978111";
        }
        return id;
    }

    public static String resolveAppId(String id) {
        if (AppUtils.isTestMode()) {
            return "ca-app-pub-3940256099942544~3347511713";
        }
        return id;
    }
}
