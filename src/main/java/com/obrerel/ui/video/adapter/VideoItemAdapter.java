package com.obrerel.ui.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Artist;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetail;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.VideoHelper;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

import java.util.List;

public class VideoItemAdapter extends TrackPointAdapter<Video> implements LoadMoreModule {

    private Context context;
    private BaseActivity activity;
    private VideoItemListener onListListener;
    private SourceEvtData sourceEvtData;

    /**
     * The context is cast to BaseActivity, so it must be one or construction throws
     * ClassCastException; createShareManagerDelayed runs once per adapter.
     */
    public VideoItemAdapter(Context context, List<Video> videos) {
        super(R.layout.item_video, videos);
        this.context = context;
        activity = (BaseActivity) context;
        activity.createShareManagerDelayed();
    }

    /**
     * Sets up the player with the icon and source URLs built from the video's ids, its duration
     * and the current sourceEvtData, then replaces the start button handler. YouTube-sourced
     * videos are never played inline; their clicks go to onListListener, which setOnListListener
     * must have supplied. Other videos play only when checkPlayable passes, by forwarding the
     * click to the player's own handler.
     */
    private void initVideoPlayer(Video video, BaseViewHolderEx holder) {
        BPJZVideoPlayer mPlayer = (BPJZVideoPlayer) holder.getViewOrNull(R.id.video_player);
        VideoHelper.setupPlayer(context, ItemCache.getInstance().buildMediaUrl(video.getIconID()),
                VideoFile.newVideoFile(video), ItemCache.getInstance().buildMediaUrl(video.getSourceID()), mPlayer, "",
                0, video.getDuration(), sourceEvtData);
        mPlayer.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("YOUTUBE".equals(video.getVideoSource())) {
                    onListListener.onItemClicked(holder, video, holder.layoutPosition());
                } else {
                    if (VideoHelper.checkPlayable(activity, video, false, true)) {
                        mPlayer.onClick(mPlayer.startButton);
                    }
                }
            }
        });
        // Poster taps follow the same rule as the start button, so both ways into playback keep
        // the YouTube and playability checks.
        mPlayer.posterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("YOUTUBE".equals(video.getVideoSource())) {
                    onListListener.onItemClicked(holder, video, holder.layoutPosition());
                } else {
                    if (VideoHelper.checkPlayable(activity, video, false, true)) {
                        mPlayer.onClick(mPlayer.posterImageView);
                    }
                }
            }
        });
    }

    /**
     * Shared by all rows; convert reassigns it from the current holder before initView makes it
     * visible.
     */
    private FrameLayout videoContainer;

    private RelativeLayout video_info;

    /**
     * The artist name falls back to the unknown string when the artist is null or has an empty
     * name.
     */
    private void initView(BaseViewHolderEx holder, Video video) {
        videoContainer.setVisibility(View.VISIBLE);
        video_info.setVisibility(View.VISIBLE);
        //title
        singerLayout = holder.getViewOrNull(R.id.singer_layout);
        singer = holder.getViewOrNull(R.id.singer);
        singerIcon = holder.getViewOrNull(R.id.singer_icon);
        name = holder.getViewOrNull(R.id.name);

        TextView favoriteNum = holder.getViewOrNull(R.id.favorite_num);
        favouriteLayout = holder.getViewOrNull(R.id.favorite_layout);
        ImageButton favoriteButton = holder.getViewOrNull(R.id.favorite);

        Artist artist = video.getArtist();
        if (artist == null) {
            singer.setText(context.getString(R.string.unknown));
        } else {
            if (TextUtils.isEmpty(artist.getName())) {
                singer.setText(context.getString(R.string.unknown));
            } else {
                singer.setText(artist.getName());
            }
        }

        String url = "";
        int res;
        // A missing artist gives an empty sex, so it gets the man icon like any unrecognised
        // value; only "F" and "G" select the woman and group icons.
        String sex = artist == null ? "" : artist.getSex();
        if (TextUtils.isEmpty(sex)) {
            res = R.drawable.icon_siger_man_b;
        } else {
            if ("F".equals(sex)) {
                res = R.drawable.icon_siger_woman_b;
            } else if ("G".equals(sex)) {
                res = R.drawable.icon_siger_group_bg;
            } else {
                res = R.drawable.icon_siger_man_b;
            }
        }


        // Without an artist the empty url itself goes to buildImageUrl; with one, the id chosen by
        // getSmIconIdOrLowIconId for the given suffix is used.
        url = ItemCache.getInstance().buildImageUrl(artist != null ? artist.getSmIconIdOrLowIconId("_80_80.") : url);

        ImageLoader.loadImageWithResource(singerIcon, url, res, SkinAttribute.imgColor10);

        name.setText(video.getName());

        setFavorateCounts(favoriteNum, video.getCollectCount());

        // The filled icon shows only when the user is logged in and the favorite cache marks this
        // video id as a VIDEO favorite. Every other case gets the empty icon tinted with
        // imgColor3. The count set again inside these branches is the same video.getCollectCount()
        // already written above, so the shown count is the list item's own count whatever the
        // branch.
        if (UserManager.getInstance().isLoggedIn()) {
            VideoDetail videoDetail = ItemCache.getInstance().loadVideoDetail(video.getVideoID());
            if (UserManager.getInstance().getFavoriteCache().isFavorite(video.getVideoID(), "VIDEO")) {
                favoriteButton.setImageResource(R.drawable.for_you_btn_favorite_p);
                if (videoDetail != null) {
                    setFavorateCounts(favoriteNum, video.getCollectCount());
                }
            } else {

                Drawable drawable = activity.getResources().getDrawable(R.drawable.for_you_btn_favorite_n);
                drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                favoriteButton.setImageDrawable(drawable);
                if (videoDetail != null) {
                    setFavorateCounts(favoriteNum, video.getCollectCount());
                }
            }
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.for_you_btn_favorite_n);
            drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
            favoriteButton.setImageDrawable(drawable);
        }
    }


    /**
     * Does nothing when the layout has no favorite_num view, so callers can pass the result of
     * getViewOrNull directly.
     */
    private void setFavorateCounts(TextView textView, int count) {
        if (textView != null) {
            textView.setText(FormatUtils.formatCount(count));
        }
    }

    private RelativeLayout favouriteLayout;
    private TextView singer, name;
    private ImageView singerIcon;
    private RelativeLayout singerLayout;

    /**
     * Reads favouriteLayout, so initView must already have set it from this holder.
     */
    private void setOnClickListener(Video video, BaseViewHolder holder) {

        // The lambda captures this row's video and holder, so binding another row later does not
        // change what this tap toggles.
        favouriteLayout.setOnClickListener(v -> addFavorite(video, holder));

    }

    /**
     * A logged-out user gets the login dialog with source 2 and nothing else changes. Otherwise
     * the cached detail is toggled in the favorite cache, or a detail built from the video when
     * none is cached. The icon and toast change only when toggleItem reports success. A null
     * favorite cache ends the call without any change.
     */
    public void addFavorite(Video video, BaseViewHolder holder) {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource((Activity) context, 2);
            return;
        }

        Video videoDetail = ItemCache.getInstance().loadVideoDetail(video.getVideoID());
        if (videoDetail == null) {
            videoDetail = video.newVideoDetial();
        }
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache == null) {
            return;
        }
        ImageButton favoriteButton = holder.getViewOrNull(R.id.favorite);
        // The current state picks the message and icon, and toggleItem flips that state, so this
        // check has to come before the toggle.
        if (favoriteCache.isFavorite(video.getVideoID(), "VIDEO")) {

            if (favoriteCache.toggleItem(videoDetail)) {
                ToastUtils.showFavouriteToast(R.string.remove_from_my_favourites, false);
                Drawable drawable = context.getResources().getDrawable(R.drawable.for_you_btn_favorite_n);
                drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                favoriteButton.setImageDrawable(drawable);
            }
        } else {
            if (favoriteCache.toggleItem(videoDetail)) {
                ToastUtils.showFavouriteToast(R.string.add_to_my_favourites, true);
                favoriteButton.setImageResource(R.drawable.for_you_btn_favorite_p);
            }
        }

        TextView favorite_num = holder.getViewOrNull(R.id.favorite_num);
        // Unlike initView, the count here comes from the detail object rather than the list's
        // video.
        setFavorateCounts(favorite_num, videoDetail.getCollectCount());

        // The refresh broadcast goes out whether or not toggleItem succeeded.
        context.sendBroadcast(new Intent("mymusic.broadcast.filter.refresh_favorate"));
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);

    }

    public void setOnListListener(VideoItemListener onListListener) {
        this.onListListener = onListListener;
    }

    /**
     * Passed into every player setup and read for the keyword in setTrackData, so set it before
     * rows are bound.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Tracking runs only when the inherited modelName is non-empty and does not contain MORE_TAB.
     * The event name is modelName, then "_" plus groupName if that is non-empty, then "_CLICK".
     * For example, "HOME" with group "HOT" gives "HOME_HOT_CLICK", and "HOME_CLICK" when the group
     * is empty. The event is bound to the view under the video's item id.
     */
    public void setTrackData(View view, Video video) {
        if (!TextUtils.isEmpty(modelName) && !modelName.contains("MORE_TAB")) {
            EvtData evtData = new EvtData();
            evtData.setItemID(video.getItemID());
            evtData.setItemType(video.getBeanType());
            evtData.setKeyword(sourceEvtData.getKeyword());
            evtData.setColGrpID(groupId);
            evtData.setRcmdEngine(video.getRcmdEngine());
            evtData.setRcmdEngineVersion(video.getRcmdEngineVersion());
            StringBuffer model = new StringBuffer(modelName);
            if (!TextUtils.isEmpty(groupName)) {
                model.append("_").append(groupName);
            }
            EvlEvent mEvlEvent = EvlEventFactory.buildItemClickEvent(model.append("_").append("CLICK").toString(), evtData);
            EvlTracker.getInstance().bindClickEventWithKey(view, video.getItemID(), mEvlEvent);
        }
    }

    /**
     * Receives taps on a row's info area, and on the player buttons of YouTube videos.
     */
    public interface VideoItemListener {
        void onItemClicked(BaseViewHolderEx holder, Video video, int position);
    }

    /**
     * Clears the artist icon request and bitmap and the player thumbnail, so a reused row does not
     * show the previous video's images.
     */
    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        ImageView imageView = (ImageView) holder.getViewOrNull(R.id.singer_icon);
        BPJZVideoPlayer jzVideoPlayer = (BPJZVideoPlayer) holder.getViewOrNull(R.id.video_player);
        if (imageView != null) {
            ImageLoader.clearImage(imageView);
            imageView.setImageBitmap(null);
        }

        if (jzVideoPlayer != null) {
            jzVideoPlayer.clearThumbImage();
        }
    }

    @Override
    public void convert(BaseViewHolderEx holder, Video video) {
        // The view fields below are reassigned from this holder before initView and
        // setOnClickListener use them.
        super.convertAddShowView(holder.itemView(),holder.layoutPosition(),video,50);
        FrameLayout fl_placeholder = holder.getViewOrNull(R.id.fl_placeholder);
        videoContainer = holder.getViewOrNull(R.id.video_container);
        video_info = holder.getViewOrNull(R.id.video_info);
        if (fl_placeholder != null) {
            fl_placeholder.setVisibility(View.GONE);
        }
        initView(holder, video);

        initVideoPlayer(video, holder);

        setOnClickListener(video, holder);

        if (onListListener != null) {
            // Only set if a listener exists at bind time; rows bound before setOnListListener get
            // no info-area click until they are bound again.
            holder.getViewOrNull(R.id.video_info).setOnClickListener(v -> {
                onListListener.onItemClicked(holder, video, holder.layoutPosition());
            });
        }
        // Alpha is reset to 1 in the else branch because a recycled row would otherwise keep the
        // 0.3 from an earlier item.
        if ("F".equals(video.getHasCopyright())){
            favouriteLayout.setAlpha(0.3f);
        }else{
            favouriteLayout.setAlpha(1f);
        }

        // Click tracking is bound to the info area, the same view that carries the row tap.
        setTrackData(holder.getViewOrNull(R.id.video_info), video);
    }

}
