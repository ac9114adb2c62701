/*
 * Binds a RecyclerView list of podcast episodes, plus section-header rows, to item views. Each
 * episode row shows its cover, title, HTML description, publish date, time left with a circular
 * progress ring, a play button and seek bar that follow the global player, and a download status
 * view. The constructor registers a playing-index tracker and a download-status observer. Both
 * stay active until unRegisterReceiver is called, and each one triggers a full rebind when it
 * fires. Row binding, the more-options dialog and setPodcastProgressMap share saved progress
 * through podcastProgressMap and currentPodcastProgress. An edit-mode selection map is kept
 * alongside the row data.
 */
package com.obrerel.ui.podcast.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CircleProgressBarView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.PodcastProgress;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.DrawableCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PodcastProgressUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.podcast.EpisodeDetailActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.PodcastPlayHelper;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.ItemClickListener;
import app.ads.InterstitialAdManager;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.ColorGradient;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An episode whose item ID is "-1" is a section header and is bound only by convertSectionTime.
 * Every other row goes through the five convert steps. This one listener handles clicks for all
 * row controls and reads the Episode back from each view's tag.
 */
public class EpisodeNewAdapter extends TrackPointAdapter<Episode> implements DraggableModule, LoadMoreModule, View.OnClickListener {

    /**
     * View type values returned by getDefItemViewType and checked in onCreateDefViewHolder.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_SECTION_TIME = 1;

    private BaseActivity mContext;
    /**
     * mDatas is the list given to the constructor, or an empty list when that was null.
     * episodeList is pointed back at mDatas in resetSelect and clickToPlay, and actionReceive
     * scans it.
     */
    private List<Episode> mDatas;
    private List<Episode> episodeList;
    private String showID = "";
    /**
     * Maps an episode ID to its edit-mode selection flag. resetSelect writes false for every
     * episode, and only IDs already present can be toggled by editModeClick.
     */
    private Map<String, Boolean> musicSelectState = new HashMap();
    private boolean isEditMode = false;
    private ItemClickListener oprModelSelListener;
    FavoriteCache favoriteCache;
    private ActionCallback playAllStatusListener, favoriteListener;
    /**
     * Tracks which item in the same list is playing and calls the listener set in the constructor
     * when that index changes.
     */
    PlayingIndexTracker<Episode> mMusicChargReceive;
    /**
     * ID of the player's selected track. It is refreshed on index changes and on every
     * convertCurrentPlaying, and is "0" when there is no selected track.
     */
    private String currentPlayId;
    private DownloadActionListener downloadActionListener;
    /**
     * Layout position of the row last bound as the selected episode, or -1 after that row rebinds
     * as not selected. notifyDataChangeByProgress refreshes only this row.
     */
    private int currenItemPosition;
    private boolean isShowPlayTimes;
    private String itemClickEvtID;
    private SourceEvtData sourceEvtData;
    /**
     * Left-to-right gradient from imgColor2 at 10% alpha to fully transparent, built once in the
     * constructor.
     */
    private GradientDrawable selectedBgDraw;
    /**
     * Saved progress keyed by episode ID. It comes from setPodcastProgressMap, or is created
     * lazily in convertCurrentPlaying when the host is PodcastDetailActivity.
     */
    private HashMap<String, PodcastProgress> podcastProgressMap;
    private final int playlistType;

    /**
     * One drawable instance is handed to every seek bar that has none, so the tint set in the
     * constructor applies to all rows.
     */
    Drawable seekProgressDrawable;

    /**
     * Format strings that take the whole number of minutes as an int argument. They are loaded
     * once rather than on every bind.
     */
    private String minLeft, min;

    /**
     * Pixel sizes computed once from the activity's density. dp15 is the top margin for section
     * headers that are not at position 0.
     */
    private final int dp7;
    private final int dp15;
    private final int dp42;

    public EpisodeNewAdapter(BaseActivity context, List<Episode> items, String showID, int playlistType) {
        super(R.layout.episode_new_item, items);
        dp7 = DensityUtils.dpToPx(context, 7);
        dp15 = DensityUtils.dpToPx(context, 15);
        dp42 = DensityUtils.dpToPx(context, 42);
        this.mContext = context;
        // A null list is replaced so that resetSelect and the tracker can iterate it. The
        // superclass call above has already received the original argument.
        if (items == null) {
            items = new ArrayList<>();
        }
        mDatas = items;
        episodeList = new ArrayList<>();
        episodeList = items;
        this.showID = showID;
        this.playlistType = playlistType;
        // The download observer is registered before any rows exist. resetSelect then needs mDatas
        // to be non-null, which the replacement above guarantees.
        initReceiver();
        resetSelect();
        favoriteCache = UserManager.getInstance().getFavoriteCache();
        mMusicChargReceive = new PlayingIndexTracker<Episode>(context);
        mMusicChargReceive.setItems(items);
        // The tracker stays registered until unRegisterReceiver runs, so the owner must call that
        // when the list goes away.
        mMusicChargReceive.register();
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (playAllStatusListener != null) {
                    playAllStatusListener.onAction(null);
                }
                currentPlayId = mMusicChargReceive.getSelectedItemId();
                notifyDataSetChanged();
            }

        });
        //播放中的项目背景
        int[] colors = {ColorGradient.withScaledAlpha(0.1f, SkinAttribute.imgColor2), 0};
        selectedBgDraw = new GradientDrawable();
        selectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        selectedBgDraw.setColors(colors);
        selectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        selectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        minLeft = mContext.getResources().getString(R.string.min_left);
        min = mContext.getResources().getString(R.string.min);

        // Only when the resource is a LayerDrawable are its first two layers tinted with
        // imgColor2. Any other drawable type is used untinted.
        seekProgressDrawable = mContext.getResources().getDrawable(R.drawable.episode_item_seek_progress);
        if (seekProgressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) seekProgressDrawable;
            layerDrawable.getDrawable(0).setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(1).setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }


    /**
     * Records the RecyclerView in the base adapter and then attaches this adapter to it.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
        recyclerView.setAdapter(this);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // An item ID of "-1" marks a header row. convert uses the same test, so the two checks
        // must stay in step.
        if (getItem(position) != null && "-1".equals(getItem(position).getItemID())) {
            return TYPE_SECTION_TIME;
        }
        return TYPE_ITEM;
    }

    @Override
    protected BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_TIME) {
            // convertSectionTime casts the root view to TextView, so this layout's root must be a
            // TextView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_updates_section, parent, false);
            return new BaseViewHolderEx(view);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void convert(BaseViewHolderEx helper, Episode episode) {
        if (episode != null && "-1".equals(episode.getItemID())) {
            convertSectionTime(helper, episode);
            return;
        }
        // Order matters. convertTimeLeft sets the time text and played icon from saved progress,
        // and convertCurrentPlaying then overwrites them for the selected episode with the live
        // player position.
        convertAddShowView(helper.itemView(), helper.layoutPosition(), episode);
        convertEpisode(helper, episode);
        convertTimeLeft(helper, episode);
        convertCurrentPlaying(helper, episode);
        convertDownload(helper, episode);
    }

    private void convertEpisode(BaseViewHolderEx helper, Episode episode) {
        // The tag carries the Episode that onClick reads back. Rows are recycled, so the tags and
        // listeners are reset on every bind.
        helper.getViewOrNull(R.id.rlEpisode).setTag(episode);
        helper.getViewOrNull(R.id.rlEpisode).setOnClickListener(this);

        ImageView ivCover = (ImageView) helper.getViewOrNull(R.id.iv_cover);
        TextView tvName = (TextView) helper.getViewOrNull(R.id.tv_name);
        TextView tvDesc = (TextView) helper.getViewOrNull(R.id.tv_desc);
        TextView tvDate = (TextView) helper.getViewOrNull(R.id.tv_date);

        helper.getViewOrNull(R.id.iv_play).setOnClickListener(this);
        // The layout position is stored under the key R.id.iv_play, separate from the plain
        // Episode tag. onClick reads it with v.getId() as the key and passes it to clickToPlay as
        // the selected index.
        helper.getViewOrNull(R.id.iv_play).setTag(R.id.iv_play, helper.layoutPosition());
        helper.getViewOrNull(R.id.iv_play).setTag(episode);
        helper.getViewOrNull(R.id.iv_add_to_play).setOnClickListener(this);
        helper.getViewOrNull(R.id.iv_more).setOnClickListener(this);
        helper.getViewOrNull(R.id.iv_add_to_play).setTag(episode);
        helper.getViewOrNull(R.id.iv_more).setTag(episode);

        // The cover URL is built from the episode's cover path for the "_80_80." size, with the
        // default podcast icon as fallback.
        ImageLoader.loadImageWithColor(ivCover, ItemCache.getInstance().buildImageUrl(episode.getCover("_80_80.")), R.drawable.podcast_default_icon);
        // 图片加一个黑背景
        ivCover.setBackground(DrawableCache.getInstance().getColorDrawable(ivCover, R.drawable.black_background, SkinAttribute.imgColor10));

        tvName.setText(episode.getTitle());
        // Descriptions may contain HTML markup, which is rendered as styled text.
        tvDesc.setText(Html.fromHtml(episode.getDescription()));
        tvDate.setText(TimeUtils.formatPubDate(episode));
    }

    /**
     * Progress and duration are treated as seconds. With duration 1320 and progress 0, remaining
     * is 1320 and equals the duration, so "22" is shown in the min format. With progress 60,
     * remaining is 1260 and 21 is shown in the min-left format. With progress 1318, remaining is
     * 2, which is at most 3, so the row shows played.
     */
    public void convertTimeLeft(BaseViewHolderEx helper, Episode episode) {
        CircleProgressBarView circleProgress = (CircleProgressBarView) helper.getViewOrNull(R.id.circleProgress);
        TextView tvTimeLeft = (TextView) helper.getViewOrNull(R.id.tv_time_left);

        // The row may be recycled, so the played icon and ring are cleared before any state is
        // applied.
        helper.getViewOrNull(R.id.iv_played_icon).setVisibility(View.GONE);
        circleProgress.setProgress(0L);

        long progress = 0;
        long duration = episode.getDuration();

        PodcastProgress podcastProgress = null;
        if (podcastProgressMap != null) {
            podcastProgress = podcastProgressMap.get(episode.getEpisodeID());
        }

        // A live record for the same episode overrides the saved one. When the episode also has a
        // saved entry, the live progress is written into that map entry, so the more-options
        // dialog sees it too.
        if (currentPodcastProgress != null && TextUtils.equals(currentPodcastProgress.getEpisodeID(), episode.getEpisodeID())) {
            if (podcastProgress == null) {
                podcastProgress = currentPodcastProgress;
            } else  {
                podcastProgress.setProgress(currentPodcastProgress.getProgress());
            }
        }

        if (podcastProgress != null) {
            progress = podcastProgress.getProgress();
            // 有历史播放记录，使用记录中的时长
            duration = podcastProgress.getEpisode().getDuration();
        }

        // 统一的剩余时间计算
        long remainingTime = duration - progress;
        float minutesLeft = remainingTime / 60f;
        // The ring gets progress only in the not-played branch. A finished episode shows the icon
        // with an empty ring, because the reset above set it to 0.
        circleProgress.setMax(duration);

        // 判断是否已播放完毕：剩余时间小于等于3秒
        if (remainingTime <= 3) {
            // 显示为已播完状态：iv_played_icon可见
            helper.getViewOrNull(R.id.iv_played_icon).setVisibility(View.VISIBLE);
            tvTimeLeft.setText(R.string.played);
            SkinManager.getInstance().setTextColor2(tvTimeLeft, SkinAttribute.textColor6);
        } else {
            circleProgress.setProgress(progress);
            // 最小显示1分钟
            if (minutesLeft < 1) minutesLeft = 1;

            // 判断是否已开始播放
            if (remainingTime >= duration) {
                // 未播放状态：剩余时间等于总时长，显示总时长（如"22min"）
                tvTimeLeft.setText(String.format(min, (int) minutesLeft));
                SkinManager.getInstance().setTextColor2(tvTimeLeft, SkinAttribute.textColor6);
            } else {
                // 已播放状态：剩余时间小于总时长，显示剩余时间（如"21min left"）
                tvTimeLeft.setText(String.format(minLeft, (int) minutesLeft));
                SkinManager.getInstance().setTextColor2(tvTimeLeft, SkinAttribute.textColor1);
            }
        }
    }

    /**
     * The selected episode's play button has three states. A prepared, playing player shows the
     * resume icon, a prepared but not playing one starts the animated prepared icon, and no
     * prepared player shows the default icon. The seek bar is shown for the selected row in all
     * three states.
     */
    private void convertCurrentPlaying(BaseViewHolderEx helper, Episode episode) {
        SeekBar seekBar = (SeekBar) helper.getViewOrNull(R.id.seekbar);
        ImageView ivPlay = (ImageView) helper.getViewOrNull(R.id.iv_play);
        Item item = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
        // "0" stands for no selected track, so no row matches it.
        currentPlayId = item != null ? item.getItemID() : "0";
        if (!PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            Drawable drawable = ivPlay.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Rows that are not selected get the default icon with any animation stopped, and the
            // seek bar hidden. currenItemPosition is set to -1 if it pointed at this row.
            ivPlay.setImageResource(R.drawable.item_play_default_icon);
            ivPlay.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            ivPlay.setBackground(null);
            seekBar.setVisibility(View.GONE);
            if (currenItemPosition == helper.layoutPosition()) {
                currenItemPosition = -1;
            }
        } else {
            // getProxyPlayer can return null, so every use below checks it first.
            PlayerController2 proxyPlayer = PalmMusicPlayer.getInstance().getProxyPlayer();
            boolean prepared = proxyPlayer != null && proxyPlayer.isPrepared();
            if (prepared) {
                if (proxyPlayer.isPlaying()) {
                    Drawable drawable = ivPlay.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                    ivPlay.setImageResource(R.drawable.item_play_resume_icon);
                    ivPlay.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    ivPlay.setBackground(null);

                    final int progress = proxyPlayer.getPosition();
                    // A new live record is created whenever the playing episode differs from the
                    // current one. Inside PodcastDetailActivity it is also stored in the map and
                    // the map is passed back to the activity.
                    if (currentPodcastProgress == null || !TextUtils.equals(currentPodcastProgress.getEpisodeID(), episode.getEpisodeID())) {
                        currentPodcastProgress = new PodcastProgress();
                        currentPodcastProgress.setEpisode(episode);
                        currentPodcastProgress.setEpisodeID(episode.getEpisodeID());
                        if (mContext instanceof PodcastDetailActivity) {
                            PodcastDetailActivity podcastDetailActivity = (PodcastDetailActivity) mContext;
                            if (podcastProgressMap == null) {
                                podcastProgressMap = new HashMap<>();
                            }
                            podcastProgressMap.put(episode.getEpisodeID(), currentPodcastProgress);
                            podcastDetailActivity.setProgressMap(podcastProgressMap);
                        }
                    }
                    // Below 3 seconds the values from convertTimeLeft are kept.
                    if (progress >= 3) {
                        if (item instanceof Episode) {
                            // The row's duration is taken from the player's track when that track
                            // is an Episode, so the time left matches the player.
                            episode.setDuration(((Episode) item).getDuration());
                        }
                        currentPodcastProgress.setProgress(progress);

                        TextView tvTimeLeft = (TextView) helper.getViewOrNull(R.id.tv_time_left);
                        // With duration 1320 and position 1300, 20 seconds left is 0.33 minutes,
                        // shown as 1 minute left. At position 1320 the result is 0, so the row
                        // shows played. Here played means no time left at all, unlike the 3-second
                        // margin in convertTimeLeft.
                        float minutesLeft = ((long) currentPodcastProgress.getEpisode().getDuration() - progress) / 60f;
                        if (minutesLeft <= 0) {
                            helper.getViewOrNull(R.id.iv_played_icon).setVisibility(View.VISIBLE);
                            tvTimeLeft.setText(R.string.played);
                            SkinManager.getInstance().setTextColor2(tvTimeLeft, SkinAttribute.textColor6);
                        } else {
                            // 最小显示1分钟
                            if (minutesLeft < 1) minutesLeft = 1;
                            tvTimeLeft.setText(String.format(minLeft, (int) minutesLeft));
                            SkinManager.getInstance().setTextColor2(tvTimeLeft, SkinAttribute.textColor1);
                        }
                    }
                } else {
                    // The background is tinted with imgColor2 and the icon with bgColor5. The
                    // play_prepared resource must be an AnimationDrawable, because it is cast and
                    // started.
                    Drawable playDrawable = mContext.getResources().getDrawable(R.drawable.item_play_prepared_bg);
                    playDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    ivPlay.setBackground(playDrawable);
                    ivPlay.setImageResource(R.drawable.play_prepared);
                    ivPlay.setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_ATOP);
                    ((AnimationDrawable) ivPlay.getDrawable()).start();
                }
            } else {
                // When no player exists or it is not prepared, any running animation is stopped
                // and the default icon is shown.
                Drawable drawable = ivPlay.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                ivPlay.setImageResource(R.drawable.item_play_default_icon);
                ivPlay.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                ivPlay.setBackground(null);
            }

            seekBar.setVisibility(View.VISIBLE);
            // The shared progress drawable is assigned only once per seek bar.
            if (seekBar.getProgressDrawable() == null) {
                seekBar.setProgressDrawable(seekProgressDrawable);
            }
            currenItemPosition = helper.layoutPosition();
            if (proxyPlayer != null) {
                int progress = proxyPlayer.getPosition();
                // The maximum comes from the player's selected track, not from the row. The bar is
                // disabled so it only displays the position.
                seekBar.setMax(((Episode) item).getDuration());
                seekBar.setProgress(progress);
                seekBar.setEnabled(false);

                // The thumb is hidden when it sits within 5dp of either end of the track.
                // Otherwise a freshly tinted thumb is set.
                int trackWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                // Multiplying as a long avoids int overflow. For a 300px track, max 1320 and
                // progress 660, the thumb sits at 150px. With 5dp equal to 10px, both gaps are at
                // least 10, so the thumb is shown. At progress 20 the thumb sits at 4px and is
                // hidden. A max of 0 puts it at 0, which also hides it.
                long thumbPx = seekBar.getMax() > 0 ? (long) progress * trackWidth / seekBar.getMax() : 0;
                int edgePx = DensityUtils.dpToPx(mContext, 5);
                if (thumbPx < edgePx || trackWidth - thumbPx < edgePx) {
                    seekBar.setThumb(null);
                } else {
                    Drawable thumb = mContext.getResources().getDrawable(R.drawable.episode_item_seek_thumb);
                    thumb.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    seekBar.setThumb(thumb);
                }
            }
        }
    }

    /**
     * Nothing happens unless the selected track is an Episode whose ID still equals currentPlayId.
     * A one-item list is fully rebound, and otherwise only the row at currenItemPosition is
     * refreshed.
     */
    public void notifyDataChangeByProgress() {
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            Item item = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
            if (item instanceof Episode && TextUtils.equals(item.getItemID(), this.currentPlayId)) {
                if (getData() != null && getData().size()==1){
                    notifyDataSetChanged();
                }else {
                    notifyItemChanged(this.currenItemPosition);
                }
            }
        }
    }

    /**
     * The status passed to the view is 1 when the episode is in the download queue, whatever its
     * queue state. It is 2 when the episode is only in the download cache, and 0 otherwise. The
     * queue is checked first, so an episode that is both cached and queued shows 1.
     */
    private void convertDownload(BaseViewHolderEx helper, Episode episode) {
        DownloadView downloadView = (DownloadView) helper.getViewOrNull(R.id.downloadView);
        downloadView.setPodcastDetail(true, 24);
        downloadView.setSourceEvtData(this.sourceEvtData);

        Episode downloadedEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
        boolean isDownloading = DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE");

        if (isDownloading && DownloadManager.getInstance().getStateByIds(episode.getEpisodeID(), "EPISODE") == 3) {
            downloadView.setDownloadStatus(episode, showID, 1);
        } else if (isDownloading) {
            downloadView.setDownloadStatus(episode, showID, 1);
        } else if (downloadedEpisode != null) {
            downloadView.setDownloadStatus(episode, showID, 2);
        } else {
            downloadView.setDownloadStatus(episode, showID, 0);
        }
    }

    /**
     * Header rows get no top margin at position 0 and dp15 elsewhere, and show the item's title as
     * their label.
     */
    private void convertSectionTime(BaseViewHolderEx helper, Episode episode) {
        ((RecyclerView.LayoutParams) ((TextView) helper.itemView()).getLayoutParams()).topMargin = helper.layoutPosition() == 0 ? 0 : dp15;
        ((TextView) helper.itemView()).setText(episode.getTitle());
    }


    private void initReceiver() {
        // The observer is kept in downloadObserver so unRegisterReceiver can remove it. Until then
        // the notifier holds a reference to this adapter.
        DownloadStatusNotifier.observeForever(downloadObserver = new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                actionReceive(downloadStatus.getDownloadFile(), downloadStatus.getAction());
            }
        });
    }

    /**
     * Releases the tracker and the download observer and sets both fields to null, so a second
     * call does nothing. After this, index changes and download events no longer refresh rows.
     */
    public void unRegisterReceiver() {
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
            mMusicChargReceive.setListener(null);
            mMusicChargReceive = null;
        }
        if (downloadObserver != null) {
            DownloadStatusNotifier.unobserve(downloadObserver);
            downloadObserver = null;
        }
    }

    private Observer downloadObserver;

    /**
     * The action string is ignored. A full rebind happens only when the file's item ID matches the
     * episode ID of an entry in episodeList, and a null file or no match does nothing. Because
     * equals is called on the episode ID, each listed episode needs a non-null ID.
     */
    public void actionReceive(DownloadFile downloadFileReceive, String action) {
        if (episodeList == null) return;
        boolean isContain = false;
        if (downloadFileReceive != null) {
            for (Episode tr : episodeList) {
                if (tr.getEpisodeID().equals(downloadFileReceive.getItemID())) {
                    isContain = true;
                    break;
                }
            }
        }
        if (!isContain) return;
        notifyDataSetChanged();
    }


    public void setPlayAllStatusListener(ActionCallback l) {
        this.playAllStatusListener = l;
    }

    /**
     * modelName and groupName are inherited fields, and nothing is sent while modelName is empty.
     * The event ID is itemClickEvtID when that is set, otherwise modelName_CLICK, or
     * modelName_groupName_CLICK when a group exists. For example, "SHOW" and "NEW" give
     * "SHOW_NEW_CLICK".
     */
    public void setTrackData(Episode episode) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setItemID(episode.getItemID());
        data.setItemType(episode.getBeanType());
        data.setRcmdEngine(episode.getRcmdEngine());
        data.setRcmdEngineVersion(episode.getRcmdEngineVersion());

        StringBuilder evtID = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            evtID.append(itemClickEvtID);
        } else {
            if (TextUtils.isEmpty(groupName)) {
                evtID.append(modelName).append("_").append("CLICK");
            } else {
                evtID.append(modelName).append("_").append(groupName).append("_").append("CLICK");
            }
        }
        EvlEvent event = EvlEventFactory.buildItemClickEvent(evtID.toString(), data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Live progress record for the episode the player is on. convertCurrentPlaying creates it,
     * convertTimeLeft reads it, and setPodcastProgressMap may swap it for the map's record.
     */
    private PodcastProgress currentPodcastProgress;

    @Override
    public void onClick(View v) {
        Episode episode;
        // Each case reads the Episode from the tag set in convertEpisode, so a view missing its
        // tag would fail the cast.
        switch (v.getId()) {
            case R.id.iv_play:
                episode = (Episode) v.getTag();
                int position = (Integer) v.getTag(v.getId());
                clickToPlay(episode,position);
                break;
            case R.id.iv_add_to_play:
                episode = (Episode) v.getTag();
                EpisodeDialogHelper.addToPlayQueue(mContext, null, episode);
                break;
            case R.id.rlEpisode:
                episode = (Episode) v.getTag();
                // The detail screen gets a fresh SourceEvtData, not this adapter's sourceEvtData.
                EpisodeDetailActivity.launch(mContext, episode.getEpisodeID(), new SourceEvtData());
                break;
            case R.id.iv_more:
                episode = (Episode) v.getTag();
                // The default passed to the dialog is 2. It becomes 1 when the saved progress is
                // less than 3 seconds from the end, for example duration 1320 and progress 1318.
                int from = 2;
                if (podcastProgressMap!=null) {
                    PodcastProgress progress = podcastProgressMap.get(episode.getEpisodeID());
                    if (progress != null) {
                        long duration = (long) progress.getEpisode().getDuration();
                        if (duration - progress.getProgress() < 3) {
                            from = 1;
                        }
                    }
                }
                final Episode moreEpisode = episode;
                // An Integer result of 2 resets the saved progress to 0, and 1 saves the full
                // duration as progress. Other results are ignored.
                EpisodeDialogHelper.showEpisodeDialogWithOptions(mContext, moreEpisode,false, from, value -> {
                    if (value instanceof Integer) {
                        int action = Integer.parseInt(value.toString());
                        if (action == 2) {
                            PodcastProgressUtils.saveAndNotifyProgress(moreEpisode, 0);
                        } else if (action == 1) {
                            PodcastProgressUtils.saveAndNotifyProgress(moreEpisode, moreEpisode.getDuration());
                        }
                    }
                }, sourceEvtData, playlistType, 1);
                break;
        }
    }

    private void clickToPlay(Episode episode,int position) {
        // Tapping the selected episode does not restart it. If the player is prepared it pauses;
        // if a controller exists but is not prepared, the selected track plays. Either way the
        // method returns early.
        if (PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            PlayerController2 playerController = PalmMusicPlayer.getInstance().getProxyPlayer();
            if (playerController != null && playerController.isPrepared()){
                if (playerController != null) {
                    playerController.pause();
                    return;
                }
            }else if (playerController != null) {
                playerController.playSelected(false);
                return;
            }
        }
        // The full play path runs for an episode that is not selected, or when no controller
        // exists. It sends the click event and hands the whole mDatas list to the player, using
        // the tapped row's position as the selected index.
        episodeList = mDatas;
        setTrackData(episode);
        ShowDTO showDTO = episode.getBeShow();
        PlayParamBean playParamBean = new PlayParamBean();
        playParamBean.setSelected(position);
        playParamBean.setTrackListType(playlistType);
        playParamBean.setItem(showDTO);
        playParamBean.setSourceEvtData(sourceEvtData);
        // The OK result handler is 1 inside PodcastDetailActivity and 0 elsewhere. No ad is
        // triggered with playback itself, and the callback triggers interstitial 11 afterwards.
        if (mContext instanceof PodcastDetailActivity) {
            playParamBean.setOkResultHandler(1);
        }
        else {
            playParamBean.setOkResultHandler(0);
        }
        playParamBean.setOnlyForPremiumHanlder(1);
        playParamBean.setTriggerAd(false);
        playParamBean.setCallBack(new PlayParamBean.PlayCallback() {
            @Override
            public void playCallBack(PlayCheckerTempBean tempPlayBean) {
                InterstitialAdManager.getInstance().triggerInterstitial(11);
            }
        });
        PalmMusicPlayer.getInstance().playWithParams(mDatas, playParamBean);
    }

    public DownloadActionListener getDownloadActionListener() {
        return null;
    }

    public interface DownloadActionListener {

    }

    /**
     * Writes false for every episode ID in mDatas. Existing true flags are overwritten, but the
     * map is not cleared, so entries for IDs no longer in the list remain.
     */
    public void resetSelect() {
        episodeList = mDatas;
        for (Episode episode : episodeList) {
            musicSelectState.put(episode.getEpisodeID(), false);
        }
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setOprModelSelListener(ItemClickListener l) {
        oprModelSelListener = l;
    }


    /**
     * The flag is toggled only when the ID already has an entry. The icon and tint then follow the
     * resulting flag, and DetailColActivity and the listener are told about the change.
     */
    private void editModeClick(ImageView checkBox, Episode episode) {
        if (musicSelectState.get(episode.getEpisodeID()) != null)
            musicSelectState.put(episode.getEpisodeID(), !musicSelectState.get(episode.getEpisodeID()));
        if (musicSelectState.get(episode.getEpisodeID()) != null && musicSelectState.get(episode.getEpisodeID())) {
            checkBox.setImageResource(R.drawable.icon_edit_selected);
            SkinManager.getInstance().setImageTint(checkBox, SkinAttribute.imgColor2);
        } else {
            checkBox.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(checkBox, SkinAttribute.imgColor3);
        }
        if (mContext instanceof DetailColActivity)
            ((DetailColActivity) mContext).updateSelectAllState();
        if (oprModelSelListener != null)
            oprModelSelListener.onItemClick(checkBox, episode);
    }

    /**
     * Every entry in the map is set, including IDs no longer shown, and then all rows are rebound.
     */
    public void setSelectStatusAll(boolean selectStatus) {
        for (Map.Entry<String, Boolean> entry : musicSelectState.entrySet()) {
            entry.setValue(selectStatus);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the true flags across the whole selection map, not just the current data.
     */
    public int getSelectCount() {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : musicSelectState.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the data from last to first, so selected episodes come back in reverse display order.
     */
    public List<Episode> getSelectEpisodeList() {
        List<Episode> episodes = new ArrayList<>();
        for (int i = getData().size() - 1; i >= 0; i--) {
            Episode tr = getData().get(i);
            if (musicSelectState.get(tr.getEpisodeID()) != null && musicSelectState.get(tr.getEpisodeID())) {
                episodes.add(getData().get(i));
            }
        }
        return episodes;
    }


    public void setFavoriteListener(ActionCallback listener) {
        favoriteListener = listener;
    }

    @Override
    public void resetTrackView(boolean isVisible) {
        if (mVisibilityTracker != null) mVisibilityTracker.resetReported(isVisible);
    }

    public void setShowPlayTimes(boolean showPlayTimes) {
        isShowPlayTimes = showPlayTimes;
    }

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }


    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * When no prepared player exists, the live record is replaced by the map's saved record for
     * the same episode, so stored progress is shown. While a player is prepared, the live record
     * is kept. All rows are rebound either way.
     */
    public void setPodcastProgressMap(HashMap<String, PodcastProgress> podcastProgressMap) {
        this.podcastProgressMap = podcastProgressMap;
        PlayerController2 proxyPlayer = PalmMusicPlayer.getInstance().getProxyPlayer();
        boolean isPlaying = proxyPlayer != null && proxyPlayer.isPrepared();
        if (!isPlaying && currentPodcastProgress!=null) {
            if (podcastProgressMap.containsKey(currentPodcastProgress.getEpisodeID())) {
                currentPodcastProgress = podcastProgressMap.get(currentPodcastProgress.getEpisodeID());
            }
        }
        notifyDataSetChanged();
    }
}
