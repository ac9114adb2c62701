/*
 * Binds song rows for a RecyclerView list and turns taps into playback, selection, menu, video and
 * favourite actions. Each bind in convert reads shared state: edit mode, the selection map, the
 * currently playing track ID, the download queue and cache, and the ranking flags. It uses these
 * to choose which index, rank badge, cover, download icon and highlight the row shows. The
 * constructor registers a playing-index tracker plus two forever observers for cache changes and
 * download status. They all trigger full rebinds and stay attached until unRegisterReceiver runs.
 * Exposure and click tracking stay inactive until setTrackPointShow supplies the event IDs and
 * creates the visibility tracker.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.event.EvlManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.ColDetail;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import app.image.ImageLoader;

import app.evl.tracking.EvlTracker;

import playback.stats.PlaybackStats;

import skin.ColorGradient;
import skin.SkinManager;

import ui.font.NunitoFonts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 歌曲列表普通模式
 */
public class DetailColCommonAdapter extends BaseQuickAdapter<Music, BaseViewHolderEx>
        implements ExposureTracker.VisibilityListener, DraggableModule, LoadMoreModule {
    /**
     * When the constructor gets a non-null list, this is the same list object handed to the base
     * adapter, so changes to one show in the other; for null it is a separate empty list while the
     * base adapter receives null.
     */
    private List<Music> mDatas = new ArrayList<Music>();
    /**
     * Collection ID passed to DownloadView, to MusicFile.newMusicFiles when the host is
     * DetailColActivity, and as colID in impression events.
     */
    private String colId = "";
    /**
     * Used together with colId only when the constructor loads colDetail from ItemCache.
     */
    private String localColID = null;
    /**
     * When true, convert shows checkboxes instead of index, rank, download and menu, and row taps
     * toggle selection instead of starting playback; setEditMode does not rebind, so the caller
     * must notify the adapter.
     */
    private boolean isEditMode = false;
    /**
     * Selection per music ID; row taps toggle only IDs already present, so a song becomes
     * selectable only after resetMusicSelect or updateMusicSelect has added its ID.
     */
    private Map<String, Boolean> musicSelectState = new HashMap<String, Boolean>();
    private FavoriteCache favoriteCache;
    /**
     * Signals a header row ahead of the songs: positions stored in tags and the exposure position
     * are shifted down by one, and the shown index uses layoutPosition directly.
     */
    private boolean isNewSong;
    /**
     * First part of click and impression event IDs; an empty value, "DET_PLAYER_LEFT_YMAL_ENT" or
     * anything containing "MORE_TAB" also disables click tracking in both setTrackData overloads.
     */
    private String showSrModel = null;
    /**
     * Second part of event IDs; when empty, getTrackData returns null, so no click event is built
     * for rows.
     */
    private String showSrList = null;
    private String showSrKeyword = null;
    private String groupId = null;
    private ActionCallback removeMusicDialogRefreshListener;
    private ActionCallback favouriteRefreshListener;
    /**
     * Music ID of the player's selected track, re-read on every bind and by both playback
     * observers; the row with this ID gets the playing highlight, and an empty string means
     * nothing is highlighted.
     */
    private String currentPlayMusicId;
    /**
     * Resource color used for the "New" label and for index text of the top ranked rows.
     */
    private int ranktop3Color = 0;
    /**
     * One drawable shared by every playing row: a left-to-right gradient from the skin color at
     * 10% alpha to fully transparent.
     */
    private GradientDrawable songSelectedBgDraw;
    /**
     * Time of the last accepted menu tap, read by the 700 ms debounce in listOperationListener;
     * zero lets the first tap through.
     */
    private long lastTime;
    /**
     * Value 1, with ranking off, makes rows show a playlist cover image in place of the index
     * number.
     */
    private int colType = 0;
    /**
     * Rows with layoutPosition up to this value get a cover and highlighted bold index when
     * ranking is on; default 3.
     */
    private int showCoverSize = 3;
    /**
     * Follows the playing index over the adapter data and triggers a rebind when it changes;
     * unRegisterReceiver unregisters it and sets it to null.
     */
    private PlayingIndexTracker<Music> mMusicChargReceive;
    /**
     * Called with null after each playing-index change, after the rows have been told to rebind.
     */
    private ActionCallback playAllStatusListener;

    private String playSource;
    private Activity mContext;
    /**
     * List used to match download events and to build the playback queue; several methods point it
     * back at mDatas before using it.
     */
    private List<Music> playMusicLists;
    /**
     * Scratch list that getMusicPos clears and refills on every call.
     */
    private List<Music> mPosLists;
    private ColDetail colDetail;
    private boolean isShowRank;
    private DownloadActionListener downloadActionListener;
    private Observer<PlaybackStats> delObserver;
    private Observer downloadObserver;
    private String rcmdEngine;
    private String rcmdEngineVersion;

    /**
     * Reacts to a download event only when the target's item ID equals the music ID of some song
     * in playMusicLists; a null target or no match returns without notifying anyone.
     */
    public void actionReceive(DownloadFile target, String action) {
        boolean inList = false;
        if (playMusicLists == null) return;
        if (target != null) {
            for (Music music : playMusicLists) {
                if (music.getMusicID().equals(target.getItemID())) {
                    inList = true;
                    break;
                }
            }
        }
        if (!inList) return;
        // The listener runs before the rebind, so it sees the event before the rows redraw their
        // download icons.
        if (downloadActionListener != null) {
            downloadActionListener.onDownloadAction(target, action);
        }
        // Rebinds every row, because convert reads queue and cache state directly for the download
        // spinner and icon.
        notifyDataSetChanged();
    }


    /**
     * Keeps the data list, builds the playing-index tracker, loads the collection detail and
     * registers observers. Observer callbacks can fire on the adapter from the moment it is
     * created, so unRegisterReceiver must later be called to detach them.
     */
    public DetailColCommonAdapter(Activity context, int layoutResId, List<Music> data, final boolean isShowRank, ActionCallback callback, String colID,
                                  String localColID) {
        super(layoutResId, data);

        this.mContext = context;
        if (data == null) {
            data = new ArrayList<Music>();
        }
        this.mDatas = data;
        this.removeMusicDialogRefreshListener = callback;

        // The tracker is built on the activity and given the same data list; its listener first
        // refreshes currentPlayMusicId, then rebinds and finally informs playAllStatusListener.
        mMusicChargReceive = new PlayingIndexTracker<>(mContext);
        playMusicLists = new ArrayList<>();
        mPosLists = new ArrayList<>();
        mMusicChargReceive.setItems(data);
        mMusicChargReceive.register();
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int position) {
                currentPlayMusicId = mMusicChargReceive.getSelectedItemId();
                notifyDataSetChanged();
                if (playAllStatusListener != null) {
                    playAllStatusListener.onAction(null);
                }
            }
        });

        this.isShowRank = isShowRank;
        // Replaces the empty list created a few lines above, so matching and playback use the
        // adapter's own data.
        playMusicLists = this.mDatas;
        // May be null if the cache has nothing for these IDs; the availability checks in the click
        // listeners and the colType 2 branch of getMusicPos tolerate null.
        colDetail = ItemCache.getInstance().loadColDetail(colID, localColID);

        lastTime = 0;
        this.colId = colID;
        this.localColID = localColID;
        // Must run after mContext is set, because the cache observer checks the host activity type
        // when it fires.
        initReceiver();
        // Marks every song currently in mDatas as unselected, so edit-mode taps on those rows can
        // toggle them.
        resetMusicSelect();
        ranktop3Color = context.getResources().getColor(R.color.rank_top);
        favoriteCache = UserManager.getInstance().getFavoriteCache();
        // The second color is 0, fully transparent, so the gradient fades out toward the right
        // edge.
        int[] colors = new int[]{ColorGradient.withScaledAlpha(0.1f, SkinAttribute.imgColor2), 0};
        songSelectedBgDraw = new GradientDrawable();
        songSelectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        songSelectedBgDraw.setColors(colors);
        songSelectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        songSelectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    /**
     * Replaces the "{$targetName}" placeholder in template with the collection's availability time.
     */
    private String formatTime(String template, ColDetail colDetail) {
        return FormatUtils.replaceIfNotEmpty("{$targetName}", TimeUtils.formatAvailableTime(colDetail), template);
    }


    /**
     * Finds the index to start playback at by matching music IDs. For colType 2 it searches
     * playMusicLists, falling back to mDatas when that list is empty; otherwise it searches
     * mDatas. The scan runs from the end, so with IDs [a, b, a] a search for a returns 2. When no
     * ID matches, the result stays 0, the first song.
     */
    private int getMusicPos(Music music) {
        mPosLists.clear();
        if (colDetail != null && colDetail.getColType() == 2) {
            if (playMusicLists.size() == 0 && mDatas.size() > 0) {
                playMusicLists = mDatas;
            }
            mPosLists.addAll(playMusicLists);

        } else {
            mPosLists.addAll(mDatas);
        }
        int sel = 0;
        for (int i = mPosLists.size() - 1; i >= 0; i--) {
            Music music_ = mPosLists.get(i);
            if (music.getMusicID().equals(music_.getMusicID())) {
                sel = i;
                break;
            }
        }
        return sel;
    }




    /**
     * Only stores the flag; rows change when the adapter is next rebound.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Compared with "ARTIST_DETAIL" (play source and video reporting) and "search_home" (rank
     * badge from the lift number string).
     */
    private String groupType;//用来区分各种播放列表进入场景

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Sets isShowRank, which controls the rank badge and the top-row cover, not the index number.
     */
    public void setIsShowIndex(boolean isShowRank) {
        this.isShowRank = isShowRank;
    }

    public void setColDetail(ColDetail colDetail) {
        this.colDetail = colDetail;
    }

    public void setColType(int colType) {
        this.colType = colType;
    }

    public void setShowCoverSize(int showCoverSize) {
        this.showCoverSize = showCoverSize;
    }

    /**
     * Shared with every DownloadView and sent with playback, favourite and menu events; for artist
     * detail, convert also writes playSource into it.
     */
    private SourceEvtData sourceEvtData; //source data
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Creates both observers and registers them with observeForever, so they receive events
     * regardless of any lifecycle until unRegisterReceiver removes them.
     */
    private void initReceiver() {
        delObserver = new Observer<PlaybackStats>() {

            @Override
            public void onChanged(PlaybackStats intent) {
                // Re-reads the playing track before deciding how to refresh, so the highlight
                // follows the latest selection; with no playlist or selection the ID becomes
                // empty.
                Playlist p = PalmMusicPlayer.getInstance().getPlaylist();
                Item music = p != null ? p.getSelectedTrack() : null;
                if (music != null) {
                    currentPlayMusicId = music.getItemID();
                } else {
                    currentPlayMusicId = "";
                }
                // A positive video play or share count only needs a rebind. Otherwise
                // DetailColActivity reloads its detail, and other hosts reset the adapter with a
                // copy of the current items.
                if (intent.getVideoPlays() > 0 || intent.getShareCount() > 0) {
                    notifyDataSetChanged();
                } else {
                    if (mContext instanceof DetailColActivity) {
                        ((DetailColActivity) mContext).refreshDetail();
                    } else {
                        // Copies getData() into a new list and passes that copy, not the adapter's
                        // own list object, to setList.
                        List<Music> newList = new ArrayList<Music>(getData().size());
                        newList.addAll(getData());
                        setList(newList);
                    }
                }
            }
        };
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observeForever(delObserver);
        // Forwards each download status message to actionReceive with its file and action.
        downloadObserver = new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus message) {
                actionReceive(message.getDownloadFile(), message.getAction());
            }
        };
        DownloadStatusNotifier.observeForever(downloadObserver);


    }

    public DownloadActionListener getDownloadActionListener() {
        return downloadActionListener;
    }

    public void setDownloadActionListener(DownloadActionListener downloadActionListener) {
        this.downloadActionListener = downloadActionListener;
    }

    /**
     * Binds one row, with the step order mattering. Tags and texts come first. Then rank,
     * metadata, video and download state. Then click wiring, then the edit or normal layout. The
     * playing highlight comes last, so it can override visibility set earlier. Views are recycled,
     * so each branch resets what another branch may have shown.
     */
    @Override
    public void convert(BaseViewHolderEx helper, final Music item) {
        final Music music = item;
        // Only on artist detail pages hosted by ArtistsDetailActivity does the shared
        // sourceEvtData get this adapter's play source.
        if ("ARTIST_DETAIL".equals(groupType)){
            if (null != sourceEvtData && mContext instanceof ArtistsDetailActivity) {
                sourceEvtData.setPlaySource(playSource);
            }
        }
        // Runs only after setTrackPointShow created the tracker. With a header the reported
        // position drops by one, so layoutPosition 1 reports as 0.
        if (mVisibilityTracker != null) {
            int pos = helper.layoutPosition();
            int absPos = isNewSong ? pos - 1 : pos;
            mVisibilityTracker.trackExposure(helper.itemView(), absPos, item, 0);
        }
        // These lookups are used without null checks, so the item layout must contain every one of
        // these IDs.
        final RelativeLayout songLayout = (RelativeLayout) helper.getViewOrNull(R.id.layout);
        View songRow =  helper.getViewOrNull(R.id.rl_song);
        final TextView songName = (TextView) helper.getViewOrNull(R.id.list_music_name);
        final TextView artistName = (TextView) helper.getViewOrNull(R.id.list_artist_name);
        TextView divider_horizon = (TextView) helper.getViewOrNull(R.id.divider_horizon);
        TextView albumName = (TextView) helper.getViewOrNull(R.id.list_album_name);
        CommonTagView downloadTagView = (CommonTagView) helper.getViewOrNull(R.id.downloadTagView);
        MusicTagUtils.applyTagType(downloadTagView,item);
        ImageButton menuMore = (ImageButton) helper.getViewOrNull(R.id.list_operation);
        final ImageView imgSongCover = (ImageView) helper.getViewOrNull(R.id.imgsongCover);
        final ImageView imgPlaylist = (ImageView) helper.getViewOrNull(R.id.imgPlaylist);
        // Hidden by default and shown again only in the top-ranked branch, so a recycled row never
        // keeps an old cover.
        imgSongCover.setVisibility(View.GONE);

        // The tag holds the index into getData() that the menu listener reads. With a header, or
        // when hosted by DetailColActivity, layoutPosition 1 maps to index 0; otherwise the
        // position is used as is.
        if (isNewSong || (mContext instanceof DetailColActivity)) {

            menuMore.setTag(helper.layoutPosition() - 1);

        } else {

            menuMore.setTag(helper.layoutPosition());

        }

        final ImageView removeImg = (ImageView) helper.getViewOrNull(R.id.remove_img);
        final ImageView edit_select_img = (ImageView) helper.getViewOrNull(R.id.edit_select_img);
        CommonTagView commonTagView = (CommonTagView)helper.getViewOrNull(R.id.exclTagView);
        // Only the exact value "T" shows the exclusive tag; any other value, including null, hides
        // it.
        if ("T".equals(item.getExclusion())){
            commonTagView.setVisibility(View.VISIBLE);
            commonTagView.setTagType(2);
        }else {
            commonTagView.setVisibility(View.GONE);
        }
        TextView listIndex = (TextView) helper.getViewOrNull(R.id.list_index);
        final TextView rankings = (TextView) helper.getViewOrNull(R.id.tv_rankings);
        ImageView downloadIcon = (ImageView) helper.getViewOrNull(R.id.list_dl_icon);
        final ImageView videoIcon = (ImageView) helper.getViewOrNull(R.id.list_video_icon);
        // The video icon is tinted on every bind; the download icon's drawable gets its color
        // filter reset before its state is chosen below.
        videoIcon.setColorFilter(mContext.getResources().getColor(R.color.imgColor7_b), PorterDuff.Mode.SRC_ATOP);
        downloadIcon.getDrawable().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        final ProgressBar downloading = (ProgressBar) helper.getViewOrNull(R.id.progressbar_downloading);
        downloading.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        int layoutPosition = helper.layoutPosition();
        // Shrinks the index font for longer numbers: layoutPosition 1000 uses 11sp, 150 uses 14sp,
        // and 42 uses 16sp.
        if (layoutPosition >= 999) {
            listIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else if (layoutPosition >= 99) {
            listIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            listIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        NunitoFonts.applyTypeface(listIndex, Typeface.NORMAL);
        // With a header the layout position already counts from 1 for the first song; without one,
        // position 0 is shown as 1.
        if (isNewSong || (mContext instanceof DetailColActivity)) {
            listIndex.setText("" + helper.layoutPosition());
        } else {
            listIndex.setText("" + (helper.layoutPosition() + 1));
        }

        if (isShowRank) {
            // Search home takes the change from the lift number string. "New" shows a label with
            // no icon. "-" or a non-numeric value counts as 0. Otherwise the sign picks the arrow
            // and the absolute value is shown, so "-3" shows "3" with a down arrow.
            if ("search_home".equals(groupType)) {
                String lifNum = music.getLiftNum();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rankings.getLayoutParams();
                if ("New".equals(lifNum)) {
                    lp.setMarginStart(DensityUtils.dpToPx(mContext, 13));
                    rankings.setText(R.string.search_new);
                    rankings.setTextColor(ranktop3Color);
                    rankings.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    // The catch turns parse errors into 0, which falls through to the no-change
                    // icon.
                    int FloatRank = 0;
                    try {
                        if (!"-".equals(lifNum)) {
                            FloatRank = Integer.parseInt(lifNum);
                        }
                    } catch (Exception e) {
                        FloatRank = 0;
                    }
                    if (FloatRank > 0) {
                        FloatRank = Math.abs(FloatRank);
                        rankings.setText("" + FloatRank);
                        Drawable drawble = mContext.getResources().getDrawable(
                                R.drawable.icon_rankings_up);
                        drawble.setColorFilter(SkinAttribute.imgColor2,
                                PorterDuff.Mode.SRC_ATOP);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(),
                                drawble.getMinimumHeight());
                        rankings.setCompoundDrawablePadding(3);
                        lp.setMarginStart(DensityUtils.dpToPx(mContext, 14));
                        rankings.setCompoundDrawablesRelativeWithIntrinsicBounds(drawble, null, null, null);
                    } else if (FloatRank < 0) {
                        FloatRank = Math.abs(FloatRank);
                        rankings.setText("" + FloatRank);
                        Drawable drawble = mContext.getResources().getDrawable(
                                R.drawable.icon_rankings_down);
                        drawble.setColorFilter(SkinAttribute.textColor6,
                                PorterDuff.Mode.SRC_ATOP);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(),
                                drawble.getMinimumHeight());
                        rankings.setCompoundDrawablePadding(3);
                        lp.setMarginStart(DensityUtils.dpToPx(mContext, 14));
                        rankings.setCompoundDrawablesRelativeWithIntrinsicBounds(drawble, null, null, null);
                    } else {
                        rankings.setText("");
                        rankings.setCompoundDrawablePadding(0);
                        lp.setMarginStart(DensityUtils.dpToPx(mContext, 18));
                        Drawable drawble = mContext.getResources().getDrawable(
                                R.drawable.icon_rankings_no_change);
                        drawble.setColorFilter(SkinAttribute.textColor6,
                                PorterDuff.Mode.SRC_ATOP);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(),
                                drawble.getMinimumHeight());
                        rankings.setCompoundDrawablesRelativeWithIntrinsicBounds(drawble, null, null, null);
                    }
                }
            } else {
                // Other screens use the numeric float rank. Values beyond ±99 show "99+", so -120
                // shows "99+" with a down arrow. Values within range show their absolute value,
                // and 0 clears the text and uses the wider 19dp margin.
                if (item.getFloatRank() > 99) {
                    rankings.setText("99+");
                } else if (item.getFloatRank() < -99) {
                    rankings.setText("99+");
                } else {
                    rankings.setText("" + Math.abs(item.getFloatRank()));
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rankings.getLayoutParams();
                rankings.setCompoundDrawablePadding(3);
                lp.setMarginStart(DensityUtils.dpToPx(mContext, 16));
                Drawable drawable = null;
                if (item.getFloatRank() > 0) {
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_up);
                    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                } else if (item.getFloatRank() < 0) {
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_down);
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                } else {
                    rankings.setText("");
                    rankings.setCompoundDrawablePadding(0);
                    lp.setMarginStart(DensityUtils.dpToPx(mContext, 19));
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_no_change);
                    drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                }
                // Each of the three branches above assigns a drawable, so it is never null here.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rankings.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        menuMore.setOnClickListener(listOperationListener);
        // A cached download entry takes precedence, so downloaded metadata wins for name, artist
        // and album; otherwise a MusicFile is built from the Music itself.
        MusicFile file = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        if (file == null) {
            file = MusicFile.newMusicFile(music);
        }

        songName.setText(file.getName());

        // Artist text falls back in order: the bound artist's name, the plain artist string, then
        // the localized "unknown" text.
        if (file.getBeArtist() != null && !TextUtils.isEmpty(file.getBeArtist().getName())) {
            artistName.setText(file.getBeArtist().getName());
        } else if (!TextUtils.isEmpty(file.getArtist())) {
            artistName.setText(file.getArtist());
        } else {
            artistName.setText(mContext.getString(R.string.unknown));
        }

        // Same fallback order for the album: bound album name, plain album string, then "unknown".
        if (file.getBeAlbum() != null && !TextUtils.isEmpty(file.getBeAlbum().getName())) {
            albumName.setText(file.getBeAlbum().getName());
        } else if (!TextUtils.isEmpty(file.getAlbumt())) {
            albumName.setText(file.getAlbumt());
        } else {
            albumName.setText(R.string.unknown);
        }

        // The video icon appears only when a video exists and its source is not "YOUTUBE"; its tag
        // uses the same header offset as the other row tags.
        if (file.getVideo() != null && !TextUtils.equals(file.getVideo().getVideoSource(), "YOUTUBE")) {
            if (isNewSong || (mContext instanceof DetailColActivity)) {
                videoIcon.setTag(helper.layoutPosition() - 1);
            } else {
                videoIcon.setTag(helper.layoutPosition());
            }
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setOnClickListener(videoClickListener);
        } else {
            videoIcon.setVisibility(View.GONE);
            // Clearing the listener matters for recycled rows that showed a video before.
            videoIcon.setOnClickListener(null);
        }

        DownloadView downloadView = (DownloadView) helper.getViewOrNull(R.id.downloadView);
        downloadView.setSourceEvtData(this.sourceEvtData);
        // Download display has four cases. In queue with state 3 shows a spinner. In queue
        // otherwise shows a grey queued icon. A cached file shows an icon chosen by
        // DownloadStatusHelper. Nothing shows no icon. DownloadView receives 1, 1, 2 or 0
        // respectively.
        MusicFile music2 = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        boolean isInQueue = DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC");
        if (isInQueue && DownloadManager.getInstance().getStateByIds(music.getMusicID(), "MUSIC") == 3) {
            downloading.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadView.setDownloadStatus(music, colId, 1);
        } else if (isInQueue) {
            downloadView.setDownloadStatus(music, colId, 1);
            downloading.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
        } else if (music2 != null) {
            downloadView.setDownloadStatus(music, colId, 2);
            downloading.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            // Status 1 hides the icon. Statuses 2, 3, 4 and 5 each choose their own drawable and
            // tint. Any other value leaves whatever icon the row already had.
            int status = DownloadStatusHelper.getDownloadStatus(music.getMusicID(), "MUSIC");
            switch (status) {
                case 2:
                    downloadIcon.setImageResource(R.drawable.btn_list_other_song);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
                    break;
                case 5:
                    downloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
                    SkinManager.getInstance().setImageTint(downloadIcon, SkinAttribute.imgColor2);
                    break;
                case 1:
                    downloadIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    downloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.icon_color_crown));
                    break;
                case 4:
                    downloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
                    break;
                default:
                    break;
            }
        } else {
            downloadView.setDownloadStatus(music, colId, 0);
            downloading.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        // Name, artist and album clicks are all routed to the row layout, so they share the play
        // or select handler.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songLayout.performClick();
            }
        };

        // trackData is null when showSrList is empty, and setTrackData binds nothing when
        // showSrModel is filtered out.
        EvlEvent trackData = getTrackData(item);
        setTrackData(songLayout, item.getItemID(), trackData);
        setTrackData(songName, item.getItemID(), trackData);
        setTrackData(artistName, item.getItemID(), trackData);
        setTrackData(albumName, item.getItemID(), trackData);

        songName.setOnClickListener(listener);
        artistName.setOnClickListener(listener);
        albumName.setOnClickListener(listener);

        // Same header-adjusted index as the menu tag; the row click handler reads it to pick the
        // song.
        if (isNewSong || (mContext instanceof DetailColActivity)) {
            songLayout.setTag(helper.layoutPosition() - 1);
        } else {
            songLayout.setTag(helper.layoutPosition());
        }

        // The checkbox delegates to the row, so selection toggling lives in one place.
        edit_select_img.setOnClickListener(new View.OnClickListener() {//勾选歌曲

            @Override
            public void onClick(View v) {
                songLayout.performClick();
            }
        });
        // The handler re-reads the song from the current data through the tag, not the captured
        // item, so it acts on whatever sits at that index when tapped.
        songLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An "F" availability flag blocks the action and shows a toast with the
                // collection's availability time; the menu and video listeners repeat this check.
                if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                    ToastUtils.postToastText(formatTime(mContext.getString(R.string.available_time), colDetail));
                    return;
                }

                if (mDatas != null && mDatas.size() == 0) {
                    return;
                }
                // The index was stored at bind time; the size check skips taps whose index is no
                // longer within the data.
                int pos = (int) v.getTag();
                if (pos >= getData().size()) {
                    return;
                }
                final Music music = getData().get(pos);
                ImageView imageView = (ImageView) helper.getViewOrNull(R.id.edit_select_img);

                // In edit mode, IDs already in the map flip their value and the checkbox is
                // redrawn in place without a rebind. DetailColActivity then refreshes its
                // select-all state. IDs missing from the map stay unselected.
                if (isEditMode) {
                    if (musicSelectState.get(music.getMusicID()) != null) {
                        musicSelectState.put(music.getMusicID(), !musicSelectState.get(music.getMusicID()));
                    }
                    if (musicSelectState.get(music.getMusicID()) != null && musicSelectState.get(music.getMusicID())) {
                        imageView.setImageResource(R.drawable.filter_selected_icon);
                        imageView.setBackgroundResource(R.drawable.filter_selected_bg);
                        imageView.getDrawable().setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
                    } else {
                        imageView.setImageResource(R.drawable.transaction);
                        imageView.setBackgroundResource(R.drawable.icon_edit_chose_n);
                        SkinManager.getInstance().setBackgroundFilter(imageView, SkinAttribute.textColor2);
                    }
                    if (mContext instanceof DetailColActivity) {
                        ((DetailColActivity) mContext).updateSelectAllState();
                    }
                } else {
                    // The start index is computed before playMusicLists is pointed back at mDatas,
                    // so for colType 2 getMusicPos searches the list as it stood before this tap.
                    int selectedIndex = getMusicPos(music);
                    playMusicLists = mDatas;
                    List<MusicFile> fileList;
                    // Only DetailColActivity passes colId when converting the queue into
                    // MusicFiles.
                    if (mContext instanceof DetailColActivity)
                        fileList = MusicFile.newMusicFiles(playMusicLists, colId);
                    else fileList = MusicFile.newMusicFiles(playMusicLists);

                    // Starts from the tapped song with track list type 6, the collection detail as
                    // item and ads enabled; hosts DetailColActivity and ArtistsDetailActivity
                    // request result handler 1, others 0.
                    PlayParamBean paramBean = new PlayParamBean();
                    paramBean.setSelected(selectedIndex);
                    paramBean.setTrackListType(6);
                    paramBean.setItem(colDetail);
                    paramBean.setSourceEvtData(sourceEvtData);
                    paramBean.setOnlyForPremiumHanlder(0);
                    paramBean.setTriggerAd(true);
                    if (mContext instanceof DetailColActivity || mContext instanceof ArtistsDetailActivity) {
                        paramBean.setOkResultHandler(1);
                    } else {
                        paramBean.setOkResultHandler(0);
                    }
                    PalmMusicPlayer.getInstance().playWithParams(fileList, paramBean);
                    // The click event is dispatched only on playback, not on selection taps, and
                    // setTrackData drops it for filtered models.
                    EvlEvent data = getTrackData(music);
                    setTrackData(data);

                }

            }
        });

        // The favourite view is stored as a keyed tag on the menu button, next to its plain
        // position tag.
        final ImageView imgFavourite = (ImageView) helper.getViewOrNull(R.id.iv_favourite);
        menuMore.setTag(R.id.iv_favourite, imgFavourite);

        RelativeLayout.LayoutParams menuLp = (RelativeLayout.LayoutParams) songLayout.getLayoutParams();
        RelativeLayout.LayoutParams favouriteLp = (RelativeLayout.LayoutParams) imgFavourite.getLayoutParams();
        // Edit mode shifts the row right by 42dp and shows the remove and checkbox images. It
        // hides download, menu, favourite and playlist cover, and makes index and rank invisible
        // while keeping their space.
        if (isEditMode) {
            menuLp.setMarginStart(AppUtils2.dpToPx(42f));
            removeImg.setVisibility(View.VISIBLE);
            edit_select_img.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
            listIndex.setVisibility(View.INVISIBLE);
            rankings.setVisibility(View.INVISIBLE);
            imgPlaylist.setVisibility(View.GONE);
            imgFavourite.setVisibility(View.GONE);
            if (musicSelectState.get(music.getMusicID()) != null && musicSelectState.get(music.getMusicID())) {
                edit_select_img.setImageResource(R.drawable.filter_selected_icon);
                edit_select_img.setBackgroundResource(R.drawable.filter_selected_bg);
                SkinManager.getInstance().setBackgroundFilter(edit_select_img, SkinAttribute.imgColor2);
            } else {
                edit_select_img.setImageResource(R.drawable.transaction);
                edit_select_img.setBackgroundResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setBackgroundFilter(edit_select_img, SkinAttribute.textColor2);
            }
            menuMore.setVisibility(View.GONE);
        } else {
            removeImg.setVisibility(View.GONE);
            edit_select_img.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            rankings.setVisibility(View.VISIBLE);
            menuMore.setVisibility(View.VISIBLE);
            // Top-ranked rows, with layoutPosition up to showCoverSize, show a bold 18sp index in
            // the rank color plus an album cover.
            if (isShowRank && helper.layoutPosition() <= showCoverSize) {
                listIndex.setTextSize(18);
                NunitoFonts.applyTypeface(listIndex, Typeface.BOLD);
                listIndex.setVisibility(View.VISIBLE);
                SkinManager.getInstance().setTextColor2(listIndex, ranktop3Color);
                imgSongCover.setVisibility(View.VISIBLE);
                imgPlaylist.setVisibility(View.GONE);

                // Prefers the album's small icon requested with the "_80_80." size, falling back
                // to the song's album cover when that is empty or there is no album.
                Artist beAlbum = item.getBeAlbum();
                String coverUrl;
                if (beAlbum != null) {
                    coverUrl = beAlbum.getSmIconIdOrLowIconId("_80_80.");
                } else {
                    coverUrl = "";
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = item.getAlbumCover();
                }
                ImageLoader.loadImageWithColor(
                        imgSongCover,
                        ItemCache.getInstance().buildImageUrl(coverUrl),
                        R.drawable.default_col_icon);
                menuLp.setMarginStart(AppUtils2.dpToPx(32f));
                favouriteLp.setMarginStart(0);
            } else if (!isShowRank && colType == 1) {
                Artist beAlbum = item.getBeAlbum();
                String coverUrl;
                if (beAlbum != null) {
                    coverUrl = beAlbum.getSmIconIdOrLowIconId("_80_80.");
                } else {
                    coverUrl = "";
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = item.getAlbumCover();
                }
                ImageLoader.loadImageWithColor(
                        imgPlaylist,
                        ItemCache.getInstance().buildImageUrl(coverUrl),
                        R.drawable.default_col_icon);
                listIndex.setVisibility(View.GONE);
                imgPlaylist.setVisibility(View.VISIBLE);
                imgSongCover.setVisibility(View.GONE);
                menuLp.setMarginStart(AppUtils2.dpToPx(48f));
                favouriteLp.setMarginStart(AppUtils2.dpToPx(6f));
            } else {
                listIndex.setVisibility(View.VISIBLE);
                imgPlaylist.setVisibility(View.GONE);
                imgSongCover.setVisibility(View.GONE);
                menuLp.setMarginStart(AppUtils2.dpToPx(32f));
                favouriteLp.setMarginStart(0);
            }
        }

        // The playing track is re-read on every bind, so the highlight stays correct even if no
        // observer fired.
        Item music1 = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
        if (music1 != null) {
            currentPlayMusicId = music1.getItemID();
        } else {
            currentPlayMusicId = "";
        }
        // Recomputes rank visibility after the branches above: shown only when ranking is on
        // outside edit mode, invisible in edit mode, otherwise gone.
        if (isShowRank && !isEditMode) {
            rankings.setVisibility(View.VISIBLE);
        } else {
            rankings.setVisibility(isEditMode ? View.INVISIBLE : View.GONE);
        }
        // Background and favourite are reset for every row; only the playing row sets them again
        // below.
        songRow.setBackground(null);
        imgFavourite.setVisibility(View.GONE);

        // The playing row gets skin text colors. Outside edit mode it also gets a wave icon and
        // gradient background, and a favourite heart replaces the rank, cover and index.
        if (!TextUtils.isEmpty(currentPlayMusicId) && currentPlayMusicId.equals(music.getMusicID())) {
            SkinManager.getInstance().setTextColor2(songName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(artistName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(divider_horizon, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(albumName, SkinAttribute.textColor1);
            if (!isEditMode) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.sound_wave);
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

                songName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                songRow.setBackground(songSelectedBgDraw);
                rankings.setVisibility(View.GONE);
                imgPlaylist.setVisibility(View.GONE);
                // The cache is fetched again on each bind; a logged-out user or missing cache
                // shows the empty heart.
                favoriteCache = UserManager.getInstance().getFavoriteCache();
                if (UserManager.getInstance().isLoggedIn() && favoriteCache != null && favoriteCache.isFavorite(music.getMusicID(), "MUSIC")) {
                    imgFavourite.setImageResource(R.drawable.icon_favorite_p);
                } else {
                    imgFavourite.setImageResource(R.drawable.icon_favorite_n);
                }
                imgFavourite.setVisibility(View.VISIBLE);
                listIndex.setVisibility(View.GONE);
                // The tap sends its click event first, then asks a logged-out user to log in;
                // otherwise it toggles the favourite. The icon and toast change only when
                // toggleItem returns true.
                imgFavourite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", music.getItemID(), music.getBeanType(), sourceEvtData);
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialogForSource(mContext, 2);
                        } else {
                            favoriteCache = UserManager.getInstance().getFavoriteCache();
                            if (favoriteCache == null) {
                                return;
                            }
                            if (favoriteCache.toggleItem(music)) {
                                if (favoriteCache.isFavorite(music.getMusicID(), "MUSIC")) {
                                    imgFavourite.setImageResource(R.drawable.icon_favorite_p);
                                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                                } else {
                                    imgFavourite.setImageResource(R.drawable.icon_favorite_n);
                                    ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                                }
                            }
                        }
                    }
                });
            }
            SkinManager.getInstance().setTextColor2(listIndex, SkinAttribute.textColor2);

        } else {
            // Non-playing rows clear the wave icon and restore normal colors, keeping the rank
            // color on top-ranked index numbers.
            if (isShowRank && helper.layoutPosition() <= showCoverSize) {
                SkinManager.getInstance().setTextColor2(listIndex, ranktop3Color);
            } else {
                SkinManager.getInstance().setTextColor2(listIndex, SkinAttribute.textColor2);
            }
            songName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            SkinManager.getInstance().setTextColor2(songName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(artistName, SkinAttribute.textColor3);
            SkinManager.getInstance().setTextColor2(divider_horizon, SkinAttribute.textColor3);
            SkinManager.getInstance().setTextColor2(albumName, SkinAttribute.textColor3);
        }
        // Alpha is forced back to fully opaque on every bind.
        songRow.setAlpha(1.0f);

    }

    /**
     * Builds a click event whose ID joins the model, list and "CLICK" with underscores; for
     * example model "A" and list "B" give "A_B_CLICK". It returns null when the list part is empty
     * or building fails. A null model makes the StringBuffer constructor throw, and the catch
     * turns that into null as well.
     */
    private EvlEvent getTrackData(Music music) {
        if (TextUtils.isEmpty(showSrList)) return null;

        EvlEvent data = null;
        try {
            EvtData evData = new EvtData();
            evData.setNetworkState();
            evData.setColGrpID(groupId);
            evData.setItemID(music.getItemID());
            evData.setItemType(music.getBeanType());
            evData.setRcmdEngine(music.getRcmdEngine());
            evData.setRcmdEngineVersion(music.getRcmdEngineVersion());

            StringBuffer sb = new StringBuffer(showSrModel);
            if (!TextUtils.isEmpty(showSrList)) {
                sb.append("_");
                sb.append(showSrList);
            }
            data = EvlEventFactory.buildItemClickEvent(sb.append("_").append("CLICK").toString(), evData);
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Opens the song's operation dialog for the index stored in the tag, ignoring taps within 700
     * ms of the last accepted one. The host activity must be a BaseActivity, because of the cast.
     * The dialog callback rebinds rows only when the affected song is the one playing.
     */
    View.OnClickListener listOperationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                ToastUtils.postToastText(formatTime(mContext.getString(R.string.available_time), colDetail));
                return;
            }
            // ignore repeated taps within 700 ms
            if (System.currentTimeMillis() - lastTime > 700) {
                // The time is updated only when a tap passes, so taps inside the window do not
                // extend it.
                lastTime = System.currentTimeMillis();


                int pos = (int) v.getTag();
                if (pos >= getData().size()) {
                    return;
                }

                final Music music = getData().get(pos);
                // A local copy of the adapter's field, which may be null.
                SourceEvtData sourceEvtData = null;
                if (DetailColCommonAdapter.this.sourceEvtData != null) {
                    sourceEvtData = DetailColCommonAdapter.this.sourceEvtData;
                }
                MusicOperateDialog.createMusicDialog((BaseActivity) mContext, colDetail, music, removeMusicDialogRefreshListener, null, mContext
                                .getString(R.string.remove_form_downloaded_single_song),
                        new ActionCallback() {

                            @Override
                            public void onAction(Object obj) {
                                if (TextUtils.equals(currentPlayMusicId, music.getMusicID())) {
                                    notifyDataSetChanged();
                                }
                            }
                        }, sourceEvtData);


            }
        }
    };


    /**
     * Opens the video detail page for the tapped song outside edit mode. Artist detail pages and
     * DetailColActivity hosts report a generic sourced click. Other screens send an item-level
     * video event built from the video.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                ToastUtils.postToastText(formatTime(mContext.getString(R.string.available_time), colDetail));
                return;
            }
            int pos = (int) v.getTag();
            if (pos >= getData().size()) {
                return;
            }
            Music music = getData().get(pos);
            if (!isEditMode && music.getVideo() != null) {
                NavigationUtils.openVideoDetail(mContext, music.getVideo().getVideoSource(), music.getVideo().getVideoID(), false, null);

                if ("ARTIST_DETAIL".equals(groupType)) {
                    reportClickSource();
                } else {
                    if (mContext instanceof DetailColActivity) {
                        reportClickSource();
                    } else {
                        setVideoTrackData(music.getVideo());
                    }
                }
            }
        }
    };

    /**
     * Sends a fixed click event ID with the adapter's source data.
     */
    private void reportClickSource() {
        EvlEventFactory.sendClickEventWithSource("BUT_VIDEO_CLICK", getSourceEvtData());
    }

    /**
     * Sends a video click event. With a video it carries the video's own IDs. Without one it is
     * sent only for "MORE" lists, as a COL item using artistId and the adapter's engine fields.
     */
    private void setVideoTrackData(Video data) {
        EvtData evData = new EvtData();
        if (data != null) {
            evData.setItemID(data.getItemID());
            evData.setItemType(data.getBeanType());
            evData.setRcmdEngine(data.getRcmdEngine());
            evData.setRcmdEngineVersion(data.getRcmdEngineVersion());
        } else {
            if (showSrList != null && showSrList.contains("MORE")) {
                evData.setItemID(artistId);
                evData.setItemType("COL");
                evData.setRcmdEngine(rcmdEngine);
                evData.setRcmdEngineVersion(rcmdEngineVersion);
            } else {
                return;
            }
        }
        // The event ID follows a priority order: a "MORE" list uses ARTISTDETAILVI_MORE_CLICK; an
        // ALBUMDETAIL model or colType 5 uses ALBUMDETAILVI_CLICK; anything else uses
        // PLAYLISTDETAILVI_CLICK.
        String key = "";
        if (showSrList != null && showSrList.contains("MORE")) {
            key = "ARTISTDETAILVI_MORE_CLICK";

        } else if (showSrModel != null && showSrModel.contains("ALBUMDETAIL")) {
            key = "ALBUMDETAILVI_CLICK";

        } else if (colDetail != null && colDetail.getColType() == 5) {
            key = "ALBUMDETAILVI_CLICK";
        } else {
            key = "PLAYLISTDETAILVI_CLICK";

        }
        EvlEvent evt = new EvlEvent();
        evt.setEvtID(key);
        evt.setEvtCat("ITEM");
        evt.setEvtTrigger("CLICK");
        evt.setEvtData(evData);
        EvlTracker.getInstance().sendEvent(evt);
    }

    /**
     * Only stores the flag; tags, indices and exposure positions change at the next bind.
     */
    public void setNewSong(boolean isNewSong) {
        this.isNewSong = isNewSong;

    }

    /**
     * Sets every current song ID to false and points playMusicLists at mDatas; IDs of songs no
     * longer in the list keep their entries.
     */
    public void resetMusicSelect() {
        playMusicLists = mDatas;
        for (Music music : playMusicLists) {
            musicSelectState.put(music.getMusicID(), false);
        }
    }

    /**
     * Adds false only for new IDs, so existing selections survive a list update.
     */
    public void updateMusicSelect() {
        playMusicLists = mDatas;
        for (Music music : playMusicLists) {
            if (musicSelectState.containsKey(music.getMusicID())) {
                continue;
            }
            musicSelectState.put(music.getMusicID(), false);
        }
    }

    /**
     * Returns the live map, so caller changes affect the adapter's selection state.
     */
    public Map<String, Boolean> getMusicSelectStateMap() {
        return musicSelectState;
    }

    /**
     * An empty map returns false. Otherwise every entry must be true, including entries left from
     * songs no longer listed; {a: true, b: false} returns false.
     */
    public boolean isSelectStatusAll() {
        if (musicSelectState.size() == 0) {
            return false;
        }
        Set<Entry<String, Boolean>> set = musicSelectState.entrySet();
        for (Entry<String, Boolean> entry : set) {
            if (entry.getValue() == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true as soon as one entry is true; an empty map returns false.
     */
    public boolean isSelectStatus() {
        Set<Entry<String, Boolean>> set = musicSelectState.entrySet();
        for (Entry<String, Boolean> entry : set) {
            if (entry.getValue() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts true entries in the whole map, which can include IDs no longer in the data.
     */
    public int getSelectCount() {
        int i = 0;
        for (Map.Entry<String, Boolean> itor : musicSelectState.entrySet()) {
            if (itor.getValue() == true) {
                i++;
            }
        }
        return i;
    }

    /**
     * Changes only entries already in the map and does not rebind; rows show the new state at the
     * next bind.
     */
    public void setSelectStatusAll(boolean isChecked) {
        Set<Entry<String, Boolean>> set = musicSelectState.entrySet();
        for (Entry<String, Boolean> entry : set) {
            entry.setValue(isChecked);
        }
    }

    /**
     * After release, convert skips exposure reporting until setTrackPointShow creates a new
     * tracker.
     */
    public void clearTrackPointAllViewsData() {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.release();
            mVisibilityTracker = null;
        }
    }

    /**
     * Safe to call more than once: the tracker is nulled, and both observers are removed together
     * because initReceiver always creates them together.
     */
    public void unRegisterReceiver() {
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
            mMusicChargReceive = null;
        }
        if (delObserver != null) {
            LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).removeObserver(delObserver);
            DownloadStatusNotifier.unobserve(downloadObserver);
        }
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    /**
     * Receives download events that concern a song in this list, before the rows rebind.
     */
    public interface DownloadActionListener {

        void onDownloadAction(DownloadFile file, String action);
    }

    public void setPlayAllStatusListener(ActionCallback playAllStatusListener) {
        this.playAllStatusListener = playAllStatusListener;
    }

    /**
     * Null until setTrackPointShow creates it and again after clearTrackPointAllViewsData.
     */
    public ExposureTracker mVisibilityTracker;
    /**
     * Used only by setVideoTrackData as the item ID of a "MORE" list event sent without a video.
     */
    private String artistId;

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }


    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    /**
     * Same as the full overload with no group ID, so impression events omit colGrpID.
     */
    public void setTrackPointShow(RecyclerView visibilityView, TrackPointAdapter adapter, String showSrModel,
                                  String showSrList, String showSrKeyword) {
        setTrackPointShow(visibilityView, adapter, showSrModel, showSrList, showSrKeyword, null);
    }

    /**
     * Stores the event ID parts and group ID, then creates the exposure tracker on the first call
     * only; later calls update the IDs but keep the tracker. Each call with a non-null adapter
     * adds one more scroll listener to the view.
     */
    public void setTrackPointShow(RecyclerView visibilityView, final com.obrerel.util.trackpoint.TrackPointAdapter adapter, String showSrModel,
                                  String showSrList, String showSrKeyword, String grpID) {
        this.showSrModel = showSrModel;
        this.showSrList = showSrList;
        this.showSrKeyword = showSrKeyword;
        this.groupId = grpID;
        if (mVisibilityTracker == null) {
            mVisibilityTracker = new ExposureTracker(visibilityView, true);
            mVisibilityTracker.setVisibilityListener(this);
        }

        if (adapter != null) {
            // Drives the given adapter's tracker, not this one's. It reports once at the first
            // scroll movement, stays quiet while scrolling, and reports again when scrolling
            // settles.
            visibilityView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean canReport = true;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (adapter.mVisibilityTracker == null)
                        return;

                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (!canReport) {
                                adapter.mVisibilityTracker.updateVisibilityMode( 0);
                                canReport = true;
                            }
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (adapter.mVisibilityTracker == null)
                        return;

                    // canReport becomes false only while the view is still scrolling, so a
                    // programmatic jump that ends idle can report on every onScrolled call.
                    if (canReport) {
                        adapter.mVisibilityTracker.updateVisibilityMode(0);
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            canReport = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Dispatches the event unless showSrModel is empty, equals "DET_PLAYER_LEFT_YMAL_ENT" or
     * contains "MORE_TAB"; a null event passes through when the model is allowed.
     */
    public void setTrackData(EvlEvent data) {
        if (TextUtils.isEmpty(showSrModel)
                || "DET_PLAYER_LEFT_YMAL_ENT".equals(showSrModel)
                ||showSrModel.contains("MORE_TAB")
        ) {
            return;
        }
        EvlManager.getInstance().dispatchEvent(data);
    }

    /**
     * Same model filter as the dispatch overload, but binds the event to the view's click under
     * the item ID.
     */
    public void setTrackData(View v, String itemID, EvlEvent data) {
        if (TextUtils.isEmpty(showSrModel)
                || "DET_PLAYER_LEFT_YMAL_ENT".equals(showSrModel)
                ||showSrModel.contains("MORE_TAB")
        ) {
            return;
        }
        EvlTracker.getInstance().bindClickEventWithKey(v, itemID, data);
    }

    /**
     * Sends one impression per visible song. Its ID is model_list_IMPRESS when both parts are set,
     * model_IMPRESS or list_IMPRESS when only one is, and _IMPRESS when neither is. It carries
     * colId, the keyword and the group ID when one is set.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibleItemInfo, boolean isInvisible) {
        for (VisibilityInfo info : visibleItemInfo) {

            Music data = (Music) info.getData();
            String evtID = "";
            if (!TextUtils.isEmpty(showSrModel)) {
                evtID = showSrModel;
            }
            if (!TextUtils.isEmpty(showSrModel) && !TextUtils.isEmpty(showSrList)) {
                evtID = evtID + "_" + showSrList;
            } else if (!TextUtils.isEmpty(showSrList)) {
                evtID = showSrList;
            }

            evtID = evtID + "_IMPRESS";

            EvtData evData = new EvtData();
            evData.setNetworkState();
            evData.setColID(colId);
            evData.setItemID(data.getItemID());
            evData.setItemType(data.getBeanType());
            evData.setKeyword(showSrKeyword);

            evData.setRcmdEngine(data.getRcmdEngine());
            evData.setRcmdEngineVersion(data.getRcmdEngineVersion());

            if (groupId != null) {
                evData.setColGrpID(groupId);
            }
            EvlEvent dt = new EvlEvent();
            dt.setEvtID(evtID);
            dt.setEvtCat("ITEM");
            dt.setEvtTrigger("IMPRESS");
            dt.setEvtData(evData);
            EvlTracker.getInstance().sendEvent(dt);
        }
    }

    /**
     * Enables the base adapter's drag support by supplying its standard draggable module.
     */
    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseDraggableModule(adapter);
    }

    /**
     * Enables load-more by supplying the base adapter's standard load-more module.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    /**
     * The adapter gets its RecyclerView reference when it is attached.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        // Only attaches this adapter to the given view.
        recyclerView.setAdapter(this);
    }

    /**
     * Does nothing before setTrackPointShow or after clearTrackPointAllViewsData, since the
     * tracker is null then.
     */
    public void resetTrackView(boolean isVisible) {
        if (mVisibilityTracker != null)
            mVisibilityTracker.resetReported(isVisible);
    }
}
