/*
 * Binds a list of podcast episodes to RecyclerView rows. An item whose item ID is "-1" is drawn as
 * a plain section-title row instead of an episode row. Each episode row shows its title, subtitle,
 * index, download state and a highlight when it is the playing track; in edit mode it shows a
 * selection mark instead, backed by a map from episode ID to a selected flag. The constructor
 * registers a playing-index tracker and a forever download-status observer, and both redraw the
 * list when they fire, so the owner must call unRegisterReceiver when done with the adapter. A row
 * tap either toggles that row's selection or logs a click event and hands the whole list to the
 * player at the tapped position.
 */
package com.obrerel.ui.podcast.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.InterstitialAdManager;

import skin.ColorGradient;
import skin.SkinManager;

import app.evl.tracking.EvlTracker;

/**
 * Implementing DraggableModule and LoadMoreModule lets the base adapter build its drag and
 * load-more helpers through the two factory methods below.
 */
public class EpisodeAdapter extends TrackPointAdapter<Episode> implements DraggableModule, LoadMoreModule {


    private BaseActivity mContext;
    private boolean isEditMode;
    /**
     * Selection flags keyed by episode ID; resetSelect seeds a false entry per episode, and an
     * episode without an entry counts as unselected and cannot be toggled by editModeClick.
     */
    private Map<String, Boolean> musicSelectState = new HashMap<>();
    /**
     * Points at the same list as mDatas (reassigned on each row tap and in resetSelect);
     * actionReceive searches it to decide whether a download event concerns this adapter.
     */
    private List<Episode> episodeList;
    /**
     * The episode list given to the constructor, or a new empty list when that argument was null,
     * so the loops over it need no null check.
     */
    private List<Episode> mDatas;
    private String itemClickEvtID;
    private ItemClickListener oprModelSelListener;
    private ActionCallback favoriteListener;
    private DownloadActionListener downloadActionListener;
    /**
     * Reports playing-index changes from the player; set to null by unRegisterReceiver.
     */
    PlayingIndexTracker<Episode> mMusicChargReceive;
    private String showID = "";

    /**
     * Item ID of the player's selected track, recomputed on every episode-row bind and on tracker
     * callbacks; "0" when the player has no selected track.
     */
    private String currentPlayId;
    private ActionCallback playAllStatusListener;
    FavoriteCache favoriteCache;
    /**
     * One gradient shared by every playing row's background: 10% alpha of imgColor2 on the left
     * fading to fully transparent on the right.
     */
    private GradientDrawable selectedBgDraw;
    private final int dp7;
    private final int dp15;
    private final int dp42;
    /**
     * Chooses the row layout: 1 and 2 hide the index and use a 15dp divider inset; only 1 shows
     * the played-over label and hides download views; only 2 shows the remove icon in edit mode.
     */
    private final int playlistType;
    private SourceEvtData sourceEvtData;
    /**
     * View types returned by getDefItemViewType: 0 for episodes, 1 for "-1" section rows.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_SECTION_TIME = 1;
    /**
     * When true, episode rows show a count read from DownloadCacheManager.getDownloadCount, capped
     * as "999+".
     */
    private boolean isShowPlayTimes;

    /**
     * The activity is kept for resources, dialogs and for instanceof checks that switch
     * PodcastDetailActivity rows to a header-offset numbering and click position.
     */
    public EpisodeAdapter(BaseActivity context, List<Episode> datas, String showID, int playlistType) {
        super(R.layout.episode_item, datas);
        this.mContext = context;
        if (datas == null) {
            datas = new ArrayList<>();
        }
        mDatas = datas;
        episodeList = new ArrayList<>();
        episodeList = mDatas;
        this.showID = showID;
        this.playlistType = playlistType;
        // Registers the download observer first, so download events can redraw rows as soon as the
        // adapter exists.
        initReceiver();
        // Seeds a false selection flag for each initial episode, which is what makes them
        // toggleable in edit mode.
        resetSelect();
        favoriteCache = UserManager.getInstance().getFavoriteCache();
        mMusicChargReceive = new PlayingIndexTracker<>(context);
        mMusicChargReceive.setItems(datas);
        mMusicChargReceive.register();
        // On a playing-index change, the new playing ID is read before the full redraw so every
        // row rebinds with the right highlight; the play-all listener then gets null as its data.
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int position) {
                currentPlayId = mMusicChargReceive.getSelectedItemId();
                notifyDataSetChanged();
                if (playAllStatusListener != null) {
                    playAllStatusListener.onAction(null);
                }
            }
        });

        // Pixel sizes are converted once here, because convertEpisodeItem applies them on every
        // bind.
        dp7 = DensityUtils.dpToPx(context, 7.0f);
        dp15 = DensityUtils.dpToPx(context, 15.0f);
        dp42 = DensityUtils.dpToPx(context, 42.0f);

        int[] colorSelected = {ColorGradient.withAlphaFraction(0.1f, SkinAttribute.imgColor2), 0};
        selectedBgDraw = new GradientDrawable();
        selectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        selectedBgDraw.setColors(colorSelected);
        selectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        selectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    @Override
    protected int getDefItemViewType(int position) {
        Episode episode = getItem(position);
        if ("-1".equals(episode.getItemID())) {
            return TYPE_SECTION_TIME;
        }
        return TYPE_ITEM;
    }

    @Override
    protected BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Section rows inflate their own layout; episode rows fall through to the base adapter,
        // which uses the episode_item layout given to super.
        if (viewType == TYPE_SECTION_TIME) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_updates_section, parent, false);
            return new BaseViewHolderEx(view);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    /**
     * Gives the base adapter the RecyclerView reference before attaching itself as that view's
     * adapter.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
        recyclerView.setAdapter(this);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseDraggableModule(adapter);
    }

    @Override
    public void convert(BaseViewHolderEx holder, Episode episode) {
        // Dispatches on the holder's view type, so a section holder never reaches the episode
        // binder, which looks up views that exist only in episode_item.
        if (holder.itemViewType() == TYPE_ITEM) {
            convertEpisodeItem(holder, episode);
        } else {
            convertSectionTime(holder, episode);
        }
    }

    public void setFavoriteListener(ActionCallback favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setPlayAllStatusListener(ActionCallback playAllStatusListener) {
        this.playAllStatusListener = playAllStatusListener;
    }

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    /**
     * observeForever has no lifecycle owner, so the observer stays active until unRegisterReceiver
     * removes it.
     */
    private void initReceiver() {
        downloadObserver = new Observer<DownloadStatus>() {

            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                // Every status change is passed on with its file and action; actionReceive decides
                // whether a redraw is needed.
                actionReceive(downloadStatus.getDownloadFile(),downloadStatus.getAction());
            }

        };
        DownloadStatusNotifier.observeForever(downloadObserver);
    }
    private Observer downloadObserver;


    private void convertEpisodeItem(BaseViewHolderEx holder, final Episode episode) {
        convertAddShowView(holder.itemView(),holder.layoutPosition(),episode);
        RelativeLayout layoutSong = holder.getViewOrNull(R.id.layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.getView(R.id.divider).getLayoutParams();
        // Types 1 and 2 show no index column, so their divider starts at 15dp; other types leave
        // 42dp to clear the index.
        layoutParams.setMarginStart(playlistType==1||playlistType==2?dp15:dp42);
        if (mContext instanceof PodcastDetailActivity) {
            layoutSong.setPaddingRelative(0, 0, dp7, 0);
        } else {
            // Outside PodcastDetailActivity, edit mode drops the 15dp start padding to make room
            // for the selection mark.
            layoutSong.setPaddingRelative(isEditMode ? 0 : dp15, 0, dp7, 0);
        }

        RelativeLayout rlEpisode = holder.getViewOrNull(R.id.rlEpisode);
        TextView tvEpisodeName = holder.getViewOrNull(R.id.tvEpisodeName);
        TextView tvDes = holder.getViewOrNull(R.id.tvAuthorName);

        tvEpisodeName.setText(episode.getTitle());
        // Types 1 and 2 show the parent show's title; others show the author name, or an empty
        // string when there is no author.
        if(playlistType==1||playlistType==2){
            tvDes.setText(episode.getBeShowTitle());
        }else {
            tvDes.setText(episode.getBeAuthor()!=null?episode.getBeAuthor().getName():"");
        }
        CommonTagView downloadTagView = holder.getViewOrNull(R.id.downloadTagView);
        TextView listIndex = holder.getViewOrNull(R.id.list_index);
        ImageView editSelectImg = holder.getViewOrNull(R.id.edit_select_img);
        ImageView removeImg = holder.getViewOrNull(R.id.remove_img);
        ImageView downloadIcon = holder.getViewOrNull(R.id.list_dl_icon);
        View viewIndex = holder.getViewOrNull(R.id.download_index);
        // The index marker is shown by default and hidden again only in the downloading and
        // not-downloaded branches below.
        viewIndex.setVisibility(View.VISIBLE);
        TextView listenTimesTx = holder.getViewOrNull(R.id.listen_tx);
        TextView tvPlayedOver = holder.getViewOrNull(R.id.tv_played_over);


        // Replaces any earlier filter on the icon drawable with a transparent SRC_ATOP one, which
        // leaves the drawable's pixels unchanged.
        downloadIcon.getDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        ProgressBar progressBarDl = holder.getViewOrNull(R.id.progressbar_downloading);
        progressBarDl.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        int adapterPosition = holder.adapterPosition();

        // Shrinks the index text from 14sp to 11sp at adapter position 99 and above; outside
        // PodcastDetailActivity position 99 displays "100", so the three-digit labels get the
        // smaller size.
        listIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, adapterPosition >= 99 ? 11 : 14);
        if (mContext instanceof PodcastDetailActivity) {
            // In PodcastDetailActivity the raw position is shown, the same one-row offset that the
            // click handler subtracts; elsewhere numbering starts at 1.
            listIndex.setText(adapterPosition + "");
        } else {
            listIndex.setText((adapterPosition + 1) + "");
        }

        DownloadView downloadButton = holder.getViewOrNull(R.id.downloadView);
        downloadButton.setSourceEvtData(sourceEvtData);
        Episode downloadEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
        boolean inQueue = DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE");
        // Queue checks come before the cache check, so an episode both cached and queued shows its
        // queue state; queued with state 3 shows the spinner in place of the icon.
        if (inQueue && (DownloadManager.getInstance().getStateByIds(episode.getEpisodeID(), "EPISODE") == 3)) {
            //下载中
            progressBarDl.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            viewIndex.setVisibility(View.GONE);
            downloadButton.setDownloadStatus(episode, showID, 1);
        } else if (inQueue) {
            //等待下载
            downloadButton.setDownloadStatus(episode, showID, 1);
            progressBarDl.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
        } else if (downloadEpisode != null) {
            //已下载
            downloadButton.setDownloadStatus(episode, showID, 2);
            progressBarDl.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            // For a cached episode, status 1 hides the icon, and 2 through 5 each pick a drawable
            // and tint; any other value leaves the icon as it was.
            int downloadStatus = DownloadStatusHelper.getDownloadStatus(episode.getEpisodeID(), "EPISODE");
            switch (downloadStatus) {
                case 1:
                    downloadIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    downloadIcon.setImageResource(R.drawable.btn_list_other_song);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
                    break;
                case 3:
                    downloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.icon_color_crown));
                    break;
                case 4:
                    downloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    SkinManager.getInstance().setImageTint(downloadIcon, mContext.getResources().getColor(R.color.color_999999));
                    break;
                case 5:
                    downloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
                    SkinManager.getInstance().setImageTint(downloadIcon, SkinAttribute.imgColor2);
                    break;
            }
        } else {
            downloadButton.setDownloadStatus(episode, showID, 0);
            progressBarDl.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            viewIndex.setVisibility(View.GONE);
        }

        holder.itemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list ignores the tap.
                if (mDatas != null && mDatas.size() == 0) return;
                // Re-points episodeList at mDatas so later download events are matched against the
                // list now shown.
                episodeList = mDatas;
                if (isEditMode) {
                    editModeClick(editSelectImg, episode);
                } else {
                    setTrackData(episode);
                    ShowDTO show = episode.getBeShow();
                    // The position is read when the tap happens, not when the row was bound, so it
                    // reflects any moves since binding; PodcastDetailActivity then drops one for
                    // its leading row.
                    int position = holder.adapterPosition();
                    if(mContext instanceof PodcastDetailActivity){
                        position = position-1;
                    }
                    PlayParamBean param = new PlayParamBean();
                    param.setSelected(position);
                    param.setTrackListType(playlistType);
                    param.setItem(show);
                    param.setSourceEvtData(sourceEvtData);
                    if (mContext instanceof PodcastDetailActivity) {
                        param.setOkResultHandler(1);
                    } else {
                        param.setOkResultHandler(0);
                    }
                    param.setOnlyForPremiumHanlder(1);
                    // The ad is not triggered through the play parameters; instead the callback
                    // below requests interstitial 11 once the play check runs.
                    param.setTriggerAd(false);
                    param.setCallBack(new PlayParamBean.PlayCallback() {
                        @Override
                        public void playCallBack(PlayCheckerTempBean playCheckerBean) {
                            InterstitialAdManager.getInstance().triggerInterstitial(11);
                        }
                    });
                    // The full list is handed to the player, with the tapped episode's index as
                    // the selected track.
                    PalmMusicPlayer.getInstance().playWithParams(mDatas, param);
                }
            }
        });

        Item selectedItem = null;
        // currentPlayId is refreshed from the player's playlist on each bind, so the highlight
        // stays correct even without a tracker callback.
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            selectedItem = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        }

        if (selectedItem != null) {
            currentPlayId = selectedItem.getItemID();
        } else {
            currentPlayId = "0";
        }
        ImageButton listOption = holder.getViewOrNull(R.id.list_operation);//操作
        listOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog reports an action, the list is redrawn only if the dialog's
                // episode is the playing one, and the data is then forwarded to favoriteListener.
                EpisodeDialogHelper.showEpisodeDialog(mContext, episode, false, 2, new ActionCallback() {
                    @Override
                    public void onAction(Object data) {
                        if (TextUtils.equals(currentPlayId, episode.getEpisodeID())) {
                            notifyDataSetChanged();
                        }
                        if (favoriteListener != null) {
                            favoriteListener.onAction(data);
                        }
                    }
                }, sourceEvtData,playlistType);
            }
        });
        RoundImageView favouriteImg = holder.getViewOrNull(R.id.iv_favourite);
        // Hidden by default, because recycled views may carry it over; only the playing row in
        // PodcastDetailActivity shows it again.
        favouriteImg.setVisibility(View.GONE);
        if (isEditMode) {
            ((RelativeLayout.LayoutParams)holder.getView(R.id.layout).getLayoutParams()).addRule(RelativeLayout.END_OF, editSelectImg.getId());
            listOption.setVisibility(View.GONE);
            listIndex.setVisibility(View.GONE);
            listenTimesTx.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            editSelectImg.setVisibility(View.VISIBLE);

            if (playlistType == 2) {
                removeImg.setVisibility(View.VISIBLE);
            } else {
                removeImg.setVisibility(View.GONE);
            }
            SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(tvDes, SkinAttribute.textColor6);
            // An episode with no entry in the map reads as unselected instead of failing on
            // unboxing null.
            boolean selected = musicSelectState.get(episode.getEpisodeID()) != null && musicSelectState.get(episode.getEpisodeID());
            if (selected) {
                editSelectImg.setImageResource(R.drawable.icon_edit_selected);
                SkinManager.getInstance().setImageTint(editSelectImg, SkinAttribute.imgColor2);
            } else {
                editSelectImg.setImageResource(R.drawable.icon_edit_chose_n);
                SkinManager.getInstance().setImageTint(editSelectImg, SkinAttribute.imgColor3);
            }
            // Type 1 hides the download tag in edit mode; other types apply the episode's tag.
            if (playlistType == 1) {
                downloadTagView.setVisibility(View.GONE);
            } else {
                downloadTagView.setVisibility(View.VISIBLE);
                MusicTagUtils.applyTagType(downloadTagView, episode);
            }


        } else {
            // Normal-mode visibility per playlist type: 1 hides download views and the index and
            // may show played-over; 2 keeps download views but hides the index; others show all
            // three.
            if (playlistType == 1) {
                downloadButton.setVisibility(View.GONE);
                downloadTagView.setVisibility(View.GONE);
                listIndex.setVisibility(View.GONE);
                tvPlayedOver.setVisibility(episode.isPlayerOver()?View.VISIBLE:View.GONE);
            } else if (playlistType == 2) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadTagView.setVisibility(View.VISIBLE);
                listIndex.setVisibility(View.GONE);
                tvPlayedOver.setVisibility(View.GONE);
                MusicTagUtils.applyTagType(downloadTagView, episode);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                downloadTagView.setVisibility(View.VISIBLE);
                listIndex.setVisibility(View.VISIBLE);
                tvPlayedOver.setVisibility(View.GONE);
                MusicTagUtils.applyTagType(downloadTagView, episode);
            }
            listOption.setVisibility(View.VISIBLE);
            editSelectImg.setVisibility(View.GONE);
            removeImg.setVisibility(View.GONE);
            // Clears the background a recycled view may still have from a playing row; the branch
            // below sets it again only for the playing episode.
            rlEpisode.setBackground(null);
            // The playing row gets highlight text colours, a tinted sound-wave icon before the
            // title and the shared gradient background.
            if (episode.getEpisodeID().equals(currentPlayId)) {
                SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(tvDes, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(listIndex, SkinAttribute.textColor6);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.sound_wave);
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                tvEpisodeName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                rlEpisode.setBackground(selectedBgDraw);
                if (mContext instanceof PodcastDetailActivity) {
                    // In PodcastDetailActivity the playing row swaps its index for a favourite
                    // toggle; INVISIBLE keeps the index's space in the layout.
                    listIndex.setVisibility(View.INVISIBLE);
                    favouriteImg.setVisibility(View.VISIBLE);
                    // Fetches the cache again on each bind, since the user may have logged in or
                    // out after construction.
                    favoriteCache = UserManager.getInstance().getFavoriteCache();
                    favouriteImg.setScaleType(ImageView.ScaleType.CENTER);
                    // Shows as favourite only when logged in, a cache exists and it lists this
                    // episode.
                    boolean isFav = UserManager.getInstance().isLoggedIn() && favoriteCache != null && favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE");
                    if (isFav) {
                        favouriteImg.setImageResource(R.drawable.icon_favorite_p);
                    } else {
                        favouriteImg.setImageResource(R.drawable.icon_favorite_n);
                    }
                    favouriteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users get the login dialog, and nothing is toggled.
                            if (!UserManager.getInstance().isLoggedIn()) {
                                LoginDialogHelper.showLoginDialog(mContext, 2);
                                return;
                            }
                            favoriteCache = UserManager.getInstance().getFavoriteCache();
                            if (favoriteCache == null) return;
                            // The icon and toast change only when the toggle reports success; the
                            // state shown is read back from the cache after toggling, not inferred
                            // from the previous state.
                            boolean success = favoriteCache.toggleItem(episode);
                            boolean isFav = favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE");
                            if (success) {
                                if (isFav) {
                                    favouriteImg.setImageResource(R.drawable.icon_favorite_p);
                                    ToastUtils.showFavouriteToast(R.string.add_to_my_favourites, true);
                                } else {
                                    favouriteImg.setImageResource(R.drawable.icon_favorite_n);
                                    ToastUtils.showFavouriteToast(R.string.remove_from_my_favourites, false);
                                }
                            }
                        }
                    });
                }
            } else {
                tvEpisodeName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                SkinManager.getInstance().setTextColor2(listIndex, SkinAttribute.textColor6);
                SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor4);
                SkinManager.getInstance().setTextColor2(tvDes, SkinAttribute.textColor6);
            }

            // 播放次数
            if (isShowPlayTimes) {
                listenTimesTx.setVisibility(View.VISIBLE);
                // Counts of 1000 or more show as "999+"; for example 1500 gives "999+", 42 gives
                // "42", and 0 or less gives "0".
                int playCount = DownloadCacheManager.getInstance().getDownloadCount(episode.getEpisodeID(), "EPISODE");
                if (playCount > 0) {
                    listenTimesTx.setText(playCount >= 1000 ? "999+" : (playCount + ""));
                } else {
                    listenTimesTx.setText("0");
                }
            } else {
                if (listenTimesTx != null) {
                    listenTimesTx.setVisibility(View.GONE);
                }
            }
        }

    }

    private void convertSectionTime(BaseViewHolderEx holder, Episode episode) {
        // A section row's whole item view is its TextView, and the episode's title holds the
        // section text.
        TextView sectionTime = (TextView)holder.itemView();
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) sectionTime.getLayoutParams();
        // The first row gets no top margin; every later section row gets 15dp to separate it from
        // the episodes above.
        layoutParams.topMargin = holder.layoutPosition() == 0?0:dp15;
        sectionTime.setText(episode.getTitle());
    }

    /**
     * Nothing is sent when modelName is empty; otherwise the item's ID, type and recommendation
     * engine fields go out in a click event.
     */
    public void setTrackData(Episode mData) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setItemID(mData.getItemID());
        data.setItemType(mData.getBeanType());
        data.setRcmdEngine(mData.getRcmdEngine());
        data.setRcmdEngineVersion(mData.getRcmdEngineVersion());

        StringBuilder eventId = new StringBuilder();
        // An explicit itemClickEvtID wins; otherwise the ID is built from the names, for example
        // modelName "A" and groupName "B" give "A_B_CLICK", and with no group "A_CLICK".
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            eventId.append(itemClickEvtID);
        } else {
            if (TextUtils.isEmpty(groupName)) {
                eventId.append(modelName);
                eventId.append("_");
                eventId.append("CLICK");
            } else {
                eventId.append(modelName);
                eventId.append("_");
                eventId.append(groupName);
                eventId.append("_");
                eventId.append("CLICK");
            }
        }

        EvlEvent event = EvlEventFactory.buildItemClickEvent(eventId.toString(), data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Walks the data from last to first, so the returned episodes are in reverse list order.
     */
    public List<Episode> getSelectEpisodeList() {
        List<Episode> list = new ArrayList<>();
        for (int i = getData().size() - 1; i >= 0; i--) {
            Episode episode = getData().get(i);
            boolean selected = musicSelectState.get(episode.getEpisodeID()) != null && musicSelectState.get(episode.getEpisodeID());
            if (selected) {
                list.add(getData().get(i));
            }
        }
        return list;
    }

    /**
     * Only adds or resets entries for the current list; entries for episodes no longer in the list
     * stay in the map, and no redraw happens.
     */
    public void resetSelect() {
        episodeList = mDatas;
        for (Episode m : episodeList) {
            musicSelectState.put(m.getEpisodeID(), false);
        }
    }

    @Override
    public void resetTrackView(boolean visible) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.resetReported(visible);
        }
    }

    /**
     * Only stores the flag; the caller must redraw the list for rows to switch modes.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;

    }

    public interface DownloadActionListener {
    }

    public DownloadActionListener getDownloadActionListener() {
        return null;
    }

    /**
     * Changes only IDs already in the map, then redraws so every mark matches.
     */
    public void setSelectStatusAll(boolean selected) {
        for (Map.Entry<String, Boolean> enty : musicSelectState.entrySet()) {
            enty.setValue(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts true entries in the map, which covers every key it holds and not only the rows
     * currently shown.
     */
    public int getSelectCount() {
        int select = 0;
        for (Map.Entry<String, Boolean> enty : musicSelectState.entrySet()) {
            if (enty.getValue()) {
                select++;
            }
        }
        return select;
    }

    /**
     * Updates the tapped mark directly instead of rebinding the row, then lets DetailColActivity
     * refresh its select-all state and informs the selection listener.
     */
    private void editModeClick(ImageView view, Episode episode) {
        // Only an existing entry is flipped; an episode without one stays unselected.
        if (musicSelectState.get(episode.getEpisodeID()) != null) {
            musicSelectState.put(episode.getEpisodeID(), !musicSelectState.get(episode.getEpisodeID()));
        }
        boolean selected = musicSelectState.get(episode.getEpisodeID()) != null && musicSelectState.get(episode.getEpisodeID());
        if (selected) {
            view.setImageResource(R.drawable.icon_edit_selected);
            SkinManager.getInstance().setImageTint(view, SkinAttribute.imgColor2);
        } else {
            view.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(view, SkinAttribute.imgColor3);
        }

        if (mContext instanceof DetailColActivity) {
            ((DetailColActivity) mContext).updateSelectAllState();
        }
        if (oprModelSelListener != null) oprModelSelListener.onItemClick(view, episode);

    }

    public void setOprModelSelListener(ItemClickListener listener) {
        oprModelSelListener = listener;
    }

    /**
     * Stops the tracker, detaches its listener and removes the forever observer; both fields are
     * nulled, so a second call does nothing.
     */
    public void unRegisterReceiver() {
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
            mMusicChargReceive.setListener(null);
            mMusicChargReceive = null;
        }
        if(downloadObserver!=null){
            DownloadStatusNotifier.unobserve(downloadObserver);
            downloadObserver = null;
        }
    }

    /**
     * A null file or one whose item ID matches no episode ID in episodeList causes no redraw; a
     * match redraws every row.
     */
    public void actionReceive(DownloadFile downloadFile, String action) {
        if(episodeList == null){
            return;
        }
        boolean isExist = false;
        if (downloadFile != null) {

            for (Episode episode : episodeList) {
                if (episode.getEpisodeID().equals(downloadFile.getItemID())) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Read on each bind, so existing rows change only after the next redraw.
     */
    public void setShowPlayTimes(boolean showPlayTimes) {
        isShowPlayTimes = showPlayTimes;
    }
    /**
     * Passed to each row's download button, to the play parameters and to the episode dialog.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }
}
