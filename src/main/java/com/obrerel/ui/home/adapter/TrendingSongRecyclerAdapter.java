/*
 * Binds song rows for a RecyclerView list in one of three item layouts: trending charts, search
 * recommendations or the home "new songs" row. The layout resource id passed to the constructor
 * picks which sub-views get filled. Each bind swaps in the downloaded copy of the song when the
 * download cache has one, checks whether it is the player's selected track, then styles the title
 * and artist and the layout-specific views. The adapter is the single click listener and
 * dispatches on the clicked view's tag: a Video opens video detail, a MusicFile opens the
 * operations dialog, and a position either toggles the favourite or starts playback. A
 * download-status observer registered at construction and on each setList rebinds the list when a
 * shown song's download changes, and clearTrackPointAllViewsData removes it.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;
import trending.TrendingTracker;
import ui.font.NunitoFonts;

import java.util.Collection;
import java.util.List;

public class TrendingSongRecyclerAdapter extends TrackPointAdapter<MusicFile> implements View.OnClickListener {

    /**
     * Item layout resource; convert compares it with three layout ids to choose the extra views,
     * and any other layout gets only the title and artist binding.
     */
    private final int layoutId;
    /**
     * Starts empty; passed to DownloadView.setDownloadStatus for every row and returned by
     * getColId.
     */
    private String colId = "";

    /**
     * Values for layoutType; of these, converMore checks only for 1, showing the more button in
     * that mode.
     */
    public static final int LAYOUT_WHAT_NEW_ENTER = 0;
    public static final int LAYOUT_WHAT_NEW_DETAIL = 1;
    public static final int LAYOUT_SEARCH_RECOMMEND = 2;
    public static final int LAYOUT_SEARCH_RESULT = 3;
    public static final int LAYOUT_ALBUM_DETAIL = 4;
    public static final int LAYOUT_PLAYLIST_DETAIL = 5;
    public static final int LAYOUT_ARTIST_DETAIL = 6;

    int layoutType;
    /**
     * When set, a row click plays from this list at basePos plus the row position instead of from
     * the adapter's own data.
     */
    List<MusicFile> groupList;
    private Col col;
    private SourceEvtData sourceEvtData;
    private TrendingHomeBean homeItem;
    private String tag;

    private String intentFlag;
    private String defaultValue;
    /**
     * Offset added to the row position both for the displayed rank and for the index into
     * groupList; with basePos 10, row 0 shows rank 11 and plays groupList index 10.
     */
    private int basePos;
    /**
     * Created lazily on the first registration and kept afterwards, so later registrations reuse
     * the same instance.
     */
    Observer<DownloadStatus> downloadObserver;

    /**
     * Registers the download observer right away, so the owner must later call
     * clearTrackPointAllViewsData or unregisterObserver to detach it.
     */
    public TrendingSongRecyclerAdapter(Context context, List<MusicFile> list, int layoutId) {
        super(layoutId, list);
        this.layoutId = layoutId;
        // Text for rows with no artist name, resolved once here instead of on every bind.
        this.defaultValue = context.getResources().getString(R.string.unknown);
        registerObserver();
    }

    @Override
    public void convert(BaseViewHolderEx holder, MusicFile item) {
        // Hands the row to the track-point base class before any view is bound.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
        holder.itemView().setOnClickListener(this);
        // The row's tag is its layout position as an Integer; onClick parses it back with
        // Integer.parseInt(tag.toString()).
        holder.itemView().setTag(holder.layoutPosition());
        // Any exception while binding is swallowed, so a view missing from the layout leaves the
        // row only partly bound instead of failing the list.
        try {
            // Prefers the downloaded copy of the song so that later steps read its local fields;
            // only the local variable changes, not the adapter's list.
            MusicFile file = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
            if (file != null) {
                item = file;
            }
            // Computed once and passed to every helper so that all views of the row agree on
            // whether it is the playing song.
            boolean isCurrent = isCurrentPlayItem(item);
            convertBaseView(holder, item, isCurrent);

            if (layoutId == R.layout.trending_charts_song_item) {
                converIndexView(holder,item);
                converRankingLiftView(holder, item);
                converFavouriteIconView(holder,item,isCurrent);
                converCoverIconView(holder,item);
                converTagView(holder, item);
                converDownloadView(holder,item);
                converMore(holder,item);
                // On the playing row the ranking group is hidden and converFavouriteIconView shows
                // the favourite icon in its place.
                Group groupRanking= (Group) holder.getViewOrNull(R.id.group_Ranking);
                if (isCurrent){
                    groupRanking.setVisibility(View.GONE);
                }else {
                    groupRanking.setVisibility(View.VISIBLE);
                }
            } else if (layoutId == R.layout.search_recommend_song_item) {
                converIndexView(holder, item);
                coverSearchRankingLiftView(holder, item);
                converCoverIconView(holder, item);
                converPlayIconView(holder, item, isCurrent);
                converTagView(holder, item);
            } else if (layoutId == R.layout.music_home_new_song_item) {
                converFavouriteIconView(holder, item, isCurrent);
                ImageView coverView = converCoverIconView(holder, item);
                ImageView playIconView = converPlayIconView(holder, item, isCurrent);
                // The playing row hides the cover and play icon, leaving the favourite icon that
                // converFavouriteIconView made visible.
                if (isCurrent) {
                    coverView.setVisibility(View.GONE);
                    playIconView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                    playIconView.setVisibility(View.VISIBLE);
                }
                converTagView(holder, item);
                converVideoIconView(holder, item);
                converDownloadView(holder, item);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setList(Collection<? extends MusicFile> list) {
        // registerObserver unregisters first, so calling setList repeatedly never stacks
        // observers.
        registerObserver();
        super.setList(list);
    }

    /**
     * Refresh the list when the download status of one of its songs changes
     */
    private void registerObserver() {
        // Removing the observer before observing again keeps the same observer from being added
        // twice.
        unregisterObserver();
        if (null == downloadObserver) {
            downloadObserver = new Observer<DownloadStatus>() {
                @Override
                public void onChanged(DownloadStatus downloadStatus) {
                    DownloadFile downloadFile = downloadStatus.getDownloadFile();
                    if (downloadFile == null) {
                        return;
                    }
                    // One matching id is enough to rebind every row, so the loop stops at the
                    // first match; statuses for songs outside this list are ignored.
                    for (Music item : getData()) {
                        if (item.getMusicID().equals(downloadFile.getItemID())) {
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            };
        }
        // observeForever is not tied to a lifecycle, so the observer stays attached until
        // unregisterObserver runs.
        DownloadStatusNotifier.observeForever(downloadObserver);
    }


    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        // Tracking teardown also releases the download observer registered in the constructor or
        // setList.
        unregisterObserver();

    }

    /**
     * The observer object is kept after removal, so a later registerObserver attaches the same
     * instance again.
     */
    public void unregisterObserver() {
        if (null != downloadObserver) {
            DownloadStatusNotifier.unobserve(downloadObserver);
        }
    }

    @Override
    public void onClick(View v) {
        // Tag types are checked in order: Video, then MusicFile, then anything else is parsed as a
        // position, so a non-numeric tag of another type would throw NumberFormatException.
        int playId, pos;
        if (v.getTag() != null) {
            Object tag = v.getTag();
            if (tag instanceof Video) {
                Video video = (Video) tag;
                NavigationUtils.openVideoDetail(getContext(), video.getVideoSource(), video.getVideoID(), false, sourceEvtData);
            } else if (tag instanceof MusicFile) {
                more(((MusicFile) tag));
            } else {
                pos = Integer.parseInt(tag.toString());
                // The favourite icon is the ImageView that carries a position tag; other
                // position-tagged views, such as the row itself, lead to playback.
                if (v instanceof ImageView) {
                    clickFavorite((ImageView) v, pos);
                } else {
                    if (null != groupList) {
                        // With basePos 20 and row 3, playback starts at groupList index 23.
                        playId = basePos + pos;
                        playSong(playId,groupList);
                    } else {
                        playSong(pos);
                    }
                }
            }
            // Every tagged click is tracked; the flag is true only when the screen was opened with
            // the "from_trending_more" intent flag.
            if ("from_trending_more".equals(intentFlag)){
                TrendingTracker.trackCategoryClick(homeItem, this.tag,true);
            }else {
                TrendingTracker.trackCategoryClick(homeItem, this.tag,false);
            }
        }
    }

    private ImageView converCoverIconView(BaseViewHolderEx holder, MusicFile item) {
        ImageView coverView = (ImageView) holder.getViewOrNull(R.id.iv_cover_icon);
        // Size suffix handed to the cover cache when resolving the image to load.
        String screenType = "_120_120.";
        Object imgUrl = CoverCache.loadItemCover(item, screenType);
        ImageLoader.loadImageWithColor(coverView, imgUrl, R.drawable.default_col_icon);
        return coverView;
    }

    private ImageView converPlayIconView(BaseViewHolderEx holder, MusicFile item, boolean isCurrent) {
        ImageView playIcon = (ImageView) holder.getViewOrNull(R.id.iv_play_icon);
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        // The pause icon shows only when this row is current and the player proxy exists and
        // reports prepared; otherwise the play icon shows.
        boolean isPlaying = player != null && player.isPrepared();
        if (isCurrent && isPlaying) {
            playIcon.setImageResource(R.drawable.musichome_pause_icon);
        } else {
            playIcon.setImageResource(R.drawable.musichome_play_icon);
        }
        return playIcon;
    }

    private void converTagView(BaseViewHolderEx holder, MusicFile item) {
        CommonTagView tv_free_vip = (CommonTagView) holder.getViewOrNull(R.id.ctv_free_vip);
        CommonTagView tv_excel = (CommonTagView) holder.getViewOrNull(R.id.ctv_excel);
        TextView tv_rap = (TextView) holder.getViewOrNull(R.id.tv_rap);
        // The exclusive tag appears only when the exclusion flag is exactly "T", and it is then
        // set to tag type 2.
        if ("T".equals(item.getExclusion())) {
            tv_excel.setVisibility(View.VISIBLE);
            tv_excel.setTagType(2);
        } else {
            tv_excel.setVisibility(View.GONE);
        }
        MusicTagUtils.applyTagType(tv_free_vip, item);

        // The label view is hidden when the label is null or empty, so recycled rows do not keep
        // an earlier song's label.
        if (TextUtils.isEmpty(item.getLabelName())) {
            tv_rap.setVisibility(View.GONE);
        } else {
            tv_rap.setVisibility(View.VISIBLE);
            tv_rap.setText(item.getLabelName());
        }
    }

    private View converMore(BaseViewHolderEx holder, MusicFile item) {
        View moreView = holder.getViewOrNull(R.id.iv_more);
        moreView.setTag(item);
        moreView.setOnClickListener(this);
        // The more button shows only when layoutType is 1; its MusicFile tag makes onClick open
        // the operations dialog.
        if (1==layoutType) {
            moreView.setVisibility(View.VISIBLE);
        }else {
            moreView.setVisibility(View.GONE);
        }
        return moreView;
    }
    private void converDownloadView(BaseViewHolderEx holder, MusicFile item) {
        ProgressBar progressBarIcon = (ProgressBar) holder.getViewOrNull(R.id.pb_download_icon);
        ImageView iv_download_icon = (ImageView) holder.getViewOrNull(R.id.iv_download_icon);

        // The spinner drawable is tinted with the current skin colour on each bind.
        Drawable drawable = progressBarIcon.getIndeterminateDrawable();
        drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        DownloadView downloadView = (DownloadView) holder.getViewOrNull(R.id.downloadView);
        downloadView.setSourceEvtData(sourceEvtData);
        // A non-null cached file selects the "already has a local record" branch below, but only
        // when the song is not in the download queue.
        MusicFile mf = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        boolean isInQueue = DownloadManager.getInstance().isInQueue(item.getMusicID(), "MUSIC");
        // Priority: queued with state 3 shows the spinner; queued in any other state shows the
        // queued icon; not queued but cached shows a status icon; otherwise both icons are hidden.
        // DownloadView gets 1, 1, 2 and 0 in those cases.
        if (isInQueue && DownloadManager.getInstance().getStateByIds(item.getMusicID(), "MUSIC") == 3) {
            progressBarIcon.setVisibility(View.VISIBLE);
            iv_download_icon.setVisibility(View.INVISIBLE);
            downloadView.setDownloadStatus(item, colId, 1);
        } else if (isInQueue) {
            downloadView.setDownloadStatus(item, colId, 1);
            progressBarIcon.setVisibility(View.GONE);
            iv_download_icon.setVisibility(View.VISIBLE);
            iv_download_icon.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(iv_download_icon, ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_999999));
        } else if (mf != null) {
            downloadView.setDownloadStatus(item, colId, 2);
            progressBarIcon.setVisibility(View.GONE);
            iv_download_icon.setVisibility(View.VISIBLE);
            int downloadStatus = DownloadStatusHelper.getDownloadStatus(item.getMusicID(), "MUSIC");
            // Status 1 hides the icon, while 2, 3, 4 and 5 each set their own image and tint; any
            // other code keeps the icon visible with whatever image it last had.
            switch (downloadStatus) {
                case 1:
                    iv_download_icon.setVisibility(View.GONE);
                    break;
                case 2:
                    iv_download_icon.setImageResource(R.drawable.btn_list_other_song);
                    SkinManager.getInstance().setImageTint(iv_download_icon, ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_999999));
                    break;
                case 4:
                    iv_download_icon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    SkinManager.getInstance().setImageTint(iv_download_icon, ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_999999));
                    break;
                case 3:
                    iv_download_icon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    SkinManager.getInstance().setImageTint(iv_download_icon, ContextCompat.getColor(MusicApplication.getInstance(), R.color.icon_color_crown));
                    break;
                case 5:
                    iv_download_icon.setImageResource(R.drawable.icon_edit_chose_p);
                    SkinManager.getInstance().setImageTint(iv_download_icon, SkinAttribute.imgColor2);
                    break;
            }
        } else {
            downloadView.setDownloadStatus(item, colId, 0);
            progressBarIcon.setVisibility(View.GONE);
            iv_download_icon.setVisibility(View.GONE);
        }
    }

    private void converIndexView(BaseViewHolderEx holder, MusicFile item) {
        TextView indexView = (TextView) holder.getViewOrNull(R.id.tv_ranking_index);

        // Rank is one-based and includes basePos: with basePos 0 and layout position 2 the row
        // shows "3".
        int index = basePos + holder.layoutPosition() + 1;
        if (index > 99) {
            indexView.setText("" + index);
        } else {
            indexView.setText("" + index);
        }

        // Ranks 1 to 3 get 18sp bold text in textColor2, and all later ranks get 16sp normal text
        // in textColor3.
        if (index < 4) {
            indexView.setTextSize(18);
            NunitoFonts.applyTypeface(indexView, Typeface.BOLD);
            indexView.setTextColor(SkinAttribute.textColor2);
        } else {
            indexView.setTextSize(16);
            NunitoFonts.applyTypeface(indexView, Typeface.NORMAL);
            indexView.setTextColor(SkinAttribute.textColor3);
        }
    }

    /**
     * The lift string chooses the view: "New" shows a text label, "-" shows the no-change arrow,
     * and any other value is parsed as a number. "5" gives the up arrow, "-2" the down arrow, and
     * "0" or unparsable text gives a null image, which clears the arrow.
     */
    private void coverSearchRankingLiftView(BaseViewHolderEx holder, MusicFile item) {
        ImageView arrow = (ImageView) holder.getViewOrNull(R.id.iv_ranking_lift);
        TextView labelText = (TextView) holder.getViewOrNull(R.id.tv_ranking_lift);
        String lift = item.getLiftNum();
        if ("New".equals(lift)) {
            labelText.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            labelText.setText(R.string.search_new);
        } else if ("-".equals(lift)) {
            labelText.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            BitmapDrawable drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_no_change)).mutate();
            int color = ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_E5FFFFFF);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            arrow.setImageDrawable(drawable);
        } else {
            labelText.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            int liftNum = 0;
            try {
                liftNum = Integer.parseInt(lift);
            } catch (Exception e) {
            }
            Drawable drawable = null;
            if (liftNum > 0) {
                drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_up)).mutate();
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            } else if (liftNum < 0) {
                drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_down)).mutate();
                int color = ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_E5FFFFFF);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            arrow.setImageDrawable(drawable);
        }
    }

    /**
     * Handles two layout variants: if the row has the lift TextView, the number and arrow go into
     * it as text with a start drawable; otherwise the lift ImageView shows only an arrow chosen by
     * getFloatRank.
     */
    private void converRankingLiftView(BaseViewHolderEx holder, MusicFile item) {
        TextView labelText = (TextView) holder.getViewOrNull(R.id.tv_ranking_lift);
        if (labelText!=null){
            // Keep the layout's own text color so that numeric rows can go back to it.
            if (labelText.getTag(R.id.tv_ranking_lift) == null) {
                labelText.setTag(R.id.tv_ranking_lift, labelText.getTextColors());
            }
            String lift = item.getLiftNum();
            // "New" is matched without regard to case here, unlike the search layout, and its
            // label gets the rank_top colour with no arrow.
            if ("New".equalsIgnoreCase(lift)) {
                labelText.setText(R.string.search_new);
                labelText.setTextColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.rank_top));
                labelText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            } else {
                // Restores the saved colours, because this recycled view may have shown a "New"
                // label in another colour.
                labelText.setTextColor((ColorStateList) labelText.getTag(R.id.tv_ranking_lift));
                int liftNum = 0;
                // "-" and unparsable text both leave liftNum at 0, which leads to the no-change
                // arrow with empty text.
                if (!"-".equals(lift)) {
                    try {
                        liftNum = Integer.parseInt(lift);
                    } catch (Exception e) {
                    }
                }
                Drawable drawable = null;
                // The displayed value is the absolute number, capped at "99+": 150 shows "99+"
                // with the up arrow, -7 shows "7" with the down arrow, and 0 shows empty text.
                if (liftNum > 99) {
                    labelText.setText(("99+"));
                } else if (liftNum < -99) {
                    labelText.setText(("99+"));
                } else {
                    labelText.setText(("" + Math.abs(liftNum)));
                }

                if (liftNum > 0) {
                    labelText.setCompoundDrawablePadding(DensityUtils.dpToPx(MusicApplication.getInstance(), 2));
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_up)).mutate();
                    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                } else if (liftNum < 0) {
                    labelText.setCompoundDrawablePadding(DensityUtils.dpToPx(MusicApplication.getInstance(), 2));
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_down)).mutate();
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                } else {
                    labelText.setText("");
                    labelText.setCompoundDrawablePadding(0);
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_no_change)).mutate();
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                labelText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        }else{
            ImageView rankLiftView = (ImageView) holder.getViewOrNull(R.id.iv_ranking_lift);
            if (rankLiftView!=null){
                Drawable drawable = null;
                // This variant uses the numeric float rank instead of the lift string: above 0
                // gives the up arrow, below 0 the down arrow, and 0 the no-change arrow.
                if (item.getFloatRank() > 0){
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_up)).mutate();
                    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                }else if (item.getFloatRank() < 0){
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_down)).mutate();
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                }else {
                    drawable = (BitmapDrawable) ((BitmapDrawable) ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_rankings_no_change)).mutate();
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                }
                rankLiftView.setImageDrawable(drawable);
            }

        }
    }

    /**
     * Only the playing row shows the favourite icon. It is filled only when the user is logged in,
     * the favourite cache exists and lists the song. The position tag and listener route its click
     * to clickFavorite.
     */
    private void converFavouriteIconView(BaseViewHolderEx holder, MusicFile item, boolean isCurrent) {
        ImageView view = (ImageView) holder.getViewOrNull(R.id.riv_favourite);
        if (isCurrent) {
            FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
            view.setVisibility(View.VISIBLE);
            if (UserManager.getInstance().isLoggedIn() && favoriteCache != null && favoriteCache.isFavorite(item.getMusicID(), "MUSIC")) {
                view.setImageResource(R.drawable.icon_favorite_p);
            } else {
                view.setImageResource(R.drawable.icon_favorite_n);
            }
            view.setOnClickListener(this);
            view.setTag(holder.layoutPosition());
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void converVideoIconView(BaseViewHolderEx holder, MusicFile item) {
        ImageView videoView = (ImageView) holder.getViewOrNull(R.id.iv_video_icon);
        // The video icon shows only when the song has a video whose source is not "YOUTUBE";
        // onClick opens video detail when the tag it receives is a Video.
        if (item.getVideo() != null && !TextUtils.equals(item.getVideo().getVideoSource(), "YOUTUBE")) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnClickListener(this);
            videoView.setTag(item.getBeVideo());
        } else {
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * play selected song
     *
     * @param position
     */
    private void playSong(int position) {
        playSong(position, getData());
    }

    /**
     * selected must be a valid index into data, because the callback reads data.get(selected).
     * When the player invokes the callback, the song is tracked and every row is rebound so the
     * playing indicator moves.
     */
    private void playSong(int selected, final List<MusicFile> data) {
        PlayParamBean playParamBean = new PlayParamBean();
        playParamBean.setSelected(selected);
        playParamBean.setTrackListType(0);
        playParamBean.setItem(col);
        playParamBean.setSourceEvtData(sourceEvtData);
        playParamBean.setOkResultHandler(0);
        playParamBean.setOnlyForPremiumHanlder(0);
        playParamBean.setTriggerAd(true);

        playParamBean.setCallBack(new PlayParamBean.PlayCallback() {
            @Override
            public void playCallBack(PlayCheckerTempBean bean) {
                setTrackDataByPlay(data.get(selected));
                notifyDataSetChanged();
            }
        });
        PalmMusicPlayer.getInstance().playWithParams(data, playParamBean);

    }

    /**
     * Returns early without a home item, so this event is sent only for lists given one through
     * setHomeItem.
     */
    private void setTrackDataByPlay(Music item) {
        if (item == null || homeItem == null) {
            return;
        }

        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(item.getItemID());
        evtData.setItemType(item.getBeanType());
        evtData.setColGrpID(homeItem.getUniqueId());
        evtData.setRcmdEngine(item.getRcmdEngine());
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());

        // The event name embeds the section title: a mainTitle of "Pop" gives
        // "MH_MUSIC_CAT_Pop_CLICK".
        String evtName = "MH_MUSIC_CAT_" + homeItem.mainTitle + "_CLICK";
        EvlEvent event = EvlEventFactory.buildItemClickEvent(evtName, evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * A row is current when its music id equals the item id of the player's selected track; a null
     * item or a missing playlist or track gives a non-matching id.
     */
    private boolean isCurrentPlayItem(MusicFile item) {
        if (item == null) {
            return false;
        }
        Item selectedTrack = PalmMusicPlayer.getInstance().getPlaylist() == null ? null : PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();

        String selectedItemId = (selectedTrack == null ? "" : selectedTrack.getItemID());

        if (!TextUtils.equals(selectedItemId, item.getMusicID())) {
            return false;
        }

        return true;
    }


    /**
     * The position indexes the adapter's own data, not groupList, and the click event is sent
     * before the login check, so logged-out taps are tracked too. The login dialog casts the
     * context to Activity.
     */
    private void clickFavorite(final ImageView view, int position) {
        MusicFile item = getItem(position);
        EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", item.getItemID(), item.getBeanType(), sourceEvtData);
        // For unlogged in users
        if(!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource((Activity)getContext(), 2);
        }else{
            toggleFavoriteOnly(item, view);
        }
    }

    /**
     * The icon and toast change only when toggleItem reports success, and the new state is read
     * back from isFavorite instead of being assumed.
     */
    private void toggleFavoriteOnly(MusicFile item, ImageView view) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache == null) {
            return;
        }

        if (favoriteCache.toggleItem(item)) {
            if (favoriteCache.isFavorite(item.getMusicID(), "MUSIC")) {
                view.setImageResource(R.drawable.icon_favorite_p);
                ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites,true);
            } else {
                view.setImageResource(R.drawable.icon_favorite_n);
                ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites,false);
            }
        }
    }

    /**
     * The playing row gets textColor1 for both title and artist plus a tinted sound-wave icon
     * before the title. Other rows use textColor4 and textColor3 and clear the icon left by a
     * recycled view. An empty artist falls back to the "unknown" string.
     */
    private void convertBaseView(BaseViewHolderEx holder, MusicFile item, boolean isCurrent) {
        TextView nameText = (TextView) holder.getViewOrNull(R.id.tv_song_name);
        nameText.setText(item.getName());
        TextView artistName = (TextView) holder.getViewOrNull(R.id.tv_artist_name);
        artistName.setText(TextUtils.isEmpty(item.getArtist()) ? defaultValue : item.getArtist());
        int color = SkinAttribute.textColor4;
        int color2 = SkinAttribute.textColor3;
        if (isCurrent) {
            color = SkinAttribute.textColor1;
            color2 = color;
            Drawable soundDrawable = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.sound_wave);
            soundDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            nameText.setCompoundDrawablesWithIntrinsicBounds(soundDrawable, null, null, null);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        SkinManager.getInstance().setTextColor2(nameText, color);
        SkinManager.getInstance().setTextColor2(artistName, color2);
    }

    /**
     * Builds a separate SourceEvtData with "Trending" as sing source and copies the click and
     * download sources from the adapter's own, so setSourceEvtData must have been called first.
     * The context must be a BaseActivity for the dialog.
     */
    private void more(Music item) {
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setSingSource("Trending");
        sourceEvtData.setClickSource(this.sourceEvtData.getClickSource());
        sourceEvtData.setDownloadSource(this.sourceEvtData.getDownloadSource());
        MusicOperateDialog.createMusicDialog((BaseActivity) getContext(), null, item, null, null,
                getContext().getString(R.string.remove_form_downloaded_single_song), null, sourceEvtData);
    }

    public void setCol(Col col) {
        this.col = col;
    }

    public String getColId() {
        return colId;
    }

    /**
     * When a group list is set, row clicks play from it instead of from the adapter's data, at
     * basePos plus the row position.
     */
    public void setGroupList(List<MusicFile> groupList) {
        this.groupList = groupList;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setHomeItem(TrendingHomeBean homeItem) {
        this.homeItem = homeItem;
    }

    public TrendingHomeBean getHomeItem() {
        return homeItem;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Changes both the rank numbers shown and the groupList index played, so it should be set
     * before the rows are bound.
     */
    public void setBasePos(int basePos){
        this.basePos=basePos;
    }

    public void setLayoutType(int layoutType){
        this.layoutType=layoutType;
    }

    public void setIntentFlag(String intentFlag) {
        this.intentFlag = intentFlag;
    }
}
