/*
 * Gathers small helpers used across the app: deleting files, formatting sizes and durations,
 * converting dp to pixels, starting intents for the store page, links and sharing, and the
 * settings popup menu. showPopupMenu inflates the menu, sets the given typeface on each item and
 * sub-item, and sends clicks to onPopupMenuItemClick, which opens the list or settings screen or a
 * policy page, or closes the menu. storeDensityFolder writes its result through AppPreferences.
 */
package com.dravelor.screencapture.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.dravelor.screencapture.R;
import com.dravelor.screencapture.SettingsActivity;
import com.dravelor.screencapture.VideoListActivity;
import com.dravelor.screencapture.customviews.CustomTypefaceSpan;

import java.io.File;
import java.text.DecimalFormat;

public class AppUtils {
    private static String DIR_HDPI = "hdpi/";
    private static String DIR_MDPI = "mdpi/";
    private static String DIR_XHDPI = "xhdpi/";
    private static String DIR_XXHDPI = "xxhdpi/";
    private static String DIR_XXXHDPI = "xxxhdpi/";
    public static String KEY_APP_ID = "app_id";
    public static String KEY_APP_NAME = "app_name";
    public static String KEY_DATA = "data";
    public static String KEY_ID = "id";
    public static String KEY_LOGO = "logo";
    public static String KEY_PACKAGE_NAME = "package_name";
    public static String KEY_PUBLISHER_NAME = "publisher_name";
    public static String KEY_REMOTE_URL = "remote_url";
    public static String KEY_RESPONSE = "response";
    public static String KEY_STATUS = "status";
    public static String KEY_SUCCESS = "success";
    /**
     * Web form of the store listing, used as a fallback and as the shared text.
     */
    private static String PLAY_STORE_URL_PREFIX = "http://play.google.com/store/apps/details?id=";

    public static boolean deletePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Returns false when the file is missing, otherwise whatever File.delete reports.
            return file.delete();
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static String formatFileSize(long size) {
        // Zero and negative sizes both return "0 Byte".
        if (size <= 0) {
            return "0 Byte";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        double d = size;
        // Picks the power of 1024 from the base-1024 log: 1536 gives 1.06, truncated to 1, so the
        // text is "1.5 KB"; 500 gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(d) / Math.log10(1024.0d));
        StringBuilder stringBuilder = new StringBuilder();
        // Keeps at most one decimal and groups thousands, with separators from the default locale.
        stringBuilder.append(new DecimalFormat("#,##0.#").format(d / Math.pow(1024.0d, digitGroups)));
        stringBuilder.append(" ");
        stringBuilder.append(units[digitGroups]);
        return stringBuilder.toString();
    }

    public static String formatDuration(long millis) {
        // Drops the leftover milliseconds: 3725000 ms is 3725 s, which gives 5 seconds, 2 minutes
        // and 1 hour, shown as "1:02:05"; 125000 ms gives "02:05".
        long totalSeconds = millis / 1000;
        int second = ((int) totalSeconds) % 60;
        int minute = ((int) (totalSeconds / 60)) % 60;
        int hour = ((int) totalSeconds) / 3600;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result, e.g. 42 dp at density 2.625 is
        // 110.25, giving 110.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void openPlayStoreListing(Activity act) {
        try {
            // The market scheme opens the store app; if no activity handles it, the web listing
            // opens instead.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
        } catch (ActivityNotFoundException er) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL_PREFIX + act.getPackageName())));
        }
    }

    public static void openUrl(Activity act, String url) {
        try {
            // Any failure, including having no app that can open the link, is ignored.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception er) {
        }
    }

    public static void shareApp(Activity activity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_URL_PREFIX + activity.getPackageName());
        // The chooser lets the user pick the target app; the text is the web store link for this
        // package.
        activity.startActivity(Intent.createChooser(sharingIntent, "Share on Social Media"));
    }

    public static boolean isTestMode() {
        // Returns false as written, so AdUnitIds never takes its test branch.
        return false;
    }

    public static void trackEvent(String categoryId, String actionId) {
    }

    public static void trackScreen(String category, String actionId) {
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    // Stores the asset folder matching the screen density.
    public static void storeDensityFolder(float density, Activity activity) {
        // Densities from 1.0 up to 1.5 map to hdpi, above 1.5 up to 2.0 to xhdpi, 3.0 up to below
        // 4.0 to xxhdpi, and 4.0 and up to xxxhdpi. Everything else, such as 0.75 or 2.625, falls
        // through to xhdpi.
        if (density == 1.0f || (1.0f < density && density <= 1.5f)) {
            AppPreferences.getInstance().setScrDpi(activity, DIR_HDPI);
        } else if (1.5f < density && density <= 2.0f) {
            AppPreferences.getInstance().setScrDpi(activity, DIR_XHDPI);
        } else if (density >= 3.0f && density < 4.0f) {
            AppPreferences.getInstance().setScrDpi(activity, DIR_XXHDPI);
        } else if (density >= 4.0f) {
            AppPreferences.getInstance().setScrDpi(activity, DIR_XXXHDPI);
        } else {
            AppPreferences.getInstance().setScrDpi(activity, DIR_XHDPI);
        }
    }

    public static void showPopupMenu(final Activity act, View v, Typeface typeface) {
        PopupMenu popup = new PopupMenu(act, v);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_settings, popup.getMenu());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Sub-items are restyled before their parent item; only one level of submenus is
            // visited.
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyTypefaceToMenuItem(subMenu.getItem(j), typeface);
                }
            }
            applyTypefaceToMenuItem(item, typeface);
        }
        popup.setOnMenuItemClickListener(menuItem -> onPopupMenuItemClick(act, popup, menuItem));
        popup.show();
    }

    public static void applyTypefaceToMenuItem(MenuItem menuItem, Typeface typeface) {
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        // The span covers the whole title, so every character is drawn with the given typeface.
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spannableString);
    }

    private static boolean onPopupMenuItemClick(Activity activity, PopupMenu popupMenu, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_cancel:
                popupMenu.dismiss();
                break;
            case R.id.action_list:
                VideoListActivity.start(activity);
                break;
            case R.id.action_policy:
                openUrl(activity, "http://policy-host.example/policy/privacy_policy.html");
                break;
            case R.id.action_settings:
                SettingsActivity.start(activity);
                break;
        }
        // Returning true marks every click as handled, including ids not matched above.
        return true;
    }

    public static void shareVideo(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + url));
        activity.startActivityForResult(Intent.createChooser(intent, "Share Your Video"), 11);
    }
}
