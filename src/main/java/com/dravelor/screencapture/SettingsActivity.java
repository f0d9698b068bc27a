/*
 * Runs the recording settings screen. Each tappable cell loads a string-array resource and opens a
 * SpinnerDialogFragment list built from it. The chosen SpinnerItem comes back through
 * onItemAction, which writes it to AppPreferences and updates that cell's text. onClick and
 * onItemAction are paired by integer action ids: 1 video quality, 3 frame rate, 4 recording delay,
 * 6 audio source and 10 bit rate. populateOptions rebuilds the shared optionItems list on every
 * tap and marks the entry that matches the current preference. initViews fills each text from
 * AppPreferences in the same format that populateOptions later matches against, and a switch
 * writes its state straight to preferences.
 */
package com.dravelor.screencapture;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.dialog.SpinnerDialogFragment;
import com.dravelor.screencapture.model.SpinnerItem;
import com.dravelor.screencapture.util.AppPreferences;
import com.dravelor.screencapture.util.AppUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own cells and as the ItemActionListener that the spinner
 * dialogs report their choice back to.
 */
public class SettingsActivity extends BaseRecordingActivity implements ItemActionListener {

    private String TAG = SettingsActivity.class.getSimpleName();

    private LinearLayout fileTypeCell;
    private LinearLayout vidQualityCell;
    private LinearLayout frameRateCell;
    private LinearLayout recordingDelayCell;
    private LinearLayout outputDirectoryCell;
    private LinearLayout audioSourceCell;
    private LinearLayout bitRateCell;

    private TextView bitRateText;
    private TextView audioSourceText;
    private TextView outputDirectoryText;
    private TextView recordingDelayText;
    private TextView frameRateText;
    private TextView fileTypeText;
    private TextView vidQualityText;

    private TextView fileTypeTextTitle;
    private TextView audioSourceTextTitle;
    private TextView outputDirectoryTextTitle;
    private TextView recordingDelayTextTitle;
    private TextView frameRateTextTitle;
    private TextView vidQualityTextTitle;
    private TextView bitRateTextTitle;
    private TextView muteTextTitle;
    private TextView muteText;
    private Toolbar settingsToolbar;
    private TextView toolbarTitle;
    /**
     * Holds the string array last loaded in onClick and is reassigned on every tap.
     */
    private String[] options;
    /**
     * populateOptions replaces this list rather than clearing it, so a list already handed to a
     * dialog is left unchanged by a later tap.
     */
    private ArrayList<SpinnerItem> optionItems = new ArrayList<SpinnerItem>();
    private Switch soundSwitch;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP stops a second copy being stacked when this screen is already on
     * top.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        activity = this;

        resources = activity.getResources();

        // On screens taller than largeScreenHeight, defaultBitRate is raised to 5. It is passed as
        // the default of getBitRate.
        if (AppPreferences.getInstance().getScrHeight(activity) > largeScreenHeight) {
            defaultBitRate = 5;
        }

        // Fonts are loaded before initToolbar and initViews because both apply regularFont and
        // boldFont.
        loadFonts();

        initToolbar();

        measureScreen(activity);

        // initViews assigns adContainer, and it runs before the banner load is started.
        initViews();

        loadBannerAd(AdSize.SMART_BANNER, true);

        loadInterstitialAd();
    }

    @Override
    public void onItemAction(int actionId, Object obj) {
        SpinnerItem item;
        // action ids are the ones passed to SpinnerDialogFragment.showSpinner in onClick
        switch (actionId) {
            case 1:
                item = (SpinnerItem) obj;
                vidQualityText.setText(item.getItemTitle());
                // The title must have the form WIDTHxHEIGHT. For example, "1280x720" gives x = 4,
                // width 1280 and height 720. A title with no 'x' makes indexOf return -1, and
                // substring then throws.
                int x = item.getItemTitle().indexOf("x");
                int width = Integer.parseInt(item.getItemTitle().substring(0, x));
                int height = Integer.parseInt(item.getItemTitle().substring(x + 1));

                AppUtils.trackEvent(TAG, "height== " + height + " width== " + width);

                AppPreferences.getInstance().setVideoWidth(this, width);
                AppPreferences.getInstance().setVideoHeight(this, height);

                break;
            case 2:
                item = (SpinnerItem) obj;
                fileTypeText.setText(item.getItemTitle());
                AppPreferences.getInstance().setFileType(this, item.getItemTitle());
                break;
            case 3:
                item = (SpinnerItem) obj;
                frameRateText.setText(item.getItemTitle());
                // getValue holds the number that populateOptions parsed from the option, for
                // example 30 for "30 fps".
                AppPreferences.getInstance().setFrameRate(this, item.getValue());
                break;
            case 4:
                item = (SpinnerItem) obj;
                recordingDelayText.setText(item.getItemTitle());
                // For the "None" entry the value is noDelayValue. initViews and onClick read
                // that value back as a request to show noDelayLabel.
                AppPreferences.getInstance().setRecDelay(this, item.getValue());
                break;

            case 6:
                item = (SpinnerItem) obj;
                // The title is matched ignoring case. Any title other than MIC or VOICE CALL is
                // stored as DEFAULT, and the title itself is still shown.
                if (item.getItemTitle().equalsIgnoreCase("MIC")) {
                    AppPreferences.getInstance().setAudSource(this, MediaRecorder.AudioSource.MIC);
                } else if (item.getItemTitle().equalsIgnoreCase("VOICE CALL")) {
                    AppPreferences.getInstance().setAudSource(this, MediaRecorder.AudioSource.VOICE_CALL);
                } else {
                    AppPreferences.getInstance().setAudSource(this, MediaRecorder.AudioSource.DEFAULT);
                }
                audioSourceText.setText(item.getItemTitle());
                break;

            case 10:
                item = (SpinnerItem) obj;
                // As with frame rate, the stored value is the parsed number, for example 8 for "8
                // MB".
                bitRateText.setText(item.getItemTitle());
                AppPreferences.getInstance().setBitRate(this, item.getValue());
                break;

        }
    }

    @Override
    public void onClick(View v) {

        String[] qualityOptions;

        // Each branch loads an option array and rebuilds optionItems with the current preference
        // as the selected value. It then opens the dialog with the action id that onItemAction
        // switches on.
        switch (v.getId()) {

            case R.id.audio_source_cell:
                options = resources.getStringArray(R.array.audio_source_array);
                populateOptions(options, AppPreferences.getInstance().getStrAudSource(this), null);
                SpinnerDialogFragment.showSpinner(this, this, optionItems, 6, "Audio Source");
                break;

            case R.id.bit_rate_cell:
                options = resources.getStringArray(R.array.bit_rate);
                // The stored bit rate is turned back into its bare string, for example "8".
                // populateOptions compares it to the raw array entries before it appends the "MB"
                // suffix.
                populateOptions(options, String.valueOf(AppPreferences.getInstance().getBitRate(this, defaultBitRate)), "MB");
                SpinnerDialogFragment.showSpinner(this, this, optionItems, 10, "Bit Rate");
                break;

            case R.id.frame_rate_cell:
                options = resources.getStringArray(R.array.frame_rate_array);
                populateOptions(options, String.valueOf(AppPreferences.getInstance().getFrameRate(this)), "fps");
                SpinnerDialogFragment.showSpinner(this, this, optionItems, 3, "Frame Rate");
                break;

            case R.id.recording_delay_cell:
                options = resources.getStringArray(R.array.delay_array);
                int recDelay = AppPreferences.getInstance().getRecDelay(this);
                // A stored delay equal to noDelayValue means "None" was chosen, so the
                // label itself is matched. populateOptions gives that entry the value
                // noDelayValue, which closes the round trip.
                String delayToMatch = recDelay == noDelayValue ? noDelayLabel : String.valueOf(recDelay);
                populateOptions(options, delayToMatch, "seconds");
                SpinnerDialogFragment.showSpinner(this, this, optionItems, 4, "Recording Delay");
                break;

            case R.id.video_quality_cell:
                options = resources.getStringArray(R.array.quality_array);
                // The device's own size, for example "1080x1920", is checked against the preset
                // qualities.
                String screenSize = screenWidth + "x" + screenHeight;
                boolean screenSizeListed = false;
                for (int i = 0; i < options.length; i++) {
                    if (screenSize.equalsIgnoreCase(options[i])) {
                        screenSizeListed = true;
                        break;
                    }
                }
                qualityOptions = options;
                // When the screen size is not among quality_array, quality_array_extra is used
                // instead, with its first slot overwritten by the screen size.
                if (!screenSizeListed) {
                    qualityOptions = resources.getStringArray(R.array.quality_array_extra);
                    qualityOptions[0] = screenSize;
                }
                // The current selection is read from the displayed text. initViews and case 1 of
                // onItemAction keep that text in WIDTHxHEIGHT form.
                populateOptions(qualityOptions, vidQualityText.getText().toString().trim(), null);
                SpinnerDialogFragment.showSpinner(this, this, optionItems, 1, "Video Quality");
                break;

        }
    }

    /**
     * Builds a fresh SpinnerItem list from vals, using array indices as ids, and marks with
     * setSelected(1) every entry equal to selectedVal ignoring case. With a suffix, each title gets
     * the suffix appended and the entry is parsed as the item's int value. The exception is
     * noDelayLabel, which keeps its bare title and gets noDelayValue. For example, vals
     * {"15","30"}, selectedVal "30" and suffix "fps" give "15 fps" with 15 and "30 fps" with 30,
     * and the second is marked. With a null suffix no value is set.
     */
    private void populateOptions(String[] vals, String selectedVal, String suffix) {

        optionItems = new ArrayList<SpinnerItem>();

        for (int i = 0; i < vals.length; i++) {
            SpinnerItem item1 = new SpinnerItem();
            item1.setId(i);
            if (vals[i].equalsIgnoreCase(selectedVal)) {
                item1.setSelected(1);
            }

            if (suffix != null) {
                item1.setItemTitle(vals[i].equals(noDelayLabel)? vals[i] : vals[i] + " " + suffix);
                item1.setValue(vals[i].equals(noDelayLabel) ? noDelayValue :Integer.parseInt(vals[i]));
            } else {
                item1.setItemTitle(vals[i]);
            }

            optionItems.add(item1);
        }
    }

    /**
     * Looks up the layout's toolbar and gives its title regularFont, which must already be loaded.
     */
    private void initToolbar() {
        settingsToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(settingsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) settingsToolbar.findViewById(R.id.tool_bar_title);
        toolbarTitle.setTypeface(regularFont);
    }

    /**
     * Finds every cell and text and registers this activity as the click listener on the cells.
     * Each value text is filled from AppPreferences in the formats that onClick later matches:
     * "WxH", "N fps", "N MB", "N seconds" or noDelayLabel.
     */
    private void initViews() {

        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        vidQualityCell = (LinearLayout) findViewById(R.id.video_quality_cell);
        vidQualityCell.setOnClickListener(this);

        audioSourceCell = (LinearLayout) findViewById(R.id.audio_source_cell);
        audioSourceCell.setOnClickListener(this);

        outputDirectoryCell = (LinearLayout) findViewById(R.id.output_directory_cell);
        outputDirectoryCell.setOnClickListener(this);

        recordingDelayCell = (LinearLayout) findViewById(R.id.recording_delay_cell);
        recordingDelayCell.setOnClickListener(this);

        bitRateCell = (LinearLayout) findViewById(R.id.bit_rate_cell);
        bitRateCell.setOnClickListener(this);

        frameRateCell = (LinearLayout) findViewById(R.id.frame_rate_cell);
        frameRateCell.setOnClickListener(this);

        fileTypeCell = (LinearLayout) findViewById(R.id.file_type_cell);

        vidQualityText = (TextView) findViewById(R.id.vid_quality_text);
        vidQualityText.setTypeface(regularFont);
        vidQualityText.setText(AppPreferences.getInstance().getVideoWidth(this) + "x" + AppPreferences.getInstance().getVideoHeight(this));

        fileTypeText = (TextView) findViewById(R.id.file_type_text);
        fileTypeText.setTypeface(regularFont);
        fileTypeText.setText(AppPreferences.getInstance().getFileType(this));

        frameRateText = (TextView) findViewById(R.id.frame_rate_text);
        frameRateText.setTypeface(regularFont);
        frameRateText.setText(AppPreferences.getInstance().getFrameRate(this) + " fps");

        bitRateText = (TextView) findViewById(R.id.bit_rate_text);
        bitRateText.setText(AppPreferences.getInstance().getBitRate(this, defaultBitRate) + " MB");
        bitRateText.setTypeface(regularFont);

        recordingDelayText = (TextView) findViewById(R.id.recording_delay_text);
        recordingDelayText.setTypeface(regularFont);
        // Shows noDelayLabel when the stored delay equals noDelayValue, otherwise the number
        // followed by " seconds".
        recordingDelayText.setText(AppPreferences.getInstance().getRecDelay(activity) == noDelayValue ? noDelayLabel : AppPreferences.getInstance().getRecDelay(this) + " seconds");

        outputDirectoryText = (TextView) findViewById(R.id.output_directory_text);
        outputDirectoryText.setTypeface(regularFont);
        outputDirectoryText.setText(AppPreferences.getInstance().getOutDirectory(this));

        audioSourceText = (TextView) findViewById(R.id.audio_source_text);
        audioSourceText.setTypeface(regularFont);
        audioSourceText.setText(AppPreferences.getInstance().getStrAudSource(this));

        fileTypeTextTitle = (TextView) findViewById(R.id.file_type_text_title);
        fileTypeTextTitle.setTypeface(boldFont);

        audioSourceTextTitle = (TextView) findViewById(R.id.audio_source_text_title);
        audioSourceTextTitle.setTypeface(boldFont);

        outputDirectoryTextTitle = (TextView) findViewById(R.id.output_directory_text_title);
        outputDirectoryTextTitle.setTypeface(boldFont);

        recordingDelayTextTitle = (TextView) findViewById(R.id.recording_delay_text_title);
        recordingDelayTextTitle.setTypeface(boldFont);

        frameRateTextTitle = (TextView) findViewById(R.id.frame_rate_text_title);
        frameRateTextTitle.setTypeface(boldFont);

        vidQualityTextTitle = (TextView) findViewById(R.id.vid_quality_text_title);
        vidQualityTextTitle.setTypeface(boldFont);

        bitRateTextTitle = (TextView) findViewById(R.id.bit_rate_text_title);
        bitRateTextTitle.setTypeface(boldFont);

        muteTextTitle = (TextView) findViewById(R.id.mute_text_title);
        muteTextTitle.setTypeface(boldFont);

        muteText = (TextView) findViewById(R.id.mute_text);
        muteText.setTypeface(regularFont);

        soundSwitch = (Switch) findViewById(R.id.sound_switch);
        // The saved state is set before the listener is attached, so this initial setting does not
        // trigger a write back to preferences.
        soundSwitch.setChecked(AppPreferences.getInstance().isSoundEnabled(this));
        soundSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {

                        // Every toggle is saved immediately; there is no separate save step.
                        AppPreferences.getInstance().setSoundEnabled(activity, isChecked);

                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation closes the screen and then asks for the interstitial. Returning true
            // consumes the event.
            case android.R.id.home:
                finish();
                showInterstitialAd();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also finishes and requests the interstitial, but the key event is still passed on
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showInterstitialAd();
        }
        return super.onKeyDown(keyCode, event);
    }
}
