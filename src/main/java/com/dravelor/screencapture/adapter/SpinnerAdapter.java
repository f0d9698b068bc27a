/*
 * Backs a RecyclerView list of SpinnerItem choices in which each row shows a title and a radio
 * mark, and a tap on a row hands the item to the ItemActionListener with the adapter's mode and
 * then closes SpinnerDialogFragment. The mode decides what else a tap does: mode 1 first checks a
 * resolution title against the screen height stored in AppPreferences, and mode 6 also stores the
 * chosen audio source. The radio is not clickable, so its check state comes only from each item's
 * selected flag at bind time.
 */
package com.dravelor.screencapture.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.screencapture.R;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.dialog.SpinnerDialogFragment;
import com.dravelor.screencapture.model.SpinnerItem;
import com.dravelor.screencapture.util.AppPreferences;
import com.dravelor.screencapture.util.AppUtils;

import java.util.ArrayList;

public class SpinnerAdapter extends RecyclerView.Adapter {

    private String TAG = "SpinnerRecyclerAdapter";
    private ArrayList<SpinnerItem> items = new ArrayList<>();
    private final TypedValue backgroundValue = new TypedValue();
    /**
     * In mode 1, heights at or above 2560 are refused on screens shorter than that;
     * selectableBackgroundRes holds the theme's selectable item background resolved in the
     * constructor.
     */
    private int selectableBackgroundRes,maxSupportedHeight=2560;
    private Activity activity;
    private ItemActionListener listener;
    private int mode;
    private Typeface typeface;

    public SpinnerAdapter(Activity activity, ArrayList<SpinnerItem> items, ItemActionListener listener, int mode, Typeface typeface) {
        // Resolved once from the activity theme, so every row created in onCreateViewHolder gets
        // the same touch feedback background.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                backgroundValue, true);
        this.selectableBackgroundRes = backgroundValue.resourceId;
        this.items = items;
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        this.typeface = typeface;
    }

    @Override
    public int getItemCount() {

        // A tracking event is sent each time the count is read.
        AppUtils.trackEvent(TAG,"temp.size()"+items.size());
        return items.size();

    }

    @Override
    public SpinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spinner_item, parent, false);
        v.setBackgroundResource(selectableBackgroundRes);
        return new SpinnerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SpinnerViewHolder) holder, position);
    }

    public void bindViewHolder(SpinnerViewHolder holder, int position) {

        final SpinnerItem item = items.get(position);
        holder.titleView.setTypeface(typeface);
        // Leading and trailing spaces are trimmed before display; the title must be non-null.
        holder.titleView.setText(item.getItemTitle().trim().toString());
        // Selected 1 marks the current choice; every other value clears the radio so a
        // recycled row never keeps an old check.
        if (item.getSelected() == 1)
            holder.checkView.setChecked(true);
        else
            holder.checkView.setChecked(false);

        // Taps go to the row's click listener instead of toggling the radio, so a row looks
        // checked only when its item says so.
        holder.checkView.setClickable(false);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedHeight,deviceHeight;
                switch (mode){
                    case 1:
                         // Mode 1 titles are resolutions: the text after the first 'x' is the
                         // height, so 1440x2560 gives 2560, and that text must parse as an
                         // integer.
                         deviceHeight=AppPreferences.getInstance().getScrHeight(activity);
                          int index=item.getItemTitle().indexOf("x");
                          selectedHeight=Integer.parseInt(item.getItemTitle().substring(index+1));
                        // A choice is refused only when the device is under 2560 tall and the
                        // choice is 2560 or more. A 1920-tall screen picking 2560 gets the toast,
                        // while a 2560-tall screen or a 1920 choice goes through. Without a
                        // listener nothing happens and the dialog stays open.
                        if(!(deviceHeight<maxSupportedHeight&&selectedHeight>=maxSupportedHeight)){
                            if(listener != null) {
                                listener.onItemAction(mode, item);
                                SpinnerDialogFragment.dismissSpinner();
                            }
                        }else{
                            Toast.makeText(activity,activity.getString(R.string.not_supported_resolution),Toast.LENGTH_LONG).show();
                        }
                        AppUtils.trackEvent(TAG,"selectedHeight == "+selectedHeight+" deviceHeight : "+deviceHeight);
                        break;

                    default:
                        // As in mode 1, the dialog is closed only when a listener exists.
                        if (listener != null) {
                            listener.onItemAction(mode, item);

                            // The audio-source list saves the choice itself, since the
                            // error dialog on the home screen reports it to a listener that does not.
                            if (mode == 6) {
                                // Titles are matched case-insensitively; any title other than MIC
                                // or VOICE CALL stores the default source.
                                if (item.getItemTitle().equalsIgnoreCase("MIC")) {

                                    AppPreferences.getInstance().setAudSource(activity, android.media.MediaRecorder.AudioSource.MIC);

                                } else if (item.getItemTitle().equalsIgnoreCase("VOICE CALL")) {

                                    AppPreferences.getInstance().setAudSource(activity, android.media.MediaRecorder.AudioSource.VOICE_CALL);

                                } else {

                                    AppPreferences.getInstance().setAudSource(activity, android.media.MediaRecorder.AudioSource.DEFAULT);
                                }

                            }
                            SpinnerDialogFragment.dismissSpinner();
                        }

                        break;
                }
                
            }
        });
    }

    /**
     * Holds the row root, used as the click target, and its title and radio views, which are
     * looked up once per inflated row.
     */
    public static class SpinnerViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        private TextView titleView;
        private RadioButton checkView;

        public SpinnerViewHolder(final View itemView) {
            super(itemView);

            rootView = itemView;

            titleView = (TextView) rootView.findViewById(R.id.item_title);
            checkView = (RadioButton) rootView.findViewById(R.id.radio_check);

        }
    }
}
