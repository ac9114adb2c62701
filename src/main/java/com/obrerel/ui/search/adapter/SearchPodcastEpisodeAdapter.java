/*
 * Binds podcast episodes to rows showing cover, title, description, date and duration, the playing
 * state and a download button, and starts playback or an options dialog on tap. The constructor
 * calls registerObserver, which subscribes to download status changes and to a PlayingIndexTracker
 * over the episode list; both callbacks trigger a full redraw so highlight and download state stay
 * current. unRegisterReceiver undoes both subscriptions and is also run from
 * clearTrackPointAllViewsData. getSourceEvtData derives the tracking source from fromType, the
 * inherited modelName and the trending or card labels, and the result goes to the download view,
 * to playback and to the options dialog.
 */
package com.obrerel.ui.search.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.podcast.PodcastDetailActivity;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchPodcastEpisodeAdapter extends TrackPointAdapter<Episode> implements View.OnClickListener , LoadMoreModule {
    /**
     * Caller kinds passed as fromType; getSourceEvtData picks its source labels from them, and
     * fromType_trending_more also selects the trending flag sent after playback starts.
     */
    public static final int fromType_search = 1;
    public static final int fromType_search_more = 2;
    public static final int fromType_discover = 3;
    public static final int fromType_discover_more = 4;
    public static final int fromType_trending_more = 6;
    private SourceEvtData sourceEvtData;
    private Observer<DownloadStatus> downloadObserver;
    private String currentPlayId;
    PlayingIndexTracker<Episode> mMusicChargReceive;
    /**
     * Episodes shown by this adapter; never null after construction, because a null list passed in
     * becomes an empty list.
     */
    private List<Episode> episodeList;
    /**
     * Optional fuller list used as the playback queue when set and non-empty, in place of
     * episodeList.
     */
    private List<Episode> episodeAllList;
    private BaseActivity mContext;
    private int fromType;
    private TrendingHomeBean homeItem;
    /**
     * Read once from the system configuration in the constructor; later changes to the font scale
     * reach this adapter only when a new one is created.
     */
    float fontScale;
    private String categoryName;
    OnIndexChangedListener musicChangedInterface;
    public SearchPodcastEpisodeAdapter(BaseActivity context, int layoutResId, List<Episode> data, int fromType,String categoryName) {
        super(layoutResId, data);
        this.mContext = context;
        this.fromType = fromType;
        this.categoryName = categoryName;
        this.episodeList = data == null ? new ArrayList<>() : data;
        fontScale = mContext.getResources().getConfiguration().fontScale;
        registerObserver(episodeList);
    }
    /**
     * Rebuilds the shared sourceEvtData field on each call; when no branch matches, such as an
     * unknown modelName or a null TrackExtraBean, the field keeps whatever it held before,
     * including a value set through setSourceEvtData.
     */
    private SourceEvtData getSourceEvtData(){
        switch (fromType) {
            case fromType_search:
                if ("RECENTSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_R_TAB_Podcasts","Search_R_TAB_Podcasts",extendArgs);

                }else if ("RECOMMENDEDSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_I_TAB_Podcasts","Search_I_TAB_Podcasts",extendArgs);

                }else if ("ENTERSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_E_TAB_Podcasts","Search_E_TAB_Podcasts",extendArgs);
                }
                // Download and click sources are set for every search model name, after whichever
                // of the three labels applied.
                sourceEvtData.setDownloadSource("SearchResults_PODCAST_EPISODE");
                sourceEvtData.setClickSource("SearchResults_PODCAST_EPISODE");
                break;
            case fromType_search_more:
                if ("RECENTSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_R_TAB_Podcasts_More","Search_R_TAB_Podcasts_More",extendArgs);

                }else if ("RECOMMENDEDSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_I_TAB_Podcasts_More","Search_I_TAB_Podcasts_More",extendArgs);

                }else if ("ENTERSEARCHPODCAST".equals(modelName)){
                    sourceEvtData = new SourceEvtData("Search_E_TAB_Podcasts_More","Search_E_TAB_Podcasts_More",extendArgs);
                }
                sourceEvtData.setDownloadSource("SearchResults_PODCAST_EPISODE_MORE");
                sourceEvtData.setClickSource("SearchResults_PODCAST_EPISODE_MORE");
                break;
            case fromType_discover:
                TrackExtraBean trackExtraBean = this.getTrackExtraBean();
                if(trackExtraBean != null) {
                    // Card name joins the track label and category, for example label "X" with
                    // category "EPISODE" gives "X_EPISODE", and the more variant appends "_MORE".
                    String cardName = trackExtraBean.getLabel() + "_" + categoryName;
                    sourceEvtData = new SourceEvtData(cardName,cardName,null,cardName);
                    sourceEvtData.setClickSource(cardName);
                }
                break;
            case fromType_discover_more:
                trackExtraBean = this.getTrackExtraBean();
                if(trackExtraBean != null) {
                    String cardName = trackExtraBean.getLabel() + "_" + categoryName + "_MORE";
                    sourceEvtData = new SourceEvtData(cardName,cardName,null,cardName);
                    sourceEvtData.setClickSource(cardName);
                }
                break;
            case fromType_trending_more:
                // Reads homeItem.mainTitle, so setHomeItem must be called before this path runs
                // for fromType_trending_more.
                sourceEvtData = new SourceEvtData("TrendingMore_" + homeItem.mainTitle, null,null, "Trending_Episodes_More");
                sourceEvtData.setClickSource("Trending_Episodes_More");
                break;
            default:
                break;
        }
        return sourceEvtData;
    }

    /**
     * The observer object, the tracker and the index listener are each created once and reused,
     * but observeForever, setItems and register run on every call.
     */
    public void registerObserver(List<Episode> data) {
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
        mMusicChargReceive.setItems(data);
        mMusicChargReceive.register();
        if (null == musicChangedInterface) {
            musicChangedInterface = new OnIndexChangedListener() {
                @Override
                public void onIndexChanged(int newIndex) {
                    // Stores the tracker's selected item ID and redraws every row so the playing
                    // highlight moves to the new episode.
                    currentPlayId = mMusicChargReceive.getSelectedItemId();
                    notifyDataSetChanged();
                }
            };
            mMusicChargReceive.setListener(musicChangedInterface);
        }
    }

    /**
     * Redraws only when the changed file belongs to one of this adapter's episodes; a null file or
     * an ID not in the list leaves the rows untouched.
     */
    public void actionReceive(DownloadFile downloadFile, String action) {
        if (episodeList == null) return;
        boolean mFind = false;
        if (downloadFile != null) {
            for (Episode t : episodeList) {
                // The loop breaks on the first match, so mFind stays true only when an episode's
                // ID equals the file's item ID.
                mFind = t.getEpisodeID().equals(downloadFile.getItemID());
                if (mFind) break;
            }

        }
        if (!mFind) return;
        notifyDataSetChanged();
    }

    /**
     * After this, download and playback updates no longer refresh the rows until registerObserver
     * runs again.
     */
    public void unRegisterReceiver() {
        if (null != mMusicChargReceive) {
            mMusicChargReceive.unregister();
            mMusicChargReceive.setListener(null);
        }
        if (null != downloadObserver) {
            DownloadStatusNotifier.unobserve(downloadObserver);
        }
    }

    @Override
    public void convert(BaseViewHolderEx helper, Episode mEpisode) {
        View itemView = helper.itemView();
        int position = helper.layoutPosition();
        convertAddShowView(itemView, position,mEpisode);
        DownloadView downLoadView = helper.getViewOrNull(R.id.downloadView);
        downLoadView.setSourceEvtData(getSourceEvtData());
        ImageView ivEpisodeCover = helper.getViewOrNull(R.id.ivEpisodeCover);
        TextView tvEpisodeName = helper.getViewOrNull(R.id.tvEpisodeName);
        TextView tvEpisodeDesc = helper.getViewOrNull(R.id.tvEpisodeDesc);
        TextView tvEpisodeDate = helper.getViewOrNull(R.id.tvEpisodeDate);

        // The cover size suffix depends on tablet or phone, and the URL then goes through
        // ItemCache before loading, with a default icon as placeholder.
        String url = mEpisode.getCover(getImageScene());
        url = ItemCache.getInstance().buildMediaUrl(url);
        ImageLoader.loadImageWithColor(ivEpisodeCover, url, R.drawable.default_col_icon);

        // Text is shrunk in two steps: a font scale of 1.2 or more gets the smallest sizes, above
        // 1.0 and below 1.2 gets middle sizes, and 1.0 or less keeps the layout's sizes.
        if (fontScale>=1.2){
            tvEpisodeName.setTextSize(10.769230769230768f);
            tvEpisodeDesc.setTextSize(9.23076923076923f);
            tvEpisodeDate.setTextSize(9.23076923076923f);
        }else if (fontScale>1.0){
            tvEpisodeName.setTextSize(12.173913043478262f);
            tvEpisodeDesc.setTextSize(10.434782608695652f);
            tvEpisodeDate.setTextSize(10.434782608695652f);
        }
        tvEpisodeName.setText(mEpisode.getTitle());
        String descriptionString = mEpisode.getDescription();
        // An empty description falls back to the show title as plain text; a non-empty one is
        // rendered as HTML.
        if (TextUtils.isEmpty(descriptionString)) {
            descriptionString = mEpisode.getBeShowTitle();
            tvEpisodeDesc.setText(descriptionString);
        } else {
            tvEpisodeDesc.setText(Html.fromHtml(descriptionString));
        }

        Date date = new Date();
        date.setTime(mEpisode.getPubDate());
        String year = String.format("%tY", date);
        String month = String.format(Locale.ENGLISH, "%tb", date);
        String day = String.format("%td", date);
        // Shows day, English short month and four-digit year, then duration divided by 60 with
        // integer division, so 125 gives "2min".
        tvEpisodeDate.setText(day + " " + month + " " + year + " · " + mEpisode.getDuration() / 60 + "min");
        Item currentTrack = null;
        currentTrack = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;//播放音频

        // "0" stands in when nothing is selected, so the highlight check below compares against a
        // fixed ID instead of null.
        if (null != currentTrack) {
            currentPlayId = currentTrack.getItemID();
        } else {
            currentPlayId = "0";
        }
        // The episode matching the player's selected track gets textColor1 on all three texts;
        // other episodes use textColor4 and textColor6.
        if (mEpisode.getEpisodeID().equals(currentPlayId)) {
            SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvEpisodeDesc, SkinAttribute.textColor1);
            SkinManager.getInstance().setTextColor2(tvEpisodeDate, SkinAttribute.textColor1);
        } else {
            SkinManager.getInstance().setTextColor2(tvEpisodeName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(tvEpisodeDesc, SkinAttribute.textColor6);
            SkinManager.getInstance().setTextColor2(tvEpisodeDate, SkinAttribute.textColor6);
        }

        Episode downloadEpisode = DownloadCacheManager.getInstance().getEpisode(mEpisode.getEpisodeID());
        boolean isInQueue = DownloadManager.getInstance().isInQueue(mEpisode.getEpisodeID(), "EPISODE");
        // A queued episode shows status 1 whatever its queue state, one found in the download
        // cache shows 2, and any other shows 0.
        if (isInQueue) {
            int state = DownloadManager.getInstance().getStateByIds(mEpisode.getEpisodeID(), "EPISODE");
            if (state == 3) {
                downLoadView.setDownloadStatus(mEpisode, "", 1);
            } else {
                downLoadView.setDownloadStatus(mEpisode, "", 1);
            }
        } else {
            if (downloadEpisode != null) {
                downLoadView.setDownloadStatus(mEpisode, "", 2);
            } else {
                downLoadView.setDownloadStatus(mEpisode, "", 0);
            }
        }
        // The row carries both the episode and its position, since onClick needs the position when
        // it plays from episodeList.
        helper.getViewOrNull(R.id.rlEpisode).setTag(mEpisode);
        helper.getViewOrNull(R.id.rlEpisode).setTag(R.id.rlEpisode, position);
        helper.getViewOrNull(R.id.rlEpisode).setOnClickListener(this);

        helper.getViewOrNull(R.id.ivMore).setTag(mEpisode);
        helper.getViewOrNull(R.id.ivMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlEpisode) {
            Episode episode = (Episode) view.getTag();
            ShowDTO podcast = episode.getBeShow();
            List<Episode> epList;
            int epIndex;
            // With a full list the start index is found by episode ID and stays 0 if no ID
            // matches; without it the row's bound position indexes episodeList.
            if (null != episodeAllList && !episodeAllList.isEmpty()) {
                epList = episodeAllList;
                int index = 0;
                for (int i = 0; i < episodeAllList.size(); i++) {
                    if (TextUtils.equals(episodeAllList.get(i).getEpisodeID(), episode.getEpisodeID())) {
                        index = i;
                        break;
                    }
                }
                epIndex = index;
            } else {
                epList = this.episodeList;
                epIndex = (Integer) view.getTag(R.id.rlEpisode);
            }
            PlayParamBean param = new PlayParamBean();
            param.setSelected(epIndex);
            param.setTrackListType(0);
            param.setItem(podcast);
            param.setSourceEvtData(getSourceEvtData());
            // The result handler value is 1 only when the host is PodcastDetailActivity, otherwise
            // 0.
            if(mContext instanceof PodcastDetailActivity) {
                param.setOkResultHandler(1);
            }else {
                param.setOkResultHandler(0);
            }
            param.setOnlyForPremiumHanlder(1);
            param.setTriggerAd(false);
            // Runs after playback is accepted: it requests an interstitial and records a category
            // click, flagged true only for trending-more lists.
            param.setCallBack(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean playCheckerTempBean) {
                    InterstitialAdManager.getInstance().triggerInterstitial(11);

                    // 埋点
                    if (fromType == fromType_trending_more) {
                        TrendingTracker.trackCategoryClick(homeItem, "", true);
                    } else {
                        TrendingTracker.trackCategoryClick(homeItem, "", false);
                    }
                }
            });

            PalmMusicPlayer.getInstance().playWithParams(epList, param);
        }else if (id == R.id.ivMore) {
            Episode mEpisode =  (Episode) view.getTag();
            com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper.showEpisodeDialog(mContext, mEpisode, false, 2, new ActionCallback() {
                @Override
                public void onAction(Object o) {
                    // The dialog callback redraws only when the dialog's episode is the one last
                    // recorded as playing, so its highlight and state refresh.
                    if (TextUtils.equals(currentPlayId,mEpisode.getEpisodeID())){
                        notifyDataSetChanged();
                    }
                }
            }, getSourceEvtData(), 0);
        }
    }

    /**
     * Returns the size part inserted into the cover URL: 320 for tablets, 200 otherwise.
     */
    private String getImageScene() {
        if (AppUtils2.isTablet()) {
            return "_320_320.";
        }
        return "_200_200.";
    }

    public void setEpisodeAllList(List<Episode> episodeList) {
        this.episodeAllList = episodeList;
    }

    /**
     * Clearing tracking data also drops the download and playback subscriptions made in the
     * constructor.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        unRegisterReceiver();
    }

    public void setHomeItem(TrendingHomeBean homeItem) {
        this.homeItem = homeItem;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The value set here can be replaced by getSourceEvtData on the next bind or click whenever a
     * fromType branch assigns a new one.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
