/*
 * Binds the activity's video list to a RecyclerView with two row kinds: recording rows and a
 * single See All row, chosen per item from its stored view type. In limited mode rows have no
 * menu, the thumbnail opens the player, and a row tap reports action 7 to the ItemActionListener.
 * In full mode a popup menu offers edit, share and delete, and a row tap opens the player. Menu
 * deletion and removeVideo edit the shared list in place and report action codes back through the
 * callback, and menu deletion also toggles the empty view and the footer.
 */
package com.dravelor.screencapture.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.dravelor.screencapture.BaseRecordingActivity;
import com.dravelor.screencapture.EditVideoActivity;
import com.dravelor.screencapture.R;
import com.dravelor.screencapture.VideoPlayerActivity;
import com.dravelor.screencapture.callback.ItemActionListener;
import com.dravelor.screencapture.model.VideoItem;
import com.dravelor.screencapture.util.AppUtils;
import com.dravelor.screencapture.util.DateUtils;

import java.util.ArrayList;

/**
 * Renders two row types chosen by VideoItem view type: 0 is a recording row and 1 is the
 * "See All" row. The list is shared with the owning activity, not copied.
 */
public class RecordedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "RecordedListRecyclerAdapter";
    /**
     * The initial empty list is replaced in the constructor by the caller's list, which is then
     * edited in place.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * Reused buffer for resolving the theme attribute once, at construction.
     */
    private final TypedValue typedValue = new TypedValue();
    private int selectableBackground;

    private Activity activity;
    private TextView emptyView;
    private LinearLayout footerLayout;
    private Typeface regularFont, boldFont;
    /**
     * True for the limited list. It caps the row count, hides the per-row menu and sends row taps
     * to the callback.
     */
    private boolean limitToSeeAll;
    private ItemActionListener callback;
    /**
     * Chooses the edit-and-share menu over the share-only one.
     */
    private boolean canEdit;

    public RecordedListAdapter(Activity activity, ArrayList<VideoItem> videos, TextView emptyView,
                               LinearLayout footerLayout, boolean limitToSeeAll,
                               ItemActionListener callback, Typeface regular, Typeface bold,
                               boolean canEdit) {
        // Resolved once, so every inflated row gets the theme's touch-feedback background without
        // repeating the lookup.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        selectableBackground = typedValue.resourceId;

        this.videos = videos;
        this.activity = activity;
        this.emptyView = emptyView;
        this.limitToSeeAll = limitToSeeAll;
        this.callback = callback;
        this.footerLayout = footerLayout;
        this.regularFont = regular;
        this.boldFont = bold;
        this.canEdit = canEdit;
    }

    /**
     * The same path is requested twice. The first request serves as the thumbnail of the second,
     * so Glide shows it while the main request loads.
     */
    private void loadThumbnail(Context activity, String path, ImageView thumbnailView) {
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(activity).load(path);
        Glide.with(activity).load(path).thumbnail(thumbnailRequest).into(thumbnailView);
    }

    /**
     * canEdit picks the menu resource, and every item and submenu item gets the regular font. item
     * and position are the ones captured when the row was bound.
     */
    private void showItemMenu(View anchorView, Activity activity, VideoItem item, int position, boolean canEdit) {
        final PopupMenu menu = new PopupMenu(activity, anchorView);
        if (canEdit) {
            menu.getMenuInflater().inflate(R.menu.menu_option_edit_share, menu.getMenu());
        } else {
            menu.getMenuInflater().inflate(R.menu.menu_option_share, menu.getMenu());
        }
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem menuItem = menu.getMenu().getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    AppUtils.applyTypefaceToMenuItem(subMenuItem, regularFont);
                }
            }
            AppUtils.applyTypefaceToMenuItem(menuItem, regularFont);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clicked) {
                // Unknown ids fall through and still return true, so the click counts as handled.
                switch (clicked.getItemId()) {
                    case R.id.option_menu_edit:
                        EditVideoActivity.start(activity, item);
                        break;
                    case R.id.option_menu_share:
                        AppUtils.shareVideo(activity, item.getPath());
                        break;
                    case R.id.option_menu_delete:
                        // When the file cannot be deleted, the list and the views stay unchanged.
                        if (AppUtils.deletePath(item.getPath())) {
                            // Position 0 sends code 8 with the item. Any other position sends code
                            // 12 with the last index, taken before the removal. Example: with five
                            // entries, deleting at position 2 sends 12 with 4.
                            if (position == 0 && callback != null) {
                                callback.onItemAction(8, item);
                            } else if (callback != null) {
                                callback.onItemAction(12, videos.size() - 1);
                            }
                            // The list is shared with the activity, so this removal shows there
                            // too.
                            videos.remove(position);
                            // If the list is empty after the removal, the empty view is shown and
                            // the footer hidden; otherwise the reverse.
                            if (videos.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                if (footerLayout != null) footerLayout.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                if (footerLayout != null) footerLayout.setVisibility(View.VISIBLE);
                            }
                            // A full refresh rebinds every row, so later menu clicks carry the new
                            // positions.
                            notifyDataSetChanged();
                        }
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on the VideoItem. onCreateViewHolder inflates only types 0 and 1.
        return videos.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppUtils.trackEvent(logTag, viewType + " viewType");

        RecyclerView.ViewHolder rowItem = null;
        View view;
        switch (viewType) {
            case 0:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
                view.setBackgroundResource(selectableBackground);
                rowItem = new VideoViewHolder(view);
                break;
            case 1:
                AppUtils.trackEvent(logTag, viewType + " VIEW_TYPE_SEE_ALL");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.see_all_layout, parent, false);
                view.setBackgroundResource(selectableBackground);
                rowItem = new SeeAllViewHolder(view);
                break;
        }

        return rowItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoItem item = videos.get(position);
        switch (item.getViewType()) {
            case 0:
                VideoViewHolder rowRecording = (VideoViewHolder) holder;

                loadThumbnail(activity, "file://" + item.getPath(), rowRecording.thumbnail);

                // A zero duration, zero size, null resolution or empty date hides its view. Each
                // visible branch sets VISIBLE again, because a recycled holder may still carry
                // GONE from an earlier row.
                if (item.getDuration() == 0) {
                    rowRecording.durationText.setVisibility(View.GONE);
                } else {
                    rowRecording.durationText.setTypeface(regularFont);
                    rowRecording.durationText.setVisibility(View.VISIBLE);
                    rowRecording.durationText.setText(AppUtils.formatDuration(item.getDuration()));
                }

                if (item.getSize() == 0) {
                    rowRecording.sizeText.setVisibility(View.GONE);
                } else {
                    rowRecording.sizeText.setVisibility(View.VISIBLE);
                    rowRecording.sizeText.setTypeface(regularFont);
                    rowRecording.sizeText.setText(AppUtils.formatFileSize(item.getSize()));
                }

                if (item.getResolution() == null) {
                    rowRecording.resolutionText.setVisibility(View.GONE);
                } else {
                    rowRecording.resolutionText.setTypeface(regularFont);
                    rowRecording.resolutionText.setVisibility(View.VISIBLE);
                    rowRecording.resolutionText.setText(item.getResolution());
                }

                // The date is formatted up to three times with the same pattern. A null or empty
                // result hides the date view.
                if (DateUtils.formatDate(item.getLastModified(), "dd MMM yyyy 'at' hh:mm a") != null && DateUtils.formatDate(item.getLastModified(), "dd MMM yyyy 'at' hh:mm a").length() != 0) {
                    rowRecording.dateText.setTypeface(regularFont);
                    rowRecording.dateText.setVisibility(View.VISIBLE);
                    rowRecording.dateText.setText(DateUtils.formatDate(item.getLastModified(), "dd MMM yyyy 'at' hh:mm a"));
                } else {
                    rowRecording.dateText.setVisibility(View.GONE);
                }

                rowRecording.nameText.setTypeface(regularFont);
                rowRecording.nameText.setText(item.getName().toString().trim());

                // Limited mode shows no menu. The thumbnail opens the player, while the rest of
                // the row reports code 7 with the item.
                if (limitToSeeAll) {
                    rowRecording.settingsButton.setVisibility(View.GONE);
                    rowRecording.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VideoPlayerActivity.class);
                            // VIDEO_LINK carries the file path to the player.
                            intent.putExtra("VIDEO_LINK", item.getPath());
                            activity.startActivity(intent);
                        }
                    });
                    rowRecording.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null)
                                callback.onItemAction(7, item);
                        }
                    });
                } else {
                    // In full mode the settings button opens the popup menu and the whole row
                    // opens the player.
                    rowRecording.settingsButton.setVisibility(View.VISIBLE);
                    rowRecording.settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position from this bind, which changes only when the row
                            // is rebound.
                            showItemMenu(rowRecording.settingsButton, activity, item, position, canEdit);
                        }
                    });
                    rowRecording.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VideoPlayerActivity.class);
                            intent.putExtra("VIDEO_LINK", item.getPath());
                            activity.startActivity(intent);
                        }
                    });
                }

                break;

            case 1:
                AppUtils.trackEvent(logTag, "onbindview " + "VIEW_TYPE_SEE_ALL");

                SeeAllViewHolder rowSeeAll = (SeeAllViewHolder) holder;
                // The list includes the See All entry itself, so one is subtracted to count the
                // videos. With five videos the list holds six, giving "(5 items)". With one video
                // it gives "(1 item)".
                int listSize = videos.size() - 1;
                String itemWord = "";

                // Both 0 and 1 take the singular word.
                if (listSize < 2) {
                    itemWord = " item";
                } else {
                    itemWord = " items";
                }
                rowSeeAll.infoText.setText(activity.getString(R.string.see_all) + " (" + listSize + itemWord + ")");

                rowSeeAll.infoText.setTypeface(boldFont);
                rowSeeAll.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the same code 7 as a limited-mode row tap, with the synthetic
                        // item.
                        if (callback != null)
                            callback.onItemAction(7, item);
                    }
                });

                break;

        }
    }

    /**
     * Paths are matched case-insensitively, and only the first match is removed before the view
     * is refreshed. Action 11 is sent whether or not a match was found.
     */
    public void removeVideo(VideoItem item) {
        for (int i = 0; i < videos.size(); i++) {
            String itemPath = videos.get(i).getPath();
            if (itemPath.equalsIgnoreCase(item.getPath())) {
                videos.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
        if (callback != null)
            callback.onItemAction(11, item);
    }

    @Override
    public int getItemCount() {
        // Limited mode shows at most seeAllLimit rows. With seeAllLimit 2 and six entries (five
        // videos plus See All at index 1) the count is 2, and one video plus See All also gives 2.
        // Full mode shows every entry.
        if (limitToSeeAll) {
            return videos.size() > BaseRecordingActivity.seeAllLimit ? BaseRecordingActivity.seeAllLimit : videos.size();
        } else {
            return videos.size();
        }
    }

    /**
     * Only swaps the reference, so the caller must notify afterwards.
     */
    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    /**
     * Looks up the row's child views once per inflated view, so binding does not search again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        private TextView nameText;
        private TextView dateText;
        private ImageView thumbnail;
        private TextView durationText, sizeText, resolutionText;
        private LinearLayout settingsButton;

        public VideoViewHolder(View view) {
            super(view);

            this.rootView = view;
            this.nameText = (TextView) rootView.findViewById(R.id.tv_video_name);
            this.thumbnail = (ImageView) rootView.findViewById(R.id.iv_video_thumbnail);
            this.dateText = (TextView) rootView.findViewById(R.id.tv_video_date);
            this.settingsButton = (LinearLayout) rootView.findViewById(R.id.item_settings);
            this.sizeText = (TextView) rootView.findViewById(R.id.file_size);
            this.durationText = (TextView) rootView.findViewById(R.id.file_duration);
            this.resolutionText = (TextView) rootView.findViewById(R.id.file_width_height);
        }
    }

    /**
     * Holds the See All row's views. Its text and click handling are set in onBindViewHolder.
     */
    public static class SeeAllViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        private LinearLayout seeAllButton;
        private TextView infoText;

        public SeeAllViewHolder(View view) {
            super(view);

            this.rootView = view;
            this.seeAllButton = (LinearLayout) rootView.findViewById(R.id.see_all);
            this.infoText = (TextView) rootView.findViewById(R.id.info_text);
        }
    }

    /**
     * Drops the last element and refreshes, but only when more than one entry remains. It does not
     * check view types, so it removes the See All row only when that row is last, as it is when
     * the list has a single video.
     */
    public void removeSeeAllItem() {
        if (videos != null && videos.size() > 1) {
            videos.remove(videos.size() - 1);
            notifyDataSetChanged();
        }
    }
}
