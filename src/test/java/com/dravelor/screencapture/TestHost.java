package com.dravelor.screencapture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the device does for the app in these tests: its storage, screen capture and popups. */
final class TestHost {

    /** Runs the main looper until the app's worker threads have made the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits, without running the main looper, until a worker thread has posted work to it. */
    static void awaitPosted() throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        assertTrue("nothing posted", !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The user allowed the permissions that the app asks for at its start. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Copies the test clip to external storage under dir/name with the given modified time. */
    static File putVideo(String dir, String name, long lastModified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (InputStream in = TestHost.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        file.setLastModified(lastModified);
        return file;
    }

    /** Taps the item with the given title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView listRows(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("SpinnerItemDialog");
        RecyclerView rows = dialog.getView().findViewById(R.id.spinner_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 500, 2000);
        return rows;
    }

    /** Taps the row with the given title in the open choice list (SpinnerDialogFragment). */
    static void chooseInList(FragmentActivity activity, String title) {
        RecyclerView rows = listRows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_title)).getText().toString().equals(title)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The title of the checked row in the open choice list. */
    static String checkedInList(FragmentActivity activity) {
        RecyclerView rows = listRows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((RadioButton) rows.getChildAt(i).findViewById(R.id.radio_check)).isChecked()) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
            }
        }
        return null;
    }

    /** The result of a granted screen-capture prompt: it carries the system's projection binder. */
    static Intent grantedCapture() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? 0 : null);
        Binder binder = new Binder();
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return data;
    }
}
