/*
 * Shows a list of SpinnerItem rows in a title-less, transparent, wrap-content dialog, and hands
 * one shared ItemActionListener to the adapter for row actions. Callers use the static
 * showSpinner, which packs the items, mode and title into the fragment arguments and keeps the new
 * fragment and the listener in static fields; dismissSpinner closes that same fragment. When the
 * view is created, the fonts are loaded first, then initViews finds the views, then bindArguments
 * reads the arguments and builds the adapter, so these steps must stay in that order.
 */
package com.dravelor.screencapture.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dravelor.screencapture.R;
import com.dravelor.screencapture.adapter.SpinnerAdapter;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.model.SpinnerItem;
import com.dravelor.screencapture.util.AppUtils;

import java.util.ArrayList;

public class SpinnerDialogFragment extends DialogFragment {
    private static String TAG = "SpinnerItemDialog";
    private static String KEY_ITEMS = "arr_list";
    private static String KEY_MODE = "act";
    private static String KEY_TITLE = "ttl";
    /**
     * Holds only the most recently shown dialog; a second showSpinner call replaces it, and
     * dismissSpinner then closes only the newer one.
     */
    private static SpinnerDialogFragment instance;
    /**
     * Static, so every dialog built by showSpinner uses the listener from the latest call.
     */
    private static ItemActionListener listener;
    private Activity activity;
    private SpinnerAdapter adapter;
    private Bundle args;
    private Typeface boldTypeface;
    private LinearLayoutManager layoutManager;
    /**
     * Row height in dp, used to compute the list's minimum height.
     */
    private int itemHeight = 42;
    private ArrayList<SpinnerItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Passed unchanged to SpinnerAdapter; read from KEY_MODE, which gives 0 if the key is missing.
     */
    private int mode = 0;
    private String title;
    private TextView titleView;
    private Typeface regularTypeface;

    public static void dismissSpinner() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * act must be a FragmentActivity, because it is cast to reach the support fragment manager.
     */
    public static void showSpinner(Activity act, ItemActionListener listener, ArrayList<SpinnerItem> items, int mode, String title) {
        instance = new SpinnerDialogFragment();
        Bundle arg = new Bundle();
        arg.putParcelableArrayList(KEY_ITEMS, items);
        arg.putInt(KEY_MODE, mode);
        arg.putString(KEY_TITLE, title);
        instance.setArguments(arg);
        SpinnerDialogFragment.listener = listener;
        instance.show(((FragmentActivity) act).getSupportFragmentManager(), TAG);
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        // Needs boldTypeface, so onCreateView loads the fonts before calling this.
        titleView.setTypeface(this.boldTypeface);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.spinner_recycler_view);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(this.layoutManager);
    }

    private void setupAdapter() {
        if (adapter == null) {
            // The adapter is built once with the items, listener and mode current at
            // this point. Later calls only notify it of changes.
            adapter = new SpinnerAdapter(activity, items, listener, this.mode, regularTypeface);
            recyclerView.setAdapter(adapter);
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void bindArguments() {
        // Arguments are fetched from the fragment once and reused on later calls.
        if (this.args == null) {
            args = getArguments();
        }
        // Bundle.putString stores the key even for a null title, so dialogs made by showSpinner
        // always keep the title view visible; it is hidden only when the key was never put.
        if (args.containsKey(KEY_TITLE)) {
            title = this.args.getString(KEY_TITLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        this.mode = args.getInt(KEY_MODE);
        items = this.args.getParcelableArrayList(KEY_ITEMS);
        // Minimum height is itemHeight times the item count in dp, e.g. 5 items give 210 dp, which
        // is 420 px at density 2.0; an empty list gives 0.
        recyclerView.setMinimumHeight(AppUtils.dpToPx(itemHeight * items.size()));
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added to the window, so it
        // comes before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent; the wrap-content window layout decides its size.
        rootView = inflater.inflate(R.layout.custom_dialog, null);
        activity = getActivity();
        regularTypeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/myriad_roman.otf");
        boldTypeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/myriad_roman_bold.OTF");
        initViews();
        bindArguments();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applies the wrap-content size again once the dialog has started, so the window keeps
            // fitting its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
