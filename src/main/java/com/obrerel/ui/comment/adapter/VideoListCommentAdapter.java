/*
 * Binds each Video row of the list. Cover, title, owner, duration and size come from the download
 * cache record when one exists, and otherwise from the item cache. A row click either plays or
 * opens the video or, in selection mode, toggles a check mark. Selection lives in
 * mSelectStatusList, a list of CheckStatus flags matched to dataList by index, which
 * resetSelectStatusList must rebuild whenever the data changes length. Clicks may also send an
 * item click event that setTrackData builds from the base adapter's modelName and groupName.
 */
package com.obrerel.ui.comment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.VideoPlayChecker;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.CheckStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibVideoActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.StorageUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListCommentAdapter extends TrackPointAdapter<Video> {

    private final Activity mContext;
    /**
     * One CheckStatus per entry of dataList, matched by index; positions past its end read as
     * unchecked and cannot be toggled.
     */
    private List<CheckStatus> mSelectStatusList;

    private SourceEvtData sourceEvtData;

    /**
     * Holds the list reference passed to the constructor, so changes the caller makes to that list
     * are seen here; the empty list created in the constructor is replaced at once.
     */
    private List<Video> dataList;
    /**
     * When true, row clicks toggle selection and the check image is shown instead of the video
     * being opened.
     */
    private boolean mSelectOperation;
    /**
     * Receives getSelectCount() after every toggle made by a row click; setSelectStatusAll does
     * not call it.
     */
    private ActionCallback oprModelSelListener;

    public VideoListCommentAdapter(Activity mContext, List<Video> data, ActionCallback selectListener, boolean selectOperation) {
        super(R.layout.item_lib_myfavourite_videos_layout, data);
        this.mContext = mContext;
        mSelectStatusList = new ArrayList<>();
        this.oprModelSelListener = selectListener;
        dataList = new ArrayList<>();
        dataList = data;
        mSelectOperation = selectOperation;
        // Needs dataList assigned first, since the status list is sized from it; every row starts
        // unchecked.
        resetSelectStatusList();
    }

    @Override
    public void convert(BaseViewHolderEx holder, Video object) {
        Video track = object;
        // The base adapter gets the row view, its position and the item before the row's views are
        // filled in.
        super.convertAddShowView(holder.itemView(),holder.layoutPosition(),object);
        videosShow(holder, track);
    }

    /**
     * Sends nothing when no modelName is set, even if itemClickEvtID was given. The event ID is
     * itemClickEvtID if set, else modelName_groupName_CLICK, else modelName_CLICK; with modelName
     * "LIB" and groupName "FAV" the ID is "LIB_FAV_CLICK".
     */
    private void setTrackData(Video track) {
        if (null == track) {
            return;
        }
        if (TextUtils.isEmpty(modelName)) {
            return;
        }

        // The payload carries the item's ID, type, name and recommendation engine fields along
        // with the current network state.
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(track.getItemID());
        evtData.setItemType(track.getBeanType());
        evtData.setLocalItemName(track.getName());
        evtData.setRcmdEngine(track.getRcmdEngine());
        evtData.setRcmdEngineVersion(track.getRcmdEngineVersion());

        StringBuilder evtID = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            evtID.append(itemClickEvtID);
        } else if (!TextUtils.isEmpty(groupName)) {
            evtID.append(modelName).append("_").append(groupName).append("_").append("CLICK");
        } else {
            evtID.append(modelName).append("_").append("CLICK");
        }

        EvlEvent event = EvlEventFactory.buildItemClickEvent(evtID.toString(), evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Shows the selected or unselected check icon for the position's stored flag and tints it with
     * the matching skin colour.
     */
    private void updateImage(ImageView checkimg, int position) {
        if (getCheckdSatus(position)) {
            checkimg.setImageResource(R.drawable.icon_edit_selected);
            SkinManager.getInstance()
                    .setImageTint(checkimg, SkinAttribute.imgColor2);
        } else {
            checkimg.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance()
                    .setImageTint(checkimg, SkinAttribute.imgColor3);
        }
    }

    private void videosShow(BaseViewHolderEx holder, Item object) {

        // Captured at bind time and used later by the click listener for toggling and redrawing.
        final int position = holder.layoutPosition();
        ImageView imgCover = (ImageView) holder.getViewOrNull(R.id.iv_cover);
        final RelativeLayout rlLayout = (RelativeLayout) holder.getViewOrNull(R.id.item_layout);
        final ImageView imgSelect = (ImageView) holder.getViewOrNull(R.id.edit_select_img);
        final ImageView imgMore = (ImageView) holder.getViewOrNull(R.id.imgMore); //more buttons
        TextView tvName = (TextView) holder.getViewOrNull(R.id.tv_name);
        TextView tvOwner = (TextView) holder.getViewOrNull(R.id.tv_owner);
        final TextView tvTime = (TextView) holder.getViewOrNull(R.id.tv_time);
        final TextView tvSize = (TextView) holder.getViewOrNull(R.id.tv_size);

        final Video video = (Video) object;
        if (video == null) return;

        tvName.setText(video.getName());

        // Whether a download cache record exists decides where the row's details come from;
        // without one only cover, title and owner are shown.
        final VideoFile videoFile = DownloadCacheManager.getInstance().getVideo(video.getVideoID());
        if (videoFile != null) {
            String filePath = videoFile.getFilePath();
            long size = videoFile.getSize();
            // A recorded size of zero falls back to the size of the file on disk at filePath.
            if (size == 0) {
                size = StorageUtils.getFileSize(filePath);
            }

            // Bytes are shown as megabytes with two decimals in the app locale, e.g. 5242880 bytes
            // gives "5.00MB".
            String sizeStr =
                    String.format(FormatUtils.getLocale(mContext), "%.2f", ((float) size / (1024 * 1024)))
                            + "MB";
            tvSize.setText(sizeStr);

            if (videoFile.isLocal()) {
                ImageLoader.loadImageWithColor(imgCover, videoFile.getLocalPath(), R.drawable.blog_default_pic);
                // Duration is read as a millisecond count; "3725000" gives 3725 s, so minutes 62,
                // hour 1 and seconds 5, shown as "01:02:05".
                int minutes = Integer.parseInt(videoFile.getDuration()) / 1000 / 60;
                int hour = minutes / 60;
                int seconds = (Integer.parseInt(videoFile.getDuration()) / 1000) % 60;
                tvTime.setText(AppUtils.padTwoDigits(hour) + ":" + AppUtils.padTwoDigits(minutes % 60) + ":" + AppUtils.padTwoDigits(seconds));
                if (TextUtils.isEmpty(videoFile.getArtistName())){
                    tvOwner.setText(mContext.getString(R.string.unknown));
                }else {
                    tvOwner.setText(videoFile.getArtistName());
                }
                tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_list_other_song, 0, 0, 0);
            } else {
                // The record exists but the file isn't local: the cover comes from the media URL
                // and the duration from cached video detail, if any.
                ImageLoader.loadImageWithColor(imgCover, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.blog_default_pic);
                Video loadVideo = ItemCache.getInstance().loadVideoDetail(video.getVideoID());
                if (loadVideo != null) {
                    tvTime.setText(loadVideo.getDuration());
                }
                if (video.getArtist() != null) {
                    tvOwner.setText(video.getArtist().getName());
                } else {
                    tvOwner.setText(mContext.getString(R.string.unknown));
                }
                //Show download status
                if (videoFile.isValidDownloaded()) {
                    tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_list_downloaded_h_valid, 0, 0, 0);
                } else if (videoFile.isUnValidDownloaded()) {
                    tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_list_downloaded_h_valid_n, 0, 0, 0);
                } else if (videoFile.isPurchase()) {
                    // Purchase state reuses the chosen-check icon tinted with the skin's second
                    // image colour; the other states use fixed drawables or no icon.
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_edit_chose_p);
                    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } else {
            // With no download record, time and size are cleared so a reused holder does not keep
            // another item's values.
            ImageLoader.loadImageWithColor(imgCover, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.blog_default_pic);
            tvTime.setText(null);
            tvOwner.setText(video.getArtist() != null ? video.getArtist().getName() : mContext.getString(R.string.unknown));
            tvSize.setText(null);
            tvSize.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Hides the time view whenever no duration text is present.
        tvTime.setVisibility(TextUtils.isEmpty(tvTime.getText()) ? View.GONE : View.VISIBLE);
        rlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal mode records the click event, then plays a local file directly or runs
                // the playability check for everything else.
                if (!mSelectOperation) {
                    // The download record is tracked when there is one, otherwise the list item.
                    setTrackData(videoFile == null ? video : videoFile);
                    if (videoFile != null && videoFile.isLocal()) {
                        // Local files open in LibVideoActivity with the path, name, ID and the
                        // adapter's source event data as extras.
                        Intent intent = new Intent();
                        intent.setClass(mContext, LibVideoActivity.class);
                        intent.putExtra("videoIsDownload", false);
                        intent.putExtra("path", videoFile.getLocalPath());
                        intent.putExtra("name", videoFile.getName());
                        intent.putExtra("videoID", videoFile.getVideoID());
                        intent.putExtra("playevtdata", sourceEvtData);
                        mContext.startActivity(intent);
                    } else {
                        int checkVideoPlay = VideoPlayChecker.checkVideoPlayable(video, 1);
                        if (checkVideoPlay == -4) {
                            LoginDialogHelper.showLoginDialog(mContext);
                        } else if (checkVideoPlay == -3) {
                            LoginDialogHelper.showLoginDialog(mContext);
                        } else if (checkVideoPlay == -2) {
                            NavigationUtils.openSubscriptionPage(mContext, 7, 1);
                        } else if (checkVideoPlay == -1) {
                            if(UserManager.getInstance().isLoggedIn()) {
                                ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                            }else{
                                LoginDialogHelper.showLoginDialog(mContext);
                            }
                        } else {
                            NavigationUtils.openVideoDetailFromLocal(mContext, video.getVideoSource(),
                                    video.getVideoID(), true, sourceEvtData);
                        }
                    }
                } else {
                    // Selection mode flips the stored flag, redraws this row's check icon directly
                    // and reports the new total checked count.
                    toggleSatus(position);
                    updateImage(imgSelect, position);
                    oprModelSelListener.onAction(getSelectCount());
                }
            }
        });

        //Hide more buttons
        imgMore.setVisibility(View.GONE);
        // The check image is shown, and refreshed from the stored flag, only in selection mode.
        if (mSelectOperation) {
            imgSelect.setVisibility(View.VISIBLE);
            updateImage(imgSelect, position);
        } else {
            imgSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Counts checked entries in this adapter's list.
     */
    public int getSelectCount() {
        int count = 0;
        for (CheckStatus temp : mSelectStatusList) {
            if (temp.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false for positions beyond either list, so a status list shorter than the data reads
     * those rows as unchecked.
     */
    public boolean getCheckdSatus(int position) {
        if (position >= dataList.size() || position >= mSelectStatusList.size()) {
            return false;
        }
        return mSelectStatusList.get(position).isChecked;
    }

    /**
     * Sets every flag and rebinds all rows through notifyDataSetChanged so their check icons
     * update; the selection listener is not notified.
     */
    public void setSelectStatusAll(boolean isSelectAll) {
        for (CheckStatus checkStatus : mSelectStatusList) {
            checkStatus.isChecked = isSelectAll;
        }
        this.notifyDataSetChanged();
    }

    public void toggleSatus(int position) {
        // Out-of-range positions are ignored, leaving the count unchanged.
        if (position >= dataList.size() || position >= mSelectStatusList.size()) return;
        mSelectStatusList.get(position).isChecked = !mSelectStatusList.get(position).isChecked;
    }

    /**
     * Walks from the last index down, so results come in reverse list order: with rows 0 and 2
     * checked it returns [row 2, row 0].
     */
    public List<Video> getSelectDatas() {
        List<Video> selects = new ArrayList<>();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (getCheckdSatus(i)) {
                selects.add(dataList.get(i));
            }
        }
        return selects;
    }

    /**
     * Drops all checks and creates one unchecked flag per current data item; with a null list the
     * old flags are left as they are.
     */
    public void resetSelectStatusList() {
        if (this.dataList == null) return;
        int size = this.dataList.size();
        mSelectStatusList.clear();
        for (int i = 0; i < size; i++) {
            mSelectStatusList.add(new CheckStatus());
        }
    }

    /**
     * Passed as the "playevtdata" extra, or to the video detail page, when a row is opened.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * When set, used as the click event ID in place of the one composed from modelName and
     * groupName.
     */
    private String itemClickEvtID;

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    /**
     * Replaces the constructor's listener that receives the checked count after each row toggle.
     */
    public void setOprModelSelListener(ActionCallback oprModelSelListener) {
        this.oprModelSelListener = oprModelSelListener;
    }

}
