/*
 * Binds podcast episodes (cover and title) in a list and, on a row tap, plays the tapped episode
 * with the whole list as the queue. The title of the currently playing episode is drawn in a
 * different skin color by comparing its id with currentPlayId. That field is refreshed from the
 * player on every bind and from a PlayingIndexTracker listener, which then redraws all rows. The
 * tracker is registered in the constructor and unregistered in clearTrackPointAllViewsData, so
 * that call is what stops these updates. Source event data for playback and the episode dialog is
 * named from the inherited track extra label, the category name and fromType.
 */
package com.obrerel.ui.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.model.Item;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.ads.InterstitialAdManager;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverEpisodeItemAdapter extends TrackPointAdapter<Episode> implements View.OnClickListener, LoadMoreModule {
    private BaseActivity mContext;
    private List<Episode> episodeList;
    private String categoryName;
    private int fromType;//来源:1发现页,2发现页更多页
    public static final int fromType_discover = 1;
    public static final int fromType_discover_more = 2;
    OnIndexChangedListener musicChangedInterface;
    PlayingIndexTracker<Episode> mMusicChargReceive;
    /**
     * Shared by convert, the tracker listener and the dialog callback; it holds "0" when the
     * player has no selected track.
     */
    private String currentPlayId;

    public DiscoverEpisodeItemAdapter(BaseActivity mContext, int layoutResId, List<Episode> episodeList, int fromType, String categoryName) {
        super(layoutResId, episodeList);
        this.mContext = mContext;
        this.fromType = fromType;
        this.categoryName = categoryName;
        // Only the tracked list gets the empty-list fallback; the base adapter was already given
        // the original argument, which may be null.
        if (episodeList == null) {
            episodeList = new ArrayList<>();
        }
        this.episodeList = episodeList;
        registerObserver(this.episodeList);
    }

    @Override
    public void convert(BaseViewHolderEx helper, Episode item) {
        convertEpisodeItem(helper, item);
    }

    private void convertEpisodeItem(BaseViewHolderEx holder, Episode episode) {
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), episode);
        ImageView ivCover = (ImageView) holder.getViewOrNull(R.id.ivCover);
        TextView tvName = (TextView) holder.getViewOrNull(R.id.tvName);

        // The cover size suffix depends on the device: 200 by 200 on phones, 320 by 320 on
        // tablets.
        String iconUrl = ItemCache.getInstance().buildMediaUrl(episode.getCover(getImageScene()));
        ImageLoader.loadImageWithColor(ivCover, iconUrl, R.drawable.default_col_icon);

        tvName.setText(episode.getTitle());
        Item playItem = null;
        // Guards the case of no playlist, so binding works before anything has been played.
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            playItem = PalmMusicPlayer.getInstance().getPlaylist()
                    .getSelectedTrack();
        }
        if (playItem != null) {
            currentPlayId = playItem.getItemID();
        } else {
            currentPlayId = "0";
        }

        // Both skin colors are set through the skin manager on every bind, so a recycled row never
        // keeps the highlight of an earlier episode.
        if (episode.getEpisodeID().equals(currentPlayId)) {
            SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor1);
        } else {
            SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor4);
        }

        // The episode and its layout position are stored on the row so onClick can rebuild the
        // play request without a holder.
        holder.getViewOrNull(R.id.llRoot).setTag(episode);
        holder.getViewOrNull(R.id.llRoot).setTag(R.id.rlEpisode, holder.layoutPosition());
        holder.getViewOrNull(R.id.llRoot).setOnClickListener(this);
    }

    private String getImageScene() {
        return !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ivMore) {
            Episode episode = (Episode) view.getTag();
            EpisodeDialogHelper.showEpisodeDialog(mContext, episode, false, 2, new ActionCallback() {
                @Override
                public void onAction(Object data) {
                    // After the dialog acts, rows are redrawn only if the dialog's episode is the
                    // one now playing.
                    if (TextUtils.equals(currentPlayId, episode.getEpisodeID())) {
                        notifyDataSetChanged();
                    }
                }
            }, getSourceEvtData(), 0);
        } else if (viewId == R.id.llRoot) {
            Episode episode = (Episode) view.getTag();
            int pos = (Integer) view.getTag(R.id.rlEpisode);
            ShowDTO showDTO = episode.getBeShow();
            // Inside PodcastDetailActivity the queue index is one less than the layout position,
            // so layout position 3 selects episode index 2 there.
            if (mContext instanceof PodcastDetailActivity) {
                pos--;
            }
            //播放
            PlayParamBean param = new PlayParamBean();
            param.setSelected(pos);
            param.setTrackListType(0);
            param.setItem(showDTO);
            param.setSourceEvtData(getSourceEvtData());
            if (mContext instanceof PodcastDetailActivity) {
                param.setOkResultHandler(1);
            } else {
                param.setOkResultHandler(0);
            }
            param.setOnlyForPremiumHanlder(1);
            param.setTriggerAd(false);
            param.setCallBack(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean result) {
                    InterstitialAdManager.getInstance().triggerInterstitial(11);
                }
            });
            // Playback gets the full episodeList with the selected index; the interstitial in the
            // callback runs only when the player invokes it with its check result.
            PalmMusicPlayer.getInstance().playWithParams(episodeList, param);
        }
    }

    /**
     * Returns an empty SourceEvtData when there is no track extra or fromType is neither 1 nor 2.
     * With label "L" and category "C", fromType 1 gives "L_C" and fromType 2 gives "L_C_MORE",
     * used for every name slot and the click source.
     */
    private SourceEvtData getSourceEvtData() {
        SourceEvtData sourceEvtData = new SourceEvtData();
        if (fromType == fromType_discover) {
            //发现页
            TrackExtraBean trackExtraBean = getTrackExtraBean();
            if (null != trackExtraBean) {
                String modelName = trackExtraBean.getLabel() + "_" + categoryName;
                sourceEvtData = new SourceEvtData(modelName, modelName, null, modelName);
                sourceEvtData.setClickSource(modelName);
            }
        } else if (fromType == fromType_discover_more) {
            //发现页更多
            TrackExtraBean trackExtraBean = getTrackExtraBean();
            if (null != trackExtraBean) {
                String moelName = trackExtraBean.getLabel() + "_" + categoryName + "_" + "MORE";
                sourceEvtData = new SourceEvtData(moelName, moelName, null, moelName);
                sourceEvtData.setClickSource(moelName);
            }
        }
        return sourceEvtData;
    }

    /**
     * Creates the tracker and listener once and reuses them, so a later call only swaps the
     * tracked items, registers again and reattaches the same listener.
     */
    public void registerObserver(List<Episode> items) {
        if (mMusicChargReceive == null) {
            mMusicChargReceive = new PlayingIndexTracker<>();
        }
        mMusicChargReceive.setItems(items);
        mMusicChargReceive.register();
        if (musicChangedInterface == null) {
            musicChangedInterface = new OnIndexChangedListener() {

                @Override
                public void onIndexChanged(int index) {
                    // The index argument is not used; the id is read from the tracker, and all
                    // rows are redrawn because both the old and new playing rows change color.
                    currentPlayId = mMusicChargReceive.getSelectedItemId();
                    notifyDataSetChanged();
                }
            };
        }
        mMusicChargReceive.setListener(musicChangedInterface);
    }

    /**
     * Ties unregistering to the base class's cleanup, so the player listener is released whenever
     * tracking views are cleared.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        unRegisterReceiver();
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void unRegisterReceiver() {
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
            // The listener is detached as well, so a late callback from the tracker cannot redraw
            // this adapter.
            mMusicChargReceive.setListener(null);
        }
    }
}
