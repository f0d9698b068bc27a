/*
 * Lists saved videos in two ViewPager tabs, recorded and edited, each backed by a
 * BaseVideoListFragment held in a field. A toolbar menu holder opens a popup whose items search
 * the publisher's store page, open the store listing, share the app or ask to delete all.
 * currentPosition records the position most recently reported to the pager listener and decides
 * which fragment a confirmed delete-all is sent to. A successful result for request code 9 that
 * carries a VideoItem reloads the edited tab.
 */
package com.dravelor.screencapture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.dravelor.screencapture.adapter.TabPagerAdapter;
import com.dravelor.screencapture.dialog.BaseVideoListFragment;
import com.dravelor.screencapture.dialog.EditedVideosFragment;
import com.dravelor.screencapture.dialog.RecordedVideosFragment;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.util.AppUtils;
import com.dravelor.screencapture.util.AppPreferences;

public class VideoListActivity extends BaseRecordingActivity implements View.OnClickListener {

    private String TAG = "RecordedListActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private int currentPosition;
    private BaseVideoListFragment recordedFragment;
    private BaseVideoListFragment editedFragment;
    private LinearLayout menuHolder;
    /**
     * recordedTab and editedTab are the page indexes of the two fragments and match the order in
     * which setupPager adds them.
     */
    private int recordedTab = 0;
    private int editedTab = 1;
    /**
     * This is the key under which a returned Intent carries the VideoItem that onActivityResult
     * reads.
     */
    public static String EXTRA_DTO = "dto";
    private TextView toolbarTitle;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorded_list_activity);
        activity = this;

        loadFonts();

        initToolbar();

        initViews();

        loadInterstitialAd();

        loadBannerAd(AdSize.SMART_BANNER, true);
    }

    /**
     * Handles popup choices. It always returns true, even for ids it does not match.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.more_apps:
                // Builds a market: search URI from the publisher name stored in AppPreferences.
                String url = "market://search?q=pub:" + AppPreferences.getInstance().getPublisherName(activity);
                AppUtils.openUrl(activity, url);
                break;
            case R.id.rate_apps:
                AppUtils.openPlayStoreListing(activity);
                break;
            case R.id.share_apps:
                AppUtils.shareApp(activity);
                break;
            case R.id.option_menu_delete_all:
                confirmDeleteAll();
                break;
        }
        return true;
    }

    private void initViews() {

        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter must be set before setupWithViewPager, which builds the tabs from it. The
        // custom tab views can only be applied after those tabs exist.
        setupPager();

        tabLayout.setupWithViewPager(viewPager);

        setupTabs();

    }

    private void setupPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Tabs are added in the order 0 = recorded and 1 = edited, which recordedTab and editedTab
        // depend on.
        recordedFragment = new RecordedVideosFragment();
        pagerAdapter.addTab(recordedFragment, "RECORDED VIDEO", regularFont);

        editedFragment = new EditedVideosFragment();
        pagerAdapter.addTab(editedFragment, "EDITED VIDEO", regularFont);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition starts at 0, so until a position is reported here a delete-all
                // goes to the recorded tab.
                currentPosition = position;
                AppUtils.trackEvent(TAG, "position:" + position);
            }
        });
    }

    /**
     * Replaces each tab's default view with the adapter's view for that index.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(this, i));
        }
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(regularFont);

        // Tapping the menu holder in the toolbar opens the popup through onClick.
        menuHolder = (LinearLayout) toolbar.findViewById(R.id.menu_holder);
        menuHolder.setOnClickListener(this);

    }

    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to delete all?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any position other than recordedTab is treated as the edited tab.
                if (currentPosition == recordedTab) {
                    recordedFragment.processQueue();
                } else {
                    editedFragment.processQueue();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The message and buttons are looked up only after show(), once the dialog's views exist,
        // so that their font can be set.
        Dialog dialog = builder.create();
        dialog.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Button yesButton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button noButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        message.setTypeface(regularFont);
        yesButton.setTypeface(regularFont);
        noButton.setTypeface(regularFont);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_holder:
                showPopupMenu(menuHolder, activity);
                break;
        }
    }

    /**
     * Inflates menu_delete_all and applies regularFont to every item and to each item of a
     * non-empty submenu. The listener lambda then forwards chosen items to onMenuItemSelected.
     */
    public void showPopupMenu(View destination, Activity ctx) {
        PopupMenu popup = new PopupMenu(ctx, destination);
        popup.getMenuInflater().inflate(R.menu.menu_delete_all, popup.getMenu());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    AppUtils.applyTypefaceToMenuItem(subMenu.getItem(j), regularFont);
                }
            }
            AppUtils.applyTypefaceToMenuItem(item, regularFont);
        }
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                showInterstitialAd();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.trackEvent("onActivityResult", "onActivityResult1");

        // Only request code 9 with RESULT_OK and a VideoItem under EXTRA_DTO triggers a reload.
        // The item's contents are not used; the edited list is reloaded from its own directory.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            VideoItem dto = (VideoItem) data.getSerializableExtra(EXTRA_DTO);
            if (dto != null) {
                editedFragment.loadVideos(editedFragment.videoDirectory);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes and requests the interstitial, and the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showInterstitialAd();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public wrapper that shows the interstitial and logs the call.
     */
    public void showFullAd() {
        showInterstitialAd();
        AppUtils.trackEvent(TAG, "showFullAdd called...");
    }

}
