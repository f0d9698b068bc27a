/*
 * Shows an error dialog naming the current audio source from AppPreferences, with a button that
 * opens the audio-source list instead. Pressing it builds SpinnerItems from the audio_source_array
 * resource with the stored source checked. It then opens SpinnerDialogFragment in mode 6 with the
 * listener given to show, and dismisses this dialog. The listener and the shown dialog live in
 * static fields, so each show call replaces the ones from the call before.
 */
package com.dravelor.screencapture.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.screencapture.R;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.model.SpinnerItem;
import com.dravelor.screencapture.util.AppPreferences;

import java.util.ArrayList;

public class SpinnerItemDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private static String TAG = "SpinnerItemDialog";
    /**
     * Static, so the listener given to show is still there when onClick passes it on.
     */
    private static ItemActionListener listener;
    private ArrayList<SpinnerItem> items = new ArrayList<>();
    private int selectedIndex = 0;
    private String[] sourceArray;
    private Activity activity;
    /**
     * The dialog last shown; dismissInstance closes it and clears the field.
     */
    private static SpinnerItemDialog instance;
    private TextView errorMessage;
    private Button changeButton;
    private String currentSource;
    private View view;
    private Resources resources;

    /**
     * act must be a FragmentActivity, since the dialog goes through its support fragment manager.
     */
    public static void show(Activity act, ItemActionListener itemActionListener) {

        instance = new SpinnerItemDialog();
        listener = itemActionListener;
        instance.show(((FragmentActivity) act).getSupportFragmentManager(), TAG);
    }

    /**
     * Rebuilds the list from scratch; the entry matching current case-insensitively gets selected 1
     * so it shows checked. With a suffix each entry must be numeric, or parseInt throws.
     */
    private void populateItems(String[] array, String current, String suffix) {

        items = new ArrayList<>();

        for (int i = 0; i < array.length; i++) {
            SpinnerItem item = new SpinnerItem();
            item.setId(i);
            if (array[i].equalsIgnoreCase(current))
                item.setSelected(1);
            if (suffix != null) {
                item.setItemTitle(array[i] + " " + suffix);
                item.setValue(Integer.parseInt(array[i]));
            } else
                item.setItemTitle(array[i]);
            items.add(item);
        }


    }

    public static void dismissInstance() {

        // The null check makes a second call, or a call before any show, do nothing.
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }

    }

    private void setupViews() {

        changeButton = (Button) view.findViewById(R.id.change_btn);
        changeButton.setOnClickListener(this);
        // The source name is filled into the error_message format string, and fromHtml renders any
        // markup in the result.
        String message = resources.getString(R.string.error_message, currentSource);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        errorMessage.setText(Html.fromHtml(message));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature must be requested before the dialog content is set, which is why it
        // comes first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        view = inflater.inflate(R.layout.error_custom_dialog, null);

        activity = getActivity();

        // Read before setupViews, which needs it for the message.
        currentSource = AppPreferences.getInstance().getStrAudSource(activity);
        resources = activity.getResources();
        setupViews();
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();

        Dialog dialog = getDialog();

        // The window is sized again once the dialog starts; getDialog returns null when the
        // fragment is not shown as a dialog.
        if (dialog != null)
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.change_btn:

                sourceArray = resources.getStringArray(R.array.audio_source_array);
                // No suffix is passed, so titles stay the raw array entries that SpinnerAdapter
                // matches in mode 6, and no entry needs to be numeric.
                populateItems(sourceArray, AppPreferences.getInstance().getStrAudSource(activity), null);
                SpinnerDialogFragment.showSpinner(activity, listener, items, 6, "Audio Source");
                // Closing this dialog also clears the static instance.
                dismissInstance();
                break;
        }
    }
}
