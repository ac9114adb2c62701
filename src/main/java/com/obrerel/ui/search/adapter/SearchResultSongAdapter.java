/*
 * Binds search-result songs into list rows and keeps those rows in step with playback and
 * downloads. The constructor starts a PlayingIndexTracker and a DownloadStatusNotifier observer,
 * so the host must pair the adapter with unRegisterReceiver; both callbacks end in
 * notifyDataSetChanged, which re-runs convert for visible rows. convert highlights the row whose
 * music ID matches the player's selected track and picks download indicators from the download
 * queue and the cache. A tap on the row body plays a copy of the whole list starting at the tapped
 * song, and taps on the name, artist and album are forwarded to the body. modelName picks the
 * SourceEvtData and click-event name attached to playback, downloads and tracking.
 */
package com.obrerel.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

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
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.evl.tracking.EvlTracker;
import skin.ColorGradient;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter over Music items; implementing LoadMoreModule lets the host list page in more results
 * through the module returned by addLoadMoreModule.
 */
public class SearchResultSongAdapter extends TrackPointAdapter<Music> implements LoadMoreModule {
    /**
     * Time in milliseconds of the last accepted tap on any row's operate button. It starts at 0,
     * so the first tap always passes the 700 ms check.
     */
    private long lastTime;
    /**
     * Held as an Activity because the constructor casts the given Context, so a non-Activity
     * context throws ClassCastException there; the operate dialog also casts it to BaseActivity.
     */
    private Activity mContext;
    private PlayingIndexTracker<Music> mMusicChargReceive;
    /**
     * Music ID of the player's selected track. convert recomputes it from the player on every
     * bind, and the index listener sets it from the list; it is an empty string when nothing is
     * selected.
     */
    private String currentPlayMusicId;
    /**
     * Built once in the constructor and shared as the background of whichever row is highlighted.
     */
    GradientDrawable songSelectedBgDraw;
    /**
     * When true, convert hides the index column as its last step, overriding the earlier index
     * visibility choice.
     */
    private boolean isFromArtist;
    public SearchResultSongAdapter(Context context, int layoutResId, List<Music> data) {
        super(layoutResId, data);
        this.mContext = (Activity) context;
        lastTime = 0;
        // registerReceiver reads getData(), so it must run after super has stored the list.
        registerReceiver();
        // The gradient runs left to right from the skin colour, with its alpha scaled by 0.1, to
        // 0, which is fully transparent.
        int[] colors = new int[]{ColorGradient.withScaledAlpha(0.1f, SkinAttribute.imgColor2), 0};
        songSelectedBgDraw = new GradientDrawable();
        songSelectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        songSelectedBgDraw.setColors(colors);
        songSelectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        songSelectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    /**
     * Supplies the BaseLoadMoreModule that BaseQuickAdapter uses for adapters that implement
     * LoadMoreModule.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public void closeShowBoomsingTip() {
        closeShowBoomsingTip(0);
    }

    public void closeShowBoomsingTip(int i) {

    }

    /**
     * Rebinds every view of the row on each call, because recycled holders keep the visibility,
     * background, drawables and listeners of the item they showed before.
     */
    @Override
    public void convert(BaseViewHolderEx helper, Music item) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        View rl_song = helper.getViewOrNull(R.id.rl_song);
        RelativeLayout rl_listview_item_body = helper.getViewOrNull(R.id.layout);
        RelativeLayout layout = helper.getViewOrNull(R.id.layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The start margin is forced to 0 on every bind, whatever the layout declares.
        params.setMarginStart(0);
        View iv_favourite = helper.getViewOrNull(R.id.iv_favourite);
        View tv_rankings = helper.getViewOrNull(R.id.tv_rankings);
        // Favourite and ranking views belong to the shared row layout and are always hidden in
        // this adapter.
        iv_favourite.setVisibility(View.GONE);
        tv_rankings.setVisibility(View.GONE);
        TextView mTvName = helper.getViewOrNull(R.id.list_music_name);
        TextView mTvArtistName = helper.getViewOrNull(R.id.list_artist_name);
        TextView mTvAlbumName = helper.getViewOrNull(R.id.list_album_name);
        ImageButton mBtnOperate = helper.getViewOrNull(R.id.list_operation);
        ImageView mIvVideoIcon = helper.getViewOrNull(R.id.list_video_icon);
        TextView mTvIndex = helper.getViewOrNull(R.id.list_index);
        ImageView mIvDownloadIcon = helper.getViewOrNull(R.id.list_dl_icon);
        DownloadView downloadView=helper.getViewOrNull(R.id.downloadView);
        MusicTagUtils.applyTagType(helper.getViewOrNull(R.id.downloadTagView),item);
        ProgressBar mPbDownloadingIcon = helper.getViewOrNull(R.id.progressbar_downloading);
        // The download view gets the same origin data as playback, so downloads started from this
        // row report the same source.
        downloadView.setSourceEvtData(getSourceEvtData());
        CommonTagView exclTagView = helper.getViewOrNull(R.id.exclTagView);
        String exclusion = item.getExclusion();
        // Only an exclusion value of exactly "T" shows the tag, as tag type 2; null or any other
        // value hides it.
        if ("T".equals(exclusion)) {
            exclTagView.setVisibility(View.VISIBLE);
            exclTagView.setTagType(2);
        } else {
            exclTagView.setVisibility(View.GONE);
        }
        // Inside OnLineSearchMainActivity the index is hidden. Elsewhere it shows the 0-based
        // position returned by indexOf, which finds the first element equal to item, so the first
        // song shows "0".
        if (mContext instanceof OnLineSearchMainActivity){
            mTvIndex.setVisibility(View.GONE);
        } else {
            mTvIndex.setText(getData().indexOf(item) + "");
            mTvIndex.setVisibility(View.VISIBLE);
        }
        mBtnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce shared by all rows. A tap opens the dialog only if more than 700 ms
                // have passed since the last accepted tap: taps at 1000, 1500 and 1800 ms open
                // dialogs at 1000 and 1800, because 500 is below 700 and 800 is above it.
                if (System.currentTimeMillis() - lastTime > 700L) {
                    lastTime = System.currentTimeMillis();
                    // The operate dialog receives this row's item and the same SourceEvtData used
                    // for playback.
                    MusicOperateDialog.createMusicDialog((BaseActivity) mContext, null, item, null, null, null, null, getSourceEvtData());
                }
            }
        });
        // Artist and album names go through Html.fromHtml, so markup in them is rendered rather
        // than shown as text. A missing object or name shows the unknown string.
        if (item.getBeArtist() != null && item.getBeArtist().getName() != null) {
            mTvArtistName.setText(Html.fromHtml(item.getBeArtist().getName()));
        } else {
            mTvArtistName.setText(mContext.getString(R.string.unknown));
        }
        if (item.getBeAlbum() != null && item.getBeAlbum().getName() != null) {
            mTvAlbumName.setText(Html.fromHtml(item.getBeAlbum().getName()));
        } else {
            mTvAlbumName.setText(R.string.unknown);
        }
        // The video icon appears only when the video source is not "YOUTUBE". TextUtils.equals
        // treats a null source as different, so a video with no source also shows the icon.
        if (item.getVideo() != null && !TextUtils.equals(item.getVideo().getVideoSource(), "YOUTUBE")) {
            mIvVideoIcon.setVisibility(View.VISIBLE);
            mIvVideoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    NavigationUtils.openVideoDetail(mContext,item.getVideo().getVideoSource(),
                            item.getVideo().getVideoID(),false, null);
                }
            });
        } else {
            mIvVideoIcon.setVisibility(View.GONE);
        }
        // Reads the player's selected track on every bind, so the highlight follows the player
        // even without an index callback. With no playlist or no selection the ID is empty and
        // matches no row.
        Item selectedTrack = PalmMusicPlayer.getInstance().getPlaylist()!=null?PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack():null;
        currentPlayMusicId = selectedTrack!=null?selectedTrack.getItemID():"";
        mTvName.setText(item.getName() != null ? Html.fromHtml(item.getName()) : "");
        // The matching row gets the gradient background and a wave icon, tinted with the skin
        // colour, before the name. Every other row clears both, because holders are reused.
        if(!TextUtils.isEmpty(currentPlayMusicId)&&currentPlayMusicId.equals(item.getMusicID())){
            rl_song.setBackground(songSelectedBgDraw);
            Drawable waveIcon = mContext.getResources().getDrawable(R.drawable.sound_wave);
            waveIcon.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            mTvName.setCompoundDrawablesWithIntrinsicBounds(waveIcon, null, null, null);
        }else {
            rl_song.setBackground(null);
            mTvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Queue state is checked first, so a song that is downloading shows the progress bar even
        // if a cached file exists. The values 1, 2 and 0 given to downloadView correspond to in
        // queue, cached and neither.
        MusicFile localMusic = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        boolean inQueue = DownloadManager.getInstance().isInQueue(item.getMusicID(), "MUSIC");
        if (inQueue) {//正在下载中
            mPbDownloadingIcon.setVisibility(View.VISIBLE);
            mIvDownloadIcon.setVisibility(View.GONE);
            downloadView.setDownloadStatus(item,null, 1);
        } else if (localMusic != null) {//已下载
            downloadView.setDownloadStatus(item,null, 2);
            mPbDownloadingIcon.setVisibility(View.GONE);
            mIvDownloadIcon.setVisibility(View.VISIBLE);
            // For a cached song, the status from DownloadStatusHelper picks the icon: 1 hides it,
            // and 2 to 5 each set a different drawable. Any other value leaves the icon visible
            // with its current image.
            int dwoStatus = DownloadStatusHelper.getDownloadStatus(item.getMusicID(), "MUSIC");
            switch (dwoStatus) {
                case 1:
                    mIvDownloadIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    mIvDownloadIcon.setImageResource(R.drawable.btn_list_other_song);
                    break;
                case 3:
                    mIvDownloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    break;
                case 4:
                    mIvDownloadIcon.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    break;
                case 5:
                    mIvDownloadIcon.setImageResource(R.drawable.icon_edit_chose_p);
                    // mutate gives this ImageView's drawable its own state, so the tint does not
                    // spread to other drawables loaded from the same resource.
                    mIvDownloadIcon.getDrawable().mutate().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        } else {//未下载
            downloadView.setDownloadStatus(item,null, 0);
            mPbDownloadingIcon.setVisibility(View.GONE);
            mIvDownloadIcon.setVisibility(View.GONE);
        }
        rl_listview_item_body.setAlpha(1);
        // Each text view handles its own taps, so these listeners forward them to the row body,
        // which starts playback.
        mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_listview_item_body.performClick();
            }
        });
        mTvArtistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_listview_item_body.performClick();
            }
        });
        mTvAlbumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_listview_item_body.performClick();
            }
        });
        // Click tracking is bound only when the base class has a modelName. The same event, keyed
        // by item ID, goes on the body and all three texts, since each text consumes its own taps.
        if (!TextUtils.isEmpty(modelName)) {
            EvlEvent evlEvent = getTrackData(item);
            EvlTracker.getInstance().bindClickEventWithKey(rl_listview_item_body, item.getItemID(), evlEvent);
            EvlTracker.getInstance().bindClickEventWithKey(mTvName, item.getItemID(), evlEvent);
            EvlTracker.getInstance().bindClickEventWithKey(mTvArtistName, item.getItemID(), evlEvent);
            EvlTracker.getInstance().bindClickEventWithKey(mTvAlbumName, item.getItemID(), evlEvent);
        }
        rl_listview_item_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list stops here. Otherwise the list is deep-copied through a Gson round
                // trip, so the player gets Music objects separate from the adapter's list, which
                // later loads can change.
                if (getData() == null || getData().size() == 0)
                    return;
                Gson gson = new Gson();
                List<Music> musics = gson.fromJson(gson.toJson(getData()), new TypeToken<List<Music>>() {
                }.getType());
                List<MusicFile> list = MusicFile.newMusicFiles(musics);
                SourceEvtData sourceEvtData = getSourceEvtData();
                // index is the position of the first MusicFile whose ID equals the tapped item's.
                // For IDs [a, b, c] and a tap on b it is 1; if nothing matches, it ends at
                // list.size().
                int index = 0;
                for (MusicFile musicFile : list) {
                    if (item.getMusicID().equals(musicFile.getMusicID())) {
                        break;
                    }
                    index++;
                }
                // Playback uses track list type 0, with the tapped index selected, the
                // SourceEvtData from modelName and trigger-ad set to false.
                PlayParamBean playParamBean = new PlayParamBean();
                playParamBean.setSelected(index);
                playParamBean.setTrackListType(0);
                playParamBean.setSourceEvtData(sourceEvtData);
                playParamBean.setOkResultHandler(-1);
                playParamBean.setOnlyForPremiumHanlder(-1);
                playParamBean.setTriggerAd(false);
                playParamBean.setCallBack(new PlayParamBean.PlayCallback() {
                    @Override
                    public void playCallBack(PlayCheckerTempBean bean) {
                        // Result 0 opens the player screen and -2 shows the subscription popup for
                        // this item; other results do nothing more. The default interstitial is
                        // triggered after every result.
                        int retCode = bean.getResult();
                        if (retCode == 0) {
                            PalmMusicPlayer.openPlayerScreen(mContext, bean);
                        } else if (retCode == -2) {
                            DialogHelper.showSubscriptionPopupDefault(mContext, 1, 0, item);
                        }
                        InterstitialAdManager.getInstance().triggerInterstitialDefault();
                    }
                });
                PalmMusicPlayer.getInstance().playWithParams(list, playParamBean);
            }
        });
        if (isFromArtist) {
            mTvIndex.setVisibility(View.GONE);
        }
        rl_listview_item_body.setAlpha(1);
        mBtnOperate.setAlpha(1);

    }
    /**
     * Refreshes the list only when a download event's item ID matches a song in the data. Null
     * files and unrelated IDs are ignored, and action is not read. The refresh rebinds rows, so
     * convert re-reads queue and cache state.
     */
    public void actionReceive(DownloadFile downloadFile, String action) {
        if (getData() == null) return;
        List<Music> playlist = getData();
        boolean have = false;
        if (downloadFile != null) {
            for (Music music : playlist) {
                if (music.getMusicID().equals(downloadFile.getItemID())) {
                    have = true;
                    break;
                }
            }
        }
        if (!have) return;
        notifyDataSetChanged();
    }
    /**
     * Called from the constructor. Each call creates a new tracker and a new observer, and
     * unRegisterReceiver releases only the pair stored in the fields.
     */
    public void registerReceiver() {
        mMusicChargReceive = new PlayingIndexTracker<>(mContext) ;
        // The tracker is given the adapter's data as it is at registration time.
        mMusicChargReceive.setItems(getData());
        mMusicChargReceive.register();
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
             @Override
            public void onIndexChanged(int index) {
                // An index outside the data, such as -1, leaves currentPlayMusicId unchanged but
                // still refreshes the list; convert then takes the ID from the player anyway.
                if (index >= 0 && index < getData().size()) {
                    currentPlayMusicId = getData().get(index).getMusicID();
                }
                notifyDataSetChanged();
            }
       });
        // The observer is stored in downloadObserver so unRegisterReceiver can pass the same
        // instance to unobserve. observeForever is not bound to a lifecycle, so updates continue
        // until that call.
        DownloadStatusNotifier.observeForever(downloadObserver = (new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus status) {
                actionReceive(status.getDownloadFile(), status.getAction());
            }
        }));
    }

    Observer downloadObserver;
    /**
     * The host calls this when the list is torn down, to stop both the index callbacks and the
     * download callbacks.
     */
    public void unRegisterReceiver() {
        if (mMusicChargReceive != null) {
            mMusicChargReceive.unregister();
        }
        DownloadStatusNotifier.unobserve(downloadObserver);
    }
    /**
     * Read only in convert, so it affects rows bound after the call; rows already on screen change
     * on the next refresh.
     */
    public void setIsFromArtist(boolean isFromArtist) {
        this.isFromArtist = isFromArtist;
    }
    /**
     * Maps modelName to the origin data for playback, downloads and the operate dialog. The first
     * chain handles the TAB song models and also sets the click source; the second handles the
     * songs-more models. The names in the two chains differ, so at most one matches, and an
     * unknown or null modelName returns null.
     */
    private SourceEvtData getSourceEvtData() {
        SourceEvtData sourceEvtData = null;
        if ("RECENTSEARCHSONGS".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_R_TAB_Songs",
                    "Search_R_TAB_Songs", extendArgs,
                    "Search_Song", "Search_Songs_More");
            sourceEvtData.setClickSource("Search_Song");
        } else if ("RECOMMENDEDSEARCHSONGS".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_I_TAB_Songs",
                    "Search_I_TAB_Songs", extendArgs,
                    "Search_Song", "Search_Songs_More");
            sourceEvtData.setClickSource("Search_Song");
        } else if ("ENTERSEARCHSONGS".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_E_TAB_Songs",
                    "Search_E_TAB_Songs", extendArgs,
                    "Search_Song", "Search_Songs_More");
            sourceEvtData.setClickSource("Search_Song");
        }
        if ("TOPSEARCHMUSIC".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_T_Songs_More",
                    "Search_T_Songs_More", extendArgs, "Search_Song",
                    "Search_Songs_More");
        } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_R_Songs_More",
                    "Search_R_Songs_More", extendArgs, "Search_Song",
                    "Search_Songs_More");
        } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_I_Songs_More",
                    "Search_I_Songs_More", extendArgs, "Search_Song",
                    "Search_Songs_More");
        } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
            sourceEvtData = new SourceEvtData("Search_E_Songs_More",
                    "Search_E_Songs_More", extendArgs, "Search_Song",
                    "Search_Songs_More");
        }
        return sourceEvtData;
    }

    /**
     * Builds a click event named from modelName plus an optional groupName, with extendArgs as the
     * keyword. For example, "ENTERSEARCHSONGS" gives "ENTERSEARCHSONGS_CLICK", or
     * "ENTERSEARCHSONGS_G_CLICK" when groupName is "G". convert calls this only when modelName is
     * non-empty, since new StringBuffer(null) throws.
     */
    public EvlEvent getTrackData(Item item) {
        EvtData evtData = new EvtData();
        evtData.setKeyword(extendArgs);
        evtData.setItemID(item.getItemID());
        evtData.setItemType(item.getBeanType());
        evtData.setRcmdEngine(item.getRcmdEngine());
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
        StringBuffer sb = new StringBuffer(modelName);
        if (TextUtils.isEmpty(groupName)) {
            sb.append("_").append("CLICK");
        } else {
            sb.append("_").append(groupName).
                    append("_").append("CLICK");
        }
        return EvlEventFactory.buildItemClickEvent(sb.toString(), evtData);
    }
}
