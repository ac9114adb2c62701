/*
 * Binds a list of podcast episodes into rows that show a cover, title, description, publish date
 * and duration, and a download state, and highlights the episode the shared player is currently
 * on. Two listeners keep the rows current. One is a download-status observer that redraws when a
 * download event names a listed episode. The other is a PlayingIndexTracker listener that redraws
 * when the playing index changes. Tapping a row hands the episode list and the chosen index to
 * PalmMusicPlayer. The more button opens an episode dialog. setHomeItem or setSourceEvtData should
 * run before rows bind, because the DownloadView, the player and the dialog all receive
 * sourceEvtData.
 */
package com.obrerel.ui.home.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.image.ImageLoader;
import skin.SkinManager;
import trending.TrendingTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrendingEpisodesRecycleAdapter extends TrackPointAdapter<Episode> implements View.OnClickListener, LoadMoreModule {
    private BaseActivity mContext;
    float fontScale;
    /**
     * Holds the same list object passed to the constructor, or a new empty list when that was
     * null. actionReceive searches it, and onClick falls back to it.
     */
    private List<Episode> episodeList;
    /**
     * When this list is non-empty, a row tap plays this list instead of episodeList and finds the
     * index by episode ID.
     */
    private List<Episode> episodeAllList;
    PlayingIndexTracker<Episode> mMusicChargReceive;
    OnIndexChangedListener musicChangedInterface;
    /**
     * Rewritten by the index listener and on every bind. It is compared with episode IDs to pick
     * highlight colours and to decide whether a dialog action needs a redraw.
     */
    private String currentPlayId;
    private Observer<DownloadStatus> downloadObserver;
    private TrendingHomeBean homeItem;
    private SourceEvtData sourceEvtData;

    /**
     * The first call builds sourceEvtData from the home item's main title and fixes the click
     * source to the episodes label. Later calls, or calls after setSourceEvtData supplied an
     * object, change only the play and visit sources, so the click source stays as it was.
     */
    public void setHomeItem(TrendingHomeBean homeItem) {
        this.homeItem = homeItem;
        if (this.sourceEvtData == null) {
            this.sourceEvtData = new SourceEvtData("Trending_" + homeItem.mainTitle, "Trending_" + homeItem.mainTitle, null, "Trending_"+"Episodes");
            this.sourceEvtData.setClickSource("Trending_"+"Episodes");
        }else{
            this.sourceEvtData.setPlaySource("Trending_" + homeItem.mainTitle);
            this.sourceEvtData.setVisitSource("Trending_" + homeItem.mainTitle);
        }
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setEpisodeAllList(List<Episode> episodeAllList) {
        this.episodeAllList = episodeAllList;
    }

    /**
     * @param data      A new data source
     */
    public TrendingEpisodesRecycleAdapter(BaseActivity context, int layoutResId, @Nullable List<Episode> data) {
        super(layoutResId,data);
        mContext = context;
        episodeList = data == null ? new ArrayList<>() : data;
        fontScale = mContext.getResources().getConfiguration().fontScale;
        initReceiver(episodeList);
    }

    @Override
    public void setList(@Nullable Collection<? extends Episode> list) {
        // Points the playing-index tracker at the new items before the base class stores them, so
        // index changes are matched against the rows being shown.
        initReceiver((List<Episode>) list);
        super.setList(list);
    }
    /**
     * Chooses the cover size suffix that is passed to getCover: the 320 variant on tablets and the
     * 200 variant otherwise.
     */
    private String getImageScene() {
        return AppUtils2.isTablet()?"_320_320.":"_200_200.";
    }
    /**
     * Called from both the constructor and setList. The observer, the tracker and the index
     * listener are each created only once and then reused. The observer registration, setItems and
     * register run on every call.
     */
    private void initReceiver(List<Episode> list) {
        if (downloadObserver == null) {
            downloadObserver = new Observer<DownloadStatus>() {
                @Override
                public void onChanged(DownloadStatus downloadStatus) {
                    actionReceive(downloadStatus.getDownloadFile(), downloadStatus.getAction());
                }
            };
        }
        DownloadStatusNotifier.observeForever(downloadObserver);
        if (mMusicChargReceive == null) {
            mMusicChargReceive = new PlayingIndexTracker<>();
        }
        mMusicChargReceive.setItems(list);
        mMusicChargReceive.register();
        if (musicChangedInterface == null) {
            musicChangedInterface = new OnIndexChangedListener() {
                @Override
                public void onIndexChanged(int newIndex) {
                    currentPlayId = mMusicChargReceive.getSelectedItemId();
                    notifyDataSetChanged();
                }
            };
            mMusicChargReceive.setListener(musicChangedInterface);
        }
    }

    /**
     * Redraws only when the download event's item ID matches some episode in episodeList. A null
     * DownloadFile, or an ID that no listed episode has, leaves the rows untouched.
     */
    public void actionReceive(DownloadFile df, String action) {
        if (episodeList == null) {
            return;
        }
        boolean hasTask = false;
        if (df != null) {
            for (Episode value : episodeList) {
                if (value.getEpisodeID().equals(df.getItemID())) {
                    hasTask = true;
                    break;
                }
            }
        }
        if (!hasTask) {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing the track-point data also detaches the download observer and the playing-index
     * tracker, so this adapter stops redrawing once its parent clears it.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        unRegisterReceiver();
    }

    public void unRegisterReceiver() {
        if (downloadObserver != null) {
            DownloadStatusNotifier.unobserve(downloadObserver);
        }
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
            // Drops the listener so the tracker holds no further reference back to this adapter.
            mMusicChargReceive.setListener(null);
        }
    }

    @Override
    public void convert(BaseViewHolderEx viewHolder, Episode item) {
        View itemView = viewHolder.itemView();
        int position = viewHolder.layoutPosition();
        convertAddShowView(itemView, position, item);

        DownloadView downloadView = viewHolder.getViewOrNull(R.id.downloadView);
        downloadView.setSourceEvtData(sourceEvtData);

        ImageView ivEpisodeCover = viewHolder.getViewOrNull(R.id.ivEpisodeCover);
        TextView tvEpisodeName = viewHolder.getViewOrNull(R.id.tvEpisodeName);
        TextView tvEpisodeDesc = viewHolder.getViewOrNull(R.id.tvEpisodeDesc);
        TextView tvEpisodeDate = viewHolder.getViewOrNull(R.id.tvEpisodeDate);
        ImageLoader.loadImageWithColor(ivEpisodeCover,ItemCache.getInstance().buildMediaUrl(item.getCover(getImageScene())),R.drawable.podcast_default_icon);
        // Text sizes follow the system font scale. A scale of 1.2 or more uses the smallest set, a
        // scale above 1 but under 1.2 (for example 1.1) uses the middle set, and 1 or less keeps
        // the layout's sizes.
        if (fontScale >= 1.2f) {
            tvEpisodeName.setTextSize(10.769231F);
            tvEpisodeDesc.setTextSize(9.230769F);
            tvEpisodeDate.setTextSize(9.230769F);
        } else if (fontScale > 1) {
            tvEpisodeName.setTextSize(12.173913F);
            tvEpisodeDesc.setTextSize(10.434783F);
            tvEpisodeDate.setTextSize(10.434783F);
        }
        tvEpisodeName.setText(item.getTitle());
        String desc = item.getDescription();
        // With an empty description the row shows the parent show's title. Otherwise the
        // description is rendered as HTML.
        if (TextUtils.isEmpty(desc)) {
            tvEpisodeDesc.setText(item.getBeShowTitle());
        } else {
            tvEpisodeDesc.setText(Html.fromHtml(desc));
        }
        Date date = new Date();
        date.setTime(item.getPubDate());
        String year = String.format("%tY", date);
        // Only the month name is formatted with an English locale. Day and year use the default
        // locale, and the text reads day, month, year, then the duration divided by 60 with "min".
        String mounth = String.format(Locale.ENGLISH, "%tb", date);
        String data = String.format("%td", date);
        tvEpisodeDate.setText(data + " " + mounth + " " + year + " · " + item.getDuration() / 60 + "min");

        // The playing ID is read again from the player's selected track on every bind. It falls
        // back to "0" when the player has no playlist or no selected track.
        Item item1 = PalmMusicPlayer.getInstance().getPlaylist() == null ? null : PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        if (item1 != null) {
            currentPlayId = item1.getItemID();
        } else {
            currentPlayId = "0";
        }

        if (item.getEpisodeID().equals(currentPlayId)) {
            SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvEpisodeDesc, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvEpisodeDate, SkinAttribute.textColor1);
        } else {
            SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(tvEpisodeDesc, SkinAttribute.textColor6);
            SkinManager.getInstance().setTextColor2(tvEpisodeDate, SkinAttribute.textColor6);
        }

        // A queued download shows state 1. Otherwise an episode found in the download cache shows
        // state 2, and anything else shows state 0.
        Episode episode = DownloadCacheManager.getInstance().getEpisode(item.getEpisodeID());
        boolean isDown = DownloadManager.getInstance().isInQueue(item.getEpisodeID(), "EPISODE");

        if (isDown) {
            if (DownloadManager.getInstance().getStateByIds(item.getEpisodeID(), "EPISODE") == 3) {
                downloadView.setDownloadStatus(item,"", 1);
            } else {
                downloadView.setDownloadStatus(item,"", 1);
            }
        } else if (episode != null) {
            downloadView.setDownloadStatus(item,"", 2);
        } else {
            downloadView.setDownloadStatus(item,"", 0);
        }

        // The tags let onClick recover the episode and its adapter position without keeping
        // references to the holder.
        viewHolder.getViewOrNull(R.id.rlEpisode).setTag(item);
        viewHolder.getViewOrNull(R.id.rlEpisode).setTag(R.id.rlEpisode, position);
        viewHolder.getViewOrNull(R.id.rlEpisode).setOnClickListener(this);
        viewHolder.getViewOrNull(R.id.ivMore).setTag(item);
        viewHolder.getViewOrNull(R.id.ivMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlEpisode:
                Episode episode = (Episode) v.getTag();
                ShowDTO item = episode.getBeShow();
                int selected = 0;
                List<Episode> itemList;
                // Without a full list the tapped position indexes episodeList directly. With one,
                // the index is found by matching episode IDs, and stays 0 if no ID matches.
                if (episodeAllList == null || episodeAllList.isEmpty()){
                    itemList = episodeList;
                    selected = (int) v.getTag(R.id.rlEpisode);
                }else {
                    itemList = episodeAllList;
                    for (int i = 0; i < episodeAllList.size(); i++) {
                        if (TextUtils.equals(episodeAllList.get(i).getEpisodeID(), episode.getEpisodeID())) {
                            selected = i;
                            break;
                        }
                    }
                }
                PlayParamBean bean = new PlayParamBean();
                bean.setSelected(selected);
                int type = 0;
                bean.setTrackListType(type);
                bean.setItem(item);
                bean.setSourceEvtData(sourceEvtData);
                bean.setOkResultHandler(0);
                bean.setOnlyForPremiumHanlder(1);
                bean.setTriggerAd(false);
                PalmMusicPlayer.getInstance().playWithParams(itemList, bean);
                InterstitialAdManager.getInstance().triggerInterstitial(11);
                TrendingTracker.trackCategoryClick(homeItem,"",false);

                break;
            case R.id.ivMore:
                Episode episode2 = (Episode) v.getTag();
                EpisodeDialogHelper.showEpisodeDialog(mContext, episode2,
                        false, 2, new ActionCallback() {
                            @Override
                            public void onAction(@Nullable Object value) {
                                // After the dialog acts, the adapter redraws only if the dialog's
                                // episode is the one currently playing.
                                if (TextUtils.equals(currentPlayId, episode2.getEpisodeID())) {
                                    TrendingEpisodesRecycleAdapter.this.notifyDataSetChanged();
                                }
                            }
                        },sourceEvtData,0);
                break;
        }
    }
}
