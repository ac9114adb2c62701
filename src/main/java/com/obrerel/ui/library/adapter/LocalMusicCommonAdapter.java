/*
 * Turns a list of Music items into RecyclerView rows of three kinds: song rows, one nested
 * "recommend" row that hosts its own LocalMusicCommonAdapter, and ad rows filled from a map of ad
 * helpers supplied from outside. The constructor registers a playing-index tracker, a
 * download-status observer and a cache-changed LiveEventBus observer, and each of them triggers
 * notifyDataSetChanged; unRegisterReceiver detaches all of them and cascades to the nested
 * adapter. Song rows work in one of two modes, chosen by whether oprModelSelListener is null. In
 * normal mode a tap plays a filtered copy of the list; in edit mode a tap toggles a CheckStatus in
 * mSelectStatusList, which runs in parallel with getData() by index. Exposure-tracking calls
 * (clear, check, reset) are forwarded to the nested adapter so its rows are tracked along with
 * this one.
 */
package com.obrerel.ui.library.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.CheckStatus;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.model.RecommendMusicGroup;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.activity.LibraryArtistAlbumSongsActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicSearchActivity;
import com.obrerel.ui.library.activity.LibraryMusicFolderDetailActivity;
import com.obrerel.ui.library.helper.LibraryAdHelper;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.core.FilterCallback;
import app.core.ItemClickListener;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import playback.stats.PlaybackStats;
import skin.ColorGradient;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementing LoadMoreModule makes the base adapter attach the BaseLoadMoreModule created in
 * addLoadMoreModule.
 */
public class LocalMusicCommonAdapter extends TrackPointAdapter<Music> implements LoadMoreModule {
    /**
     * Row behaviour branches on the concrete type of this activity: local-library screens, search,
     * folder and artist detail screens, and the add-to-playlist screen each get different
     * download-button, selection and delete handling.
     */
    Activity activity;

    /**
     * Keys are data indices, which are layout positions minus the header count. A null map means
     * no ad row can find its ad. clearTrackPointAllViewsData clears this map and drops it.
     */
    private SparseArray<LibraryAdHelper> adViewMap;

    /**
     * Values 2 and 3 allow the download button. Value 2 also keeps the more/sort button in edit
     * mode. Values 1 and 2 pick the event source data for the nested adapter, and the value is
     * passed to the player as the track list type.
     */
    private int playlistType;
    private ActionCallback delListener;
    private ActionCallback removeListener;
    private String removeOrDelTip;
    private ActionCallback favouriteListener;
    private boolean isShowFavorite = false;
    /**
     * Captured once from the first song-name view bound, so video rows can be narrowed by 60 px
     * from this base instead of shrinking again on every rebind.
     */
    public int sonsNameMaxW = 0;
    private long songMixesId;
    private boolean isShowBoomsing = false;
    private boolean isShowDownload = true;
    private boolean isShowMoreButton = true;
    /**
     * Set to null by unRegisterReceiver, which is why that method null-checks it before
     * unregistering.
     */
    private PlayingIndexTracker<Music> mMusicChargReceive;

    private FilterCallback isCanOprListener;
    private ItemClickListener oprModelSelListener;
    /**
     * One entry per data index. Reads and writes at an index past either this list or getData()
     * are ignored and read as unchecked, so callers must resize it through resetSelectStatusList
     * or updateSelectStatusList after the data changes.
     */
    private List<CheckStatus> mSelectStatusList;
    /**
     * The nested adapter currently shown in the recommend row; it is kept so that unregistering
     * and tracking calls can be forwarded to it.
     */
    private LocalMusicCommonAdapter innerRecommendAdapter;
    private boolean isRecommendList = false;
    private String itemClickEvtID;
    private SourceEvtData sourceEvtData;

    /**
     * When true, song rows show a count from the download cache in place of the video icon, and
     * video rows get a narrower name.
     */
    private boolean isShowPlayTimes;
    /**
     * Pixel sizes for ad-row margins, computed on the first ad bind; 0 means they are not computed
     * yet.
     */
    int dp14;
    int dp12;

    /**
     * Type 0 is also the default type, so song rows are inflated by the base adapter from the
     * layout id given to the constructor.
     */
    private final int LAYOUT_MUSIC = 0;
    private final int LAYOUT_RECOMMEND = 0x1;// 推荐
    private final int LAYOUT_AD = 0x2;
    /**
     * Music ID of the row to highlight. It is rewritten by the tracker callback and again on every
     * song-row bind from the player's selected track.
     */
    private String currentPlayMusicId;
    private Observer<DownloadStatus> downloadObserver;
    private Observer<PlaybackStats> delObserver;
    /**
     * Background of the playing row: a left-to-right gradient from imgColor2 at 10% alpha to
     * colour 0, which is fully transparent.
     */
    private GradientDrawable songSelectedBgDraw;

    /**
     * The same data list goes to the base adapter and to the index tracker. The selection list is
     * sized from it, and both observers are registered for as long as this adapter lives or until
     * unRegisterReceiver is called.
     */
    public LocalMusicCommonAdapter(Activity context, int layoutResId, List<Music> data,
                                   int playlistType, ActionCallback removeListener, ActionCallback delListener,
                                   String removeOrDelTip, ActionCallback favouriteListener, ItemClickListener oprModelSelListener, boolean isShowPlayTimes) {
        super(layoutResId, data);

        this.activity = context;
        this.playlistType = playlistType;
        this.removeListener = removeListener;
        this.delListener = delListener;
        this.removeOrDelTip = removeOrDelTip;
        this.favouriteListener = favouriteListener;
        this.oprModelSelListener = oprModelSelListener;
        this.isShowPlayTimes = isShowPlayTimes;

        // The tracker gets the items before register() so that its first callback can already map
        // the playing track to an item id.
        mMusicChargReceive = new PlayingIndexTracker<>(context);
        mMusicChargReceive.setItems(data);
        mMusicChargReceive.register();
        // Any change of playing index redraws every row, so the highlight moves to the new song.
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int i) {// 音乐播放改变 的回调
                currentPlayMusicId = mMusicChargReceive.getSelectedItemId();
                notifyDataSetChanged();
            }
        });

        mSelectStatusList = new ArrayList<>();
        // Gives the selection list one unchecked entry per initial data item; with an empty list
        // it stays empty.
        resetSelectStatusList();

        // Forwards each download status to actionReceive, which redraws only when the downloaded
        // item is in this list.
        downloadObserver = new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                actionReceive(downloadStatus.getDownloadFile(), downloadStatus.getAction());
            }
        };


        // Fires on the cache-changed bus event and redraws all rows, so cached or deleted state
        // shows up in the rows at once.
        delObserver = new Observer<PlaybackStats>() {
            @Override
            public void onChanged(PlaybackStats playbackStats) {
                notifyDataSetChanged();
            }
        };

        // observeForever ties neither observer to a lifecycle, so both stay attached, and keep
        // this adapter reachable, until unRegisterReceiver removes them.
        DownloadStatusNotifier.observeForever(downloadObserver);
        // 缓存更新广播
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observeForever(delObserver);

        // Two gradient stops: the first is imgColor2 with its alpha scaled to 0.1; the second, 0,
        // is transparent.
        int[] baseColors = {
                ColorGradient.withScaledAlpha(0.1f, SkinAttribute.imgColor2), 0,
        };

        songSelectedBgDraw = new GradientDrawable();
        songSelectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        songSelectedBgDraw.setColors(baseColors);
        songSelectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        songSelectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

    }

    /**
     * Predicate that clickItemEditModel applies after it toggles a row. When the predicate returns
     * false, the toggle is reverted and the selection listener is not called.
     */
    public void setOprModelIsCanOprListener(FilterCallback isCanOprListener) {
        this.isCanOprListener = isCanOprListener;
    }

    /**
     * Passing a non-null listener switches song rows to edit mode at their next bind; null returns
     * them to normal mode.
     */
    public void setOprModelSelListener(ItemClickListener oprModelSelListener) {
        this.oprModelSelListener = oprModelSelListener;
    }

    public void setSongMixesId(long songMixesId) {
        this.songMixesId = songMixesId;
    }

    public void setShowBoomsing(boolean showBoomsing) {
        isShowBoomsing = showBoomsing;
    }

    public void setShowDownload(boolean showDownload) {
        isShowDownload = showDownload;
    }

    public void setShowMoreButton(boolean isShow) {
        isShowMoreButton = isShow;
    }

    public void setIsRecommend(boolean isRecommend) {
        isRecommendList = isRecommend;
    }

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    public void setShowFavorite(boolean showFavorite) {
        isShowFavorite = showFavorite;
    }

    /**
     * Detaches the tracker and both observers and nulls the delete and favourite callbacks. Any
     * exception in that part is swallowed, and the nested adapter is still unregistered because
     * that step sits outside the try.
     */
    public void unRegisterReceiver() {
        try {
            // Nulling these means that more-dialogs opened from rows bound later get no delete or
            // favourite callback.
            delListener = null;
            favouriteListener = null;
            if (mMusicChargReceive != null) {
                mMusicChargReceive.unregister();
                mMusicChargReceive = null;
            }
            DownloadStatusNotifier.unobserve((downloadObserver));
            LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).removeObserver(delObserver);

        } catch (Exception exception) {
        }
        // The nested adapter registered its own tracker and observers in its constructor, so it
        // has to be detached as well.
        if (innerRecommendAdapter != null) {
            innerRecommendAdapter.unRegisterReceiver();
        }
    }


    /**
     * The view type comes only from the item's runtime class, and convert relies on that when it
     * casts to RecommendMusicGroup.
     */
    @Override
    protected int getDefItemViewType(int position) {
        Music music = getItem(position);
        if (music instanceof RecommendMusicGroup) {
            return LAYOUT_RECOMMEND;
        } else if (music instanceof MusicAdBean) {
            return LAYOUT_AD;
        } else {
            return LAYOUT_MUSIC;
        }
    }

    /**
     * Recommend and ad rows use fixed layouts; all other types fall through to the base adapter,
     * which inflates the layout passed to the constructor.
     */
    @Override
    protected BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolderEx baseViewHolder = null;
        if (viewType == LAYOUT_RECOMMEND) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_inner_recommend, parent, false);
            baseViewHolder = new BaseViewHolderEx(view);
        } else if (viewType == LAYOUT_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_inner_ad, parent, false);
            baseViewHolder = new BaseViewHolderEx(view);
        } else {
            baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        }
        return baseViewHolder;
    }


    /**
     * Dispatches on the holder's view type; that type was set in getDefItemViewType, so the cast
     * to RecommendMusicGroup matches the item.
     */
    @Override
    public void convert(BaseViewHolderEx helper, Music music) {
        if (helper.itemViewType() == LAYOUT_RECOMMEND) {
            convertRecommendMusicGroup(helper, (RecommendMusicGroup) music);
        } else if (helper.itemViewType() == LAYOUT_AD) {
            convertAd(helper);
        } else {
            convertMusic(helper, music);
        }
    }

    /**
     * Fills an ad row by moving the helper's AdView into the row's FrameLayout, together with a
     * bottom divider line.
     */
    public void convertAd(BaseViewHolderEx helper) {

        int headSize = getHeaderLayoutCount();
        LibraryAdHelper adHelper = null;
        if (adViewMap != null) {
            //如果有头布局，本地音乐数据是从position=0开始的，所以需要position需要减掉head数量，这样能拿到多原始数据源索引
            //例如：当前有头布局，本地音乐第一首歌的position=1,这个是用于数据在集合中展示的position,，那它在集合数组中的索引就是0
            adHelper = adViewMap.get(helper.layoutPosition() - headSize);
        }
        // With no map, no helper at the index, or no AdView, the container is only emptied and the
        // row shows nothing.
        AdView adView = adHelper != null ? adHelper.getAdView() : null;
        // The density conversions run once and are cached in the fields for later ad binds.
        if (dp14 == 0) {
            dp14 = DensityUtils.dpToPx(MusicApplication.getInstance(), 14);
        }
        if (dp12 == 0) {
            dp12 = DensityUtils.dpToPx(MusicApplication.getInstance(), 12);
        }
        FrameLayout adContainer = (FrameLayout) helper.itemView();
        // A recycled container may still hold an earlier ad and divider, so it is emptied before
        // anything is added.
        adContainer.removeAllViews();
        if (adView != null) {
            // A view can have only one parent, and Android throws if it is added while still
            // attached, so the AdView is first detached from whatever container showed it before,
            // which may be another recycled row.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            View view = new View(getContext());
            view.setBackgroundColor(SkinAttribute.imgColor4);
            // Integer division gives the divider height: at 3x density, dp14 is 42 px, so the line
            // is 42 / 28 = 1 px; at 2x density, 28 / 28 is also 1 px.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp14 / 28);//分割线的高度为dp14/28
            flp.setMarginStart(dp14);
            flp.gravity = Gravity.BOTTOM;

            FrameLayout.LayoutParams adp = (FrameLayout.LayoutParams) adView.getLayoutParams();
            if (adp == null) {
                adp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            adp.setMarginStart(dp14);
            adp.setMarginEnd(dp14);
            // Only the row at the last adapter position gets a bottom margin of dp12, so the last
            // ad is not flush with the list end.
            adp.setMargins(dp14, 0, dp14, helper.layoutPosition() == getItemCount() - 1 ? dp12 : 0);

            adContainer.addView(adView, adp);
            adContainer.addView(view, flp);
            adView.applyDarkTheme();
        }
    }

    /**
     * Binds one song row. It picks the download, tag, selection and more-button visibility from
     * the screen type and mode, fills the text with fallbacks, shows the download state, and
     * highlights the row if it matches the playing track.
     */
    private void convertMusic(BaseViewHolderEx helper, Music music) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), music);
        // On the add-to-playlist screen, the check state is copied on every bind from the
        // activity's selected list, so that list overrides any earlier toggle at this position.
        if (activity instanceof AddMusicToMyPlaylistActivity) {
            AddMusicToMyPlaylistActivity add = (AddMusicToMyPlaylistActivity) activity;
            setSelectSatus(helper.layoutPosition(), add.getSelectedMusics().contains(music));
        }
        TextView tvName = helper.getViewOrNull(R.id.list_music_name);
        TextView tvArtist = helper.getViewOrNull(R.id.list_artist_name);
        TextView tvLine = helper.getViewOrNull(R.id.divider_horizon);
        TextView tvAlbum = helper.getViewOrNull(R.id.list_album_name);
        ImageView moreAction = helper.getViewOrNull(R.id.imgMore);
        DownloadView downloadView = helper.getViewOrNull(R.id.downloadView);
        CommonTagView tvSourceFrom = helper.getViewOrNull(R.id.downloadTagView);
        ImageView collectionIcon = helper.getViewOrNull(R.id.iv_favourite);

        // Divider lines are hidden for every row of the nested recommend list.
        helper.getViewOrNull(R.id.lineView).setVisibility(isRecommendList || music instanceof RecommendMusicGroup ? View.GONE : View.VISIBLE);

        // A non-null result means the download cache holds this song; it decides the search-screen
        // branches below and becomes the file shown in the row.
        MusicFile cachedMusic = DownloadCacheManager.getInstance().getMusic(music.getMusicID());

        // Local library, folder and artist screens, and search results already in the cache, never
        // show the download button; the other screens show it only for playlist types 2 and 3, and
        // not on the add-to-playlist screen.
        if ((activity instanceof LibraryLocalMusicNewActivity) || ((activity instanceof LibraryLocalMusicSearchActivity) && cachedMusic != null) || (activity instanceof LibraryMusicFolderDetailActivity) || (activity instanceof LibraryArtistAlbumSongsActivity)) {
            downloadView.setVisibility(View.GONE);
            MusicTagUtils.applyTagType(tvSourceFrom, music);
        } else {
            if (playlistType == 2 || playlistType == 3) {
                if (isShowDownload) {
                    if (activity instanceof AddMusicToMyPlaylistActivity) {
                        downloadView.setVisibility(View.GONE);
                    } else {
                        downloadView.setVisibility(View.VISIBLE);
                    }
                    MusicTagUtils.applyTagType(tvSourceFrom, music);
                } else {
                    downloadView.setVisibility(View.GONE);
                    tvSourceFrom.setVisibility(View.GONE);
                }
            } else {
                downloadView.setVisibility(View.GONE);
                MusicTagUtils.applyTagType(tvSourceFrom, music);
            }
        }

        CommonTagView tvExclTag = helper.getViewOrNull(R.id.exclTagView);
        if ("T".equals(music.getExclusion())) {
            tvExclTag.setVisibility(View.VISIBLE);
            tvExclTag.setTagType(2);
        } else {
            tvExclTag.setVisibility(View.GONE);
        }
        ImageView ivCover = helper.getViewOrNull(R.id.imgCover);
        // Nested recommend rows show the album cover and force the download button visible,
        // overriding the branch above.
        if (isRecommendList) {
            ivCover.setVisibility(View.VISIBLE);
            MusicTagUtils.applyTagType(tvSourceFrom, music);
            downloadView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithColor(ivCover, ItemCache.getInstance().buildImageUrl(music.getAlbumCover("_120_120.")), R.drawable.default_col_icon);
        } else {
            ivCover.setVisibility(View.GONE);
        }

        // Example: if the name view's max width is first read as 500 px, video rows get 440 px and
        // later non-video rows are reset to 500 px, which matters because holders are recycled.
        if (isShowPlayTimes && music.getVideo() != null) {//有视频
            if (sonsNameMaxW == 0) {
                sonsNameMaxW = tvName.getMaxWidth();
            }
            tvName.setMaxWidth(sonsNameMaxW - 60);
        } else if (sonsNameMaxW != 0) {
            tvName.setMaxWidth(sonsNameMaxW);
        }

        //newMusicFile会把music里面的信息全部赋给MusicFile实体类
        MusicFile musicFile = cachedMusic == null ? MusicFile.newMusicFile(music) : cachedMusic;

        ImageView imgSel = helper.getViewOrNull(R.id.edit_select_img);
        ImageView imgDl = helper.getViewOrNull(R.id.list_dl_icon);
        ProgressBar pbLoading = helper.getViewOrNull(R.id.progressbar_downloading);

        // Data index of this song by music ID; 0 when it is not found, and the same 0 as the first
        // row.
        int pos = getMusicPos(musicFile);

        tvLine.setVisibility(View.VISIBLE);
        tvAlbum.setVisibility(View.VISIBLE);
        // The more dialog is wired only in normal mode; in edit mode this button shows the sort
        // icon instead.
        if (oprModelSelListener == null) {
            moreAction.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // Taps within 300 ms of the last accepted tap are ignored; the first tap
                    // passes because lastClickTime starts at 0.
                    if (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 300)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    // On the search screen, songs that are not in the cache get no delete callback
                    // in the dialog.
                    MusicOperateDialog.createMusicDialog((BaseActivity) activity, null, musicFile, removeListener, (activity instanceof LibraryLocalMusicSearchActivity) && cachedMusic == null ? null : delListener, removeOrDelTip, favouriteListener, sourceEvtData
                    );
                }
            });

        }

        String name = musicFile.getName();
        // Names may carry HTML markup, so they are rendered through Html.fromHtml; a null name
        // shows as empty text.
        tvName.setText(name == null ? "" : Html.fromHtml(name));
        // Artist text falls back in order: the artist bean's name, then the plain artist string,
        // then the "unknown" string resource; the album below follows the same chain.
        if (musicFile.getBeArtist() != null && !TextUtils.isEmpty(musicFile.getBeArtist().getName())) {
            tvArtist.setText(Html.fromHtml(musicFile.getBeArtist().getName()));
        } else {
            if (!TextUtils.isEmpty(musicFile.getArtist())) {
                tvArtist.setText(musicFile.getArtist());
            } else {
                tvArtist.setText(getContext().getString(R.string.unknown));
            }
        }

        if (musicFile.getBeAlbum() != null && !TextUtils.isEmpty(musicFile.getBeAlbum().getName())) {
            tvAlbum.setText(Html.fromHtml(musicFile.getBeAlbum().getName()));
        } else {
            if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
                tvAlbum.setText(musicFile.getAlbumt());
            } else {
                tvAlbum.setText(R.string.unknown);
            }
        }

        // The highlight id is read from the player's selected track; when that track is not a
        // MusicFile, the id becomes empty and no row is highlighted.
        Item selectedItem = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
        if (selectedItem instanceof MusicFile) {
            currentPlayMusicId = selectedItem.getItemID();
        } else {
            currentPlayMusicId = "";
        }

        downloadView.setSourceEvtData(sourceEvtData);
        MusicFile cachedFile = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
        // Three download states are passed to the DownloadView: 1 while the song is queued
        // (spinner shown), 2 when it is cached (status icon shown), and 0 otherwise (both hidden).
        if (DownloadManager.getInstance().isInQueue(musicFile.getMusicID(), "MUSIC")) {
            pbLoading.setVisibility(View.VISIBLE);
            imgDl.setVisibility(View.GONE);
            downloadView.setDownloadStatus(musicFile, null, 1);
        } else if (cachedFile != null) {
            downloadView.setDownloadStatus(musicFile, null, 2);
            pbLoading.setVisibility(View.GONE);
            imgDl.setVisibility(View.VISIBLE);
            // Set different icons to show the status for downloads.
            int downloadState = DownloadStatusHelper.getDownloadStatus(musicFile.getMusicID(), "MUSIC");
            // The helper's state picks the status icon; a value outside 1 to 5 leaves whatever
            // image the recycled view already held.
            switch (downloadState) {
                case 1:
                    imgDl.setVisibility(View.GONE);
                    break;
                case 2:
                    imgDl.setImageResource(R.drawable.btn_list_other_song);
                    break;
                case 3:
                    imgDl.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_list_downloaded_h_valid));
                    break;
                case 4:
                    imgDl.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    break;
                case 5:
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_edit_chose_p);
                    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    imgDl.setImageDrawable(drawable);
                    break;
            }


        } else {
            downloadView.setDownloadStatus(musicFile, null, 0);
            pbLoading.setVisibility(View.GONE);
            imgDl.setVisibility(View.GONE);
        }
        // Normal mode hides the check icon and shows the more button; edit mode shows the check
        // icon with its current state at pos.
        if (oprModelSelListener == null) {
            imgSel.setVisibility(View.GONE);
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setImageResource(R.drawable.icon_newui_more);
            SkinManager.getInstance().setImageTint(imgSel, SkinAttribute.imgColor7);
        } else {
            imgSel.setVisibility(View.VISIBLE);
            // In edit mode, only playlist type 2 keeps the sort button visible.
            if (playlistType == 2) {
                moreAction.setVisibility(View.VISIBLE);
            } else {
                moreAction.setVisibility(View.GONE);
            }
            moreAction.setImageResource(R.drawable.sort);
            updateImage(imgSel, pos);
        }
        // A hidden more button overrides both modes above.
        if (!isShowMoreButton) {
            moreAction.setVisibility(View.GONE);
        }

        MusicFile finalMusicFile = musicFile;
        helper.itemView().setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 300)
                    return;
                lastClickTime = System.currentTimeMillis();
                // A tap that arrives after the data was emptied does nothing.
                if (getData().size() == 0) return;
                // The click event is sent before the play or select action; it is skipped when the
                // tracking model name is empty.
                setTrackData(music);
                if (oprModelSelListener == null) {
                    clickItemNormalModel(finalMusicFile, songMixesId);
                } else {
                    clickItemEditModel(v, imgSel, finalMusicFile);
                }
            }
        });
        imgSel.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 300)
                    return;
                lastClickTime = System.currentTimeMillis();
                if (getData().size() == 0) return;
                clickItemEditModel(v, imgSel, finalMusicFile);
            }
        });

        View listPlayIcon = helper.getViewOrNull(R.id.list_video_icon);
        // In play-count mode the video icon is hidden and the count from the download cache is
        // shown in its place.
        if (isShowPlayTimes) {
            listPlayIcon.setVisibility(View.GONE);
            helper.getViewOrNull(R.id.listen_tx).setVisibility(View.VISIBLE);
            int local = DownloadCacheManager.getInstance().getDownloadCount(music.getMusicID(), "MUSIC");
            // Counts are capped for display: 42 shows "42", 1000 or more shows "999+", and 0 or
            // less shows "0".
            if (local > 0) {
                ((TextView) helper.getViewOrNull(R.id.listen_tx)).setText(local >= 1000 ? "999+" : (local + ""));
            } else {
                ((TextView) helper.getViewOrNull(R.id.listen_tx)).setText("0");
            }
        } else {
            // The count view is null-checked here because this layout may not contain it.
            if (helper.getViewOrNull(R.id.listen_tx) != null) {
                helper.getViewOrNull(R.id.listen_tx).setVisibility(View.GONE);
            }
            if (musicFile.getVideo() != null) {//有视频
                listPlayIcon.setVisibility(View.VISIBLE);
            } else {
                listPlayIcon.setVisibility(View.GONE);
            }
            listPlayIcon.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 300)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    // Opening the video is allowed only in normal mode, and only when the song has
                    // a video.
                    if (oprModelSelListener == null) {
                        if (finalMusicFile.getVideo() != null) {
                            NavigationUtils.openVideoDetail(getContext(), finalMusicFile.getVideo().getVideoSource(), finalMusicFile.getVideo().getVideoID(), false, null);
                        }
                    }
                }
            });
        }

        // Background and favourite icon are reset first, because a recycled holder may still carry
        // the highlight from another song.
        helper.itemView().setBackground(null);
        collectionIcon.setVisibility(View.GONE);
        // The highlight applies only in normal mode, and only when the playing id is non-empty and
        // equals this row's music ID.
        if (oprModelSelListener == null && !TextUtils.isEmpty(currentPlayMusicId) && currentPlayMusicId.equals(musicFile.getMusicID())) {
            SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvArtist, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvLine, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvAlbum, SkinAttribute.textColor1);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.sound_wave);
            drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            helper.itemView().setBackground(songSelectedBgDraw);
            FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
            if (isShowFavorite) {
                collectionIcon.setVisibility(View.VISIBLE);
                // The filled heart shows only for a logged-in user whose favourite cache lists
                // this song; a missing cache counts as not a favourite.
                if (UserManager.getInstance().isLoggedIn() && cache != null && cache.isFavorite(musicFile.getMusicID(), "MUSIC")) {
                    collectionIcon.setImageResource(R.drawable.icon_favorite_p);
                } else {
                    collectionIcon.setImageResource(R.drawable.icon_favorite_n);
                }
                collectionIcon.setOnClickListener(new View.OnClickListener() {
                    private long lastClickTime = 0;

                    @Override
                    public void onClick(View v) {
                        if (System.currentTimeMillis() - lastClickTime > 0
                                && System.currentTimeMillis() - lastClickTime < 300)
                            return;
                        // The click event is sent before the login check, so taps from logged-out
                        // users are reported as well.
                        EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", musicFile.getItemID(), musicFile.getBeanType(), sourceEvtData);
                        lastClickTime = System.currentTimeMillis();
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginDialogHelper.showLoginDialogForSource(activity, 2);
                            return;
                        }
                        FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
                        if (cache == null)
                            return;
                        // When toggleItem returns false, the icon stays as it was and no toast is
                        // shown; otherwise the icon and the toast follow the cache's new state.
                        boolean isTrue = cache.toggleItem(musicFile);
                        boolean isFavoriteByBackend = cache.isFavorite(musicFile.getMusicID(), "MUSIC");
                        if (isTrue) { //Judge whether the backend succeed
                            //Check whether favorite
                            if (isFavoriteByBackend) {
                                collectionIcon.setImageResource(R.drawable.icon_favorite_p);
                                ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                            } else {
                                collectionIcon.setImageResource(R.drawable.icon_favorite_n);
                                ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                            }
                        }
                    }
                });
            }
        } else {
            SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(tvArtist, SkinAttribute.textColor3);
            SkinManager.getInstance().setTextColor2(tvLine, SkinAttribute.textColor3);
            SkinManager.getInstance().setTextColor2(tvAlbum, SkinAttribute.textColor3);
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Binds the nested "you may also like" row: it keeps at most one nested adapter alive,
     * replacing and unregistering it when the RecyclerView holds a different one, and otherwise
     * only swaps its list.
     */
    private void convertRecommendMusicGroup(BaseViewHolderEx helper, RecommendMusicGroup music) {
        ProgressBar pb = helper.getViewOrNull(R.id.proBarChangeBatch);
        ImageView imgView = helper.getViewOrNull(R.id.imgChangeBatch);
        RecyclerView rv = helper.getViewOrNull(R.id.rv_inner_recommend);
        // 设置加载的圈圈
        Drawable indeterminateDrawable = pb.getIndeterminateDrawable();
        indeterminateDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        // Each bind resets the refresh control to idle: the icon is shown and the spinner is
        // hidden.
        imgView.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        if (rv.getLayoutManager() == null) {
            rv.setLayoutManager(new LinearLayoutManager(activity));
        }
        // The group stores its data index, which is its layout position minus the header count.
        music.setPosition(helper.layoutPosition() - getHeaderLayoutCount());
        List<Music> list = music.getMusics();
        LocalMusicCommonAdapter recommendAdapter = (LocalMusicCommonAdapter) rv.getAdapter();
        // A new nested adapter registers its own forever-observers, so the one it replaces must be
        // unregistered and its exposure data cleared first. When the RecyclerView already has the
        // current nested adapter, only its list is swapped.
        if (recommendAdapter == null || recommendAdapter != innerRecommendAdapter) {
            if (innerRecommendAdapter != null) {
                innerRecommendAdapter.unRegisterReceiver();
                innerRecommendAdapter.clearTrackPointAllViewsData();
            }
            // The nested adapter is in normal mode with no callbacks and no play counts, and its
            // recommend flag is set just below. Its constructor registers its own tracker and
            // observers, which is why the replaced adapter is unregistered above.
            recommendAdapter = new LocalMusicCommonAdapter(activity, R.layout.item_local_edit_song, list, 0, null, null, null,
                    null, null, false);
            recommendAdapter.setIsRecommend(true);
            String trackPointLoadTag = null;
            SourceEvtData sourceEvtData = null;
            // Only playlist types 1 and 2 get source data; other types leave it null. Only type 2
            // sets a load tag and a custom item-click event id.
            if (1 == playlistType) {
                sourceEvtData = new SourceEvtData("Lib_Local_Song_YMAL", this.sourceEvtData != null ? this.sourceEvtData.getVisitSource() : "Other", null,
                        "LocalMusic_YouMayAlsoLike", "LocalMusic_Songs_YouMayAlsoLike");
                sourceEvtData.setDownloadSource("LocalMusic_YouMayAlsoLike");
                sourceEvtData.setClickSource("LocalMusic_YouMayAlsoLike");
                sourceEvtData.setSingSource("Other");
            } else if (2 == playlistType) {
                trackPointLoadTag = String.format("LIB_TAB_%1$s_TAB_%2$s_IYMAL", "FavouriteMusic", "Songs");
                sourceEvtData = new SourceEvtData("Lib_FavMusic_Songs_YMAL", this.sourceEvtData != null ? this.sourceEvtData.getVisitSource() : "Other");
                sourceEvtData.setDownloadSource("Lib_FavMusic_Songs_YMAL");
                sourceEvtData.setClickSource("Lib_FavMusic_Songs_YMAL");
                sourceEvtData.setSingSource("Other");
                recommendAdapter.setItemClickEvtID(String.format("LIB_TAB_%1$s_TAB_%2$s_IYMAL_ITEM_CLICK", "FavouriteMusic", "Songs"));
            }
            // Exposure tracking is started for the nested list only when a load tag was built,
            // which happens only for type 2.
            if (!TextUtils.isEmpty(trackPointLoadTag)) {
                recommendAdapter.initTrackPointData(rv, trackPointLoadTag, null, true);
            }
            recommendAdapter.setSourceEvtData(sourceEvtData);
            rv.setAdapter(recommendAdapter);
        } else {
            // The same nested adapter is reused, so no new observers are registered.
            recommendAdapter.setList(list);
        }
        innerRecommendAdapter = recommendAdapter;
    }

    /**
     * 清除trackpoint曝光所有的数据
     */
    @Override
    public void clearTrackPointAllViewsData() {
        // Besides clearing its own exposure data, this adapter clears the nested adapter's and
        // drops the ad map, so ad rows stay empty until setAdViewMap is called again.
        super.clearTrackPointAllViewsData();
        if (innerRecommendAdapter != null) {
            innerRecommendAdapter.clearTrackPointAllViewsData();
        }
        if (adViewMap != null) {
            adViewMap.clear();
            adViewMap = null;
        }
    }

    @Override
    public void checkVisibility(boolean isOnlyCallResume) {
        // The nested adapter is not seen by the outer tracking pass, so the visibility check is
        // forwarded to it.
        super.checkVisibility(isOnlyCallResume);
        if (innerRecommendAdapter != null) {
            innerRecommendAdapter.checkVisibility(isOnlyCallResume);
        }
    }

    @Override
    public void resetTrackView(boolean isOnlyCallResume) {
        // The reset is forwarded in the same way, so the nested rows are tracked again together
        // with the outer rows.
        super.resetTrackView(isOnlyCallResume);
        if (innerRecommendAdapter != null) {
            innerRecommendAdapter.resetTrackView(isOnlyCallResume);
        }
    }

    /**
     * Toggles the row's check state, lets the predicate veto it, then refreshes the icon and
     * passes a cleaned-up copy of the names to the selection listener.
     */
    private void clickItemEditModel(View v, ImageView imgSel, Music music) {
        // The toggle happens before the predicate runs; when the predicate rejects, a second
        // toggle restores the earlier value and the method returns before the icon or listener is
        // touched.
        toggleSatus(getMusicPos(music));
        if (isCanOprListener != null && !isCanOprListener.test(music)) {// 不符合条件
            toggleSatus(getMusicPos(music));
            return;
        }
        updateImage(imgSel, getMusicPos(music));
        // The artist and album names are converted in place from HTML to plain text on the given
        // object, which may be the shared cached MusicFile.
        music.formatName();
        if (music.getBeArtist() != null && music.getBeArtist().getName() != null) {
            music.getBeArtist().setName(Html.fromHtml(music.getBeArtist().getName()).toString());
        }
        if (music.getBeAlbum() != null && music.getBeAlbum().getName() != null) {
            music.getBeAlbum().setName(Html.fromHtml(music.getBeAlbum().getName()).toString());
        }
        // The check icon is stored as the tapped view's tag so the listener can reach it, whether
        // the tap came from the row or from the icon.
        v.setTag(imgSel);
        oprModelSelListener.onItemClick(v, music);
    }

    /**
     * Linear search by music ID: for data ids [a, b, c], asking for b returns 1. A null argument,
     * empty ids or no match all return 0.
     */
    private int getMusicPos(Music music) {
        if (music == null) {
            return 0;
        }
        int pos = 0;
        // Recommend and ad entries still advance pos, so the result is an index into getData(),
        // which is what mSelectStatusList uses.
        for (Music mPlaylist : getData()) {
            if (mPlaylist != null && !TextUtils.isEmpty(mPlaylist.getMusicID()) && !TextUtils.isEmpty(music.getMusicID())) {
                if (mPlaylist.getMusicID().equals(music.getMusicID())) {
                    return pos;
                }
            }
            pos++;
        }
        return 0;
    }

    /**
     * Shows the selected or unselected check icon for the given position.
     */
    private void updateImage(ImageView imageView, int pos) {

        if (getCheckdSatus(pos)) {
            imageView.setImageResource(R.drawable.icon_edit_selected);

            SkinManager.getInstance().setImageTint(imageView, SkinAttribute.imgColor2);
        } else {
            imageView.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(imageView, SkinAttribute.imgColor3);
        }
    }

    /**
     * Plays the whole list starting at the tapped song. The copy lets the recommend groups and ad
     * rows be removed without touching the adapter data.
     */
    private void clickItemNormalModel(MusicFile music, long songMixesId) {
        // Create a copy of the model so as to use remove operation.
        List<MusicFile> playList = MusicFile.newMusicFiles(getData());
        // An empty data list plays nothing.
        if (playList.size() == 0) return;
        Iterator<MusicFile> it = playList.iterator();
        while (it.hasNext()) {
            MusicFile next = it.next();
            // Non-song rows are removed from the copy so that the index computed next matches the
            // list the player receives.
            if (next instanceof RecommendMusicGroup || next instanceof MusicAdBean) {
                it.remove();
            }
        }
        // Example: data [A, recommend group, B] becomes [A, B], and a tap on B plays from index 1;
        // a song that is not found starts playback at 0.
        int index = 0;
        for (int i = 0; i < playList.size(); i++) {
            if (TextUtils.equals(playList.get(i).getMusicID(), music.getMusicID())) {
                index = i;
                break;
            }
        }
        // The player receives the filtered list with the start index, the list type and the source
        // data; the interstitial trigger is left to the callback below.
        PlayParamBean beanPlay = new PlayParamBean();
        beanPlay.setSelected(index);
        beanPlay.setTrackListType(playlistType);
        beanPlay.setSourceEvtData(sourceEvtData);
        beanPlay.setOkResultHandler(0);
        beanPlay.setOnlyForPremiumHanlder(0);
        beanPlay.setTriggerAd(false);
        beanPlay.setCallBack(new PlayParamBean.PlayCallback() {
            @Override
            public void playCallBack(PlayCheckerTempBean playCheckerTempBean) {
                // A default interstitial is requested only when the play check reports result 0.
                if (playCheckerTempBean.getResult() == 0)
                    InterstitialAdManager.getInstance().triggerInterstitialDefault();
            }
        });
        PalmMusicPlayer.getInstance().playWithParams(playList, beanPlay);
    }

    /**
     * Positions beyond either the data or the selection list read as unchecked.
     */
    public boolean getCheckdSatus(int pos) {
        if (pos < getData().size() && pos < mSelectStatusList.size()) {
            return mSelectStatusList.get(pos).isChecked;
        }
        return false;
    }

    /**
     * Counts every checked entry in the selection list, including entries past the current data
     * size if the list was not shrunk.
     */
    public int getSelectCount() {
        int count = 0;
        for (CheckStatus status : mSelectStatusList) {
            if (status.isChecked)
                count++;
        }
        return count;
    }

    /**
     * For checked indices 0 and 2, the result is [item 2, item 0]: last data index first.
     */
    public List<Music> getSelectMusics() {
        List<Music> selectedMusics = new ArrayList<>();
        //编辑的时候也是需要获取所选内容 先倒叙
        for (int i = getData().size() - 1; i >= 0; i--) {
            if (getCheckdSatus(i)) {
                selectedMusics.add((getData().get(i)));
            }
        }
        return selectedMusics;
    }

    public void setIsShowPlayTimes(boolean isShowPlayTimes) {
        this.isShowPlayTimes = isShowPlayTimes;
    }

    /**
     * Writes at positions out of range are ignored; nothing is redrawn, so callers refresh the
     * view themselves.
     */
    public void setSelectSatus(int pos, boolean aex) {
        if (pos < getData().size() && pos < mSelectStatusList.size()) {
            mSelectStatusList.get(pos).isChecked = aex;
        }
    }

    /**
     * Sets every entry and then redraws, since the check icons are read only at bind time.
     */
    public void setSelectStatusAll(boolean selected) {
        for (CheckStatus status : mSelectStatusList) {
            status.isChecked = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Discards all check states and creates one unchecked entry per current data item; a null data
     * list leaves the selection list untouched.
     */
    public void resetSelectStatusList() {
        if (getData() == null) return;
        int length = getData().size();
        mSelectStatusList.clear();
        for (int i = 0; i < length; i++) {
            mSelectStatusList.add(new CheckStatus());
        }
    }

    /**
     * Only grows the list, appending unchecked entries, so existing checks stay at their indices;
     * it never shrinks when data is removed.
     */
    public void updateSelectStatusList() {
        if (getData() == null) return;
        if (mSelectStatusList.size() < getData().size()) {
            for (int i = mSelectStatusList.size(); i < getData().size(); i++) {
                mSelectStatusList.add(new CheckStatus());
            }
        }
    }

    /**
     * Flips the state at pos; an out-of-range position is a no-op.
     */
    public void toggleSatus(int pos) {
        if (pos < getData().size() && pos < mSelectStatusList.size())
            mSelectStatusList.get(pos).isChecked = !mSelectStatusList.get(pos).isChecked;
    }

    /**
     * Redraws only when the download's item id equals the music ID of some item in this list; a
     * null file or an empty list causes no redraw.
     */
    public void actionReceive(DownloadFile downloadFile, String action) {
        if (getData() == null) return;
        List<Music> data = getData();
        boolean isHas = false;
        if (downloadFile != null) {
            for (Music music : data) {
                if (music.getMusicID().equals(downloadFile.getItemID())) {
                    isHas = true;
                    break;
                }
            }
        }
        // Downloads of songs that are not in this list are ignored, which avoids redrawing the
        // whole list for unrelated files.
        if (!isHas) return;
        notifyDataSetChanged();

    }


    /**
     * The song is found by music ID, so a song that is absent maps to index 0 and reports the
     * first row's state.
     */
    public boolean isSel(Music music) {
        return getCheckdSatus(getMusicPos(music));
    }

    public LocalMusicCommonAdapter getInnerRecommendAdapter() {
        return innerRecommendAdapter;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * The map must be keyed by data index, because convertAd subtracts the header count from the
     * layout position before the lookup.
     */
    public void setAdViewMap(SparseArray<LibraryAdHelper> adViewMap) {
        this.adViewMap = adViewMap;
    }

    /**
     * Returns the standard load-more module bound to the adapter it is given.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }


    /**
     * Sends an item-click event for the song, with a null artist replaced by the "unknown" string;
     * nothing is sent when the inherited model name is empty.
     */
    public void setTrackData(Music music) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setItemID(music.getItemID());
        data.setItemType("MUSIC");
        data.setLocalItemName(music.getName());
        data.setLocalItemArtist(music.getArtist() == null ? getContext().getString(R.string.unknown) : music.getArtist());
        data.setRcmdEngine(music.getRcmdEngine());
        data.setRcmdEngineVersion(music.getRcmdEngineVersion());

        // The event name is the explicit item-click id when one was set; otherwise, with model
        // name X and group name Y, it is "X_Y_CLICK", or "X_CLICK" when the group name is empty.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            sb.append(itemClickEvtID);
        } else if (TextUtils.isEmpty(groupName)) {
            sb.append(modelName);
            sb.append("_");
            sb.append("CLICK");
        } else {
            sb.append(modelName);
            sb.append("_");
            sb.append(groupName);
            sb.append("_");
            sb.append("CLICK");
        }
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(sb.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
