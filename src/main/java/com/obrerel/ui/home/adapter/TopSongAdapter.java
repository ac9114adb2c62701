/*
 * Binds a list of songs to rows that show title, artist, album, tags, a now-playing highlight and
 * a download state, and turns a row tap into playback of the whole song list with a click
 * analytics event. The constructor stores the shown list and the full list, then registers
 * listeners for playing-index changes, download status and the playing-music event, each of which
 * redraws the list. Every bind in convert reads the player's selected track and the download
 * caches fresh, so rows follow the player and downloads. An ExposureTracker on the RecyclerView
 * reports visible rows back to onVisibilityChanged, which sends one impression event per row.
 * unRegisterReceiver must be called by the owner to drop the forever-observers.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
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
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.OnIndexChangedListener;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.model.ColDetail;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.galviza.obrerel.lite.R;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.evl.tracking.EvlTracker;
import skin.ColorGradient;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class TopSongAdapter extends BaseCommonAdapter<Music> implements ExposureTracker.VisibilityListener, DraggableModule {
    /**
     * srList, srModel and srKeyword are set from outside and only feed analytics: the first two
     * are joined into event IDs and the keyword goes into each event's data.
     */
    public String srList;
    public String srModel;
    public String srKeyword;
    private Activity mContext;
    GradientDrawable songSelectedBgDraw;
    Observer<DownloadStatus> downloadObserver;
    Observer<String> musicChangeObserver;
    /**
     * Watches which item of currentMusicList is playing; it is created in registerReceiver and set
     * to null once unregistered.
     */
    private PlayingIndexTracker<Music> mMusicChargReceive = null;
    /**
     * Starts as an empty list and is filled with allMusicList on the first bind or row tap.
     * actionReceive matches download updates against it, so no updates refresh the list before
     * that.
     */
    private List<Music> playMusicLists;
    /**
     * The full song list. It gives each row's index and is what a row tap plays, while
     * currentMusicList is only the data this adapter shows.
     */
    private List<Music> allMusicList;
    private String currentPlayMusicId;
    private List<Music> currentMusicList;
    /**
     * Time of the last accepted tap on the operation button, used to ignore repeat taps within 700
     * ms.
     */
    private long lastTime;
    private ColDetail colDetail;
    /**
     * Kept as an empty string when no ColDetail is given, and passed to the DownloadView on every
     * bind.
     */
    private String colId = "";

    public ExposureTracker mVisibilityTracker;

    private String rcmdEngine;
    private String rcmdEngineVersion;

    private SourceEvtData sourceEvtData;

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }


    /**
     * 判断item是否可见
     */
    public void checkVisibility(boolean following) {
        // The tracker is built in the constructor, so the null check only matters if it is cleared
        // later; the flag is passed through unchanged.
        if (mVisibilityTracker != null) {
            mVisibilityTracker.triggerCheck(following);
        }
    }

    @Override
    public void convert(BaseViewHolderEx helper, Music item) {
        // Registers this row's view, position and song with the tracker so it can later be
        // reported through onVisibilityChanged.
        mVisibilityTracker.trackExposure(helper.itemView(), helper.layoutPosition(), item, 0);
        RelativeLayout relativeLayout = (RelativeLayout) helper.getViewOrNull(R.id.layout);
        View rl_song = helper.getViewOrNull(R.id.rl_song);
        TextView tvName = (TextView) helper.getViewOrNull(R.id.list_music_name);
        ImageView ivVideoIcon = (ImageView) helper.getViewOrNull(R.id.list_video_icon);
        TextView tvArtist = (TextView) helper.getViewOrNull(R.id.list_artist_name);
        TextView tvDivider = (TextView) helper.getViewOrNull(R.id.divider_horizon);
        TextView tvAlbum = (TextView) helper.getViewOrNull(R.id.list_album_name);
        ImageButton btnOperation = (ImageButton) helper.getViewOrNull(R.id.list_operation);
        TextView tvItemIndex = (TextView) helper.getViewOrNull(R.id.list_index);
        ImageView downloadImage = (ImageView) helper.getViewOrNull(R.id.list_dl_icon);
        DownloadView downloadView = (DownloadView) helper.getViewOrNull(R.id.downloadView);

        CommonTagView downloadTagView = (CommonTagView) helper.getViewOrNull(R.id.downloadTagView);
        MusicTagUtils.applyTagType(downloadTagView, item);
        ProgressBar progressBarFrame = (ProgressBar) helper.getViewOrNull(R.id.progressbar_downloading);
        // Tints the spinner to the skin colour on each bind, because the drawable may be shared
        // between recycled rows.
        progressBarFrame.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor2, android.graphics.PorterDuff.Mode.SRC_ATOP);

        btnOperation.setVisibility(View.VISIBLE);

        CommonTagView exclusiveTagImage = (CommonTagView) helper.getViewOrNull(R.id.exclTagView);
        if ("T".equals(item.getExclusion())) {
            exclusiveTagImage.setVisibility(View.VISIBLE);
            exclusiveTagImage.setTagType(2);
        } else {
            exclusiveTagImage.setVisibility(View.GONE);
        }

        // The playing ID is read from the player on every bind instead of trusting the cached
        // field, so a row is never highlighted from an old value. An empty string means no row
        // matches.
        Item currentPlayMusic = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
        if (currentPlayMusic != null) {
            currentPlayMusicId = currentPlayMusic.getItemID();
        } else {
            currentPlayMusicId = "";
        }


        int position = getMusicPosition(item);
        // Position is zero-based. From position 99 upward the label has three digits ("100"), so
        // the text shrinks from 14sp to 11sp to fit.
        tvItemIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, position >= 99 ? 11 : 14);

        if (mContext instanceof ArtistsDetailActivity) {
            // Only artist detail pages show the rank number, which is one-based: position 0 shows
            // "1".
            tvItemIndex.setText("" + (getMusicPosition(item) + 1));
            tvItemIndex.setVisibility(View.VISIBLE);
        } else {
            tvItemIndex.setVisibility(View.GONE);
        }


        // Both branches set every colour, icon and background, since a recycled row may still
        // carry the state of a different song.
        if (!android.text.TextUtils.isEmpty(currentPlayMusicId) && currentPlayMusicId.equals(item.getMusicID())) {
            // On the online search screen the playing row keeps its normal text colours, but it
            // still gets the wave icon and the gradient background.
            if (!(mContext instanceof OnLineSearchMainActivity)) {
                SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(tvArtist, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(tvDivider, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(tvAlbum, SkinAttribute.textColor1);
                SkinManager.getInstance().setTextColor2(tvItemIndex, SkinAttribute.textColor1);
            }
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.sound_wave);
            drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            rl_song.setBackground(songSelectedBgDraw);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rl_song.setBackground(null);
            SkinManager.getInstance().setTextColor2(tvName, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(tvArtist, SkinAttribute.textColor6);
            SkinManager.getInstance().setTextColor2(tvDivider, SkinAttribute.textColor6);
            SkinManager.getInstance().setTextColor2(tvAlbum, SkinAttribute.textColor6);
            SkinManager.getInstance().setTextColor2(tvItemIndex, SkinAttribute.textColor4);
        }

        // A cached download record is preferred for display, and a MusicFile is built from the
        // list item when there is none, so musicFile is never null below.
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        if (musicFile == null) {
            musicFile = MusicFile.newMusicFile(item);
        }

        tvName.setText(musicFile.getName() != null ? Html.fromHtml(musicFile.getName()) : "");
        //musicFile.getBeArtist() may be null
        if (musicFile.getBeArtist() != null && !TextUtils.isEmpty(musicFile.getBeArtist().getName())) {
            tvArtist.setText(Html.fromHtml(musicFile.getBeArtist().getName()));
        } else if (!TextUtils.isEmpty(musicFile.getArtist())) {
            tvArtist.setText(Html.fromHtml(musicFile.getArtist()));
        } else {
            tvArtist.setText(mContext.getString(R.string.unknown));
        }

        String albumName = null;
        if (musicFile.getBeAlbum() != null && !TextUtils.isEmpty(musicFile.getBeAlbum().getName())) {
            albumName = musicFile.getBeAlbum().getName();
        } else if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
            albumName = musicFile.getAlbumt();
        }

        if (TextUtils.isEmpty(albumName)) {
            tvAlbum.setText(R.string.unknown);
        } else {
            // If HTML parsing throws, the raw album string is shown as it is.
            try {
                tvAlbum.setText(Html.fromHtml(albumName));
            } catch (Exception e) {
                tvAlbum.setText(albumName);
            }
        }
        // The video icon is shown only when a video exists and its source is not "YOUTUBE".
        if ((musicFile.getVideo() != null) && (!TextUtils.equals(musicFile.getVideo().getVideoSource(), "YOUTUBE"))) {
            ivVideoIcon.setVisibility(View.VISIBLE);
            ivVideoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the collection's availability flag is "F", every action here shows the
                    // availability-time toast and stops.
                    if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                        ToastUtils.postToastText(TimeUtils.formatTargetText(MusicApplication.getInstance().getString(R.string.available_time), colDetail));
                        return;
                    }

                    if (item.getVideo() != null) {
                        NavigationUtils.openVideoDetail(mContext, item.getVideo().getVideoSource(), item.getVideo().getVideoID(), false, null);
                    }
                }
            });
        } else {
            ivVideoIcon.setVisibility(View.GONE);
        }

        //set download icon
        downloadView.setSourceEvtData(sourceEvtData);
        // The download state is decided in order: a queued item in state 3 shows the spinner, any
        // other queued item shows a grey check icon, a cached file shows an icon chosen by
        // DownloadStatusHelper, and otherwise nothing is shown. The last argument passed to
        // DownloadView follows the same branches as 1, 1, 2 and 0.
        MusicFile music = DownloadCacheManager.getInstance().getMusic(item.getMusicID());
        boolean isInQueue = DownloadManager.getInstance().isInQueue(item.getMusicID(), "MUSIC");
        if (isInQueue
                && DownloadManager.getInstance().getStateByIds(item.getMusicID(), "MUSIC") == 3) {
            progressBarFrame.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
            downloadView.setDownloadStatus(item, colId, 1);
        } else if (isInQueue) {
            progressBarFrame.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(downloadImage, mContext.getResources().getColor(R.color.color_999999));
            downloadView.setDownloadStatus(item, colId, 1);
        } else if (music != null) {
            downloadView.setDownloadStatus(item, colId, 2);
            progressBarFrame.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
            int status = DownloadStatusHelper.getDownloadStatus(item.getMusicID(), "MUSIC");
            // Status 1 hides the icon, and 2 to 5 each pick an image and tint. A value outside 1
            // to 5 matches no case and leaves the image as it was.
            switch (status) {
                case 1:
                    downloadImage.setVisibility(View.GONE);
                    break;
                case 2:
                    downloadImage.setImageResource(R.drawable.btn_list_other_song);
                    SkinManager.getInstance().setImageTint(downloadImage, mContext.getResources().getColor(R.color.color_999999));
                    break;
                case 3:
                    downloadImage.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                    SkinManager.getInstance().setImageTint(downloadImage, mContext.getResources().getColor(R.color.icon_color_crown));
                    break;
                case 4:
                    downloadImage.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                    SkinManager.getInstance().setImageTint(downloadImage, mContext.getResources().getColor(R.color.color_999999));
                    break;
                case 5:
                    downloadImage.setImageResource(R.drawable.icon_edit_chose_p);
                    downloadImage.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        } else {
            downloadView.setDownloadStatus(item, colId, 0);
            progressBarFrame.setVisibility(View.GONE);
            downloadImage.setVisibility(View.GONE);
        }
        btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                    ToastUtils.postToastText(TimeUtils.formatTargetText(MusicApplication.getInstance().getString(R.string.available_time), colDetail));
                    return;
                }
                // This is a 700 ms debounce. For example, taps at 1000 ms and 1500 ms open the
                // dialog once, and a third tap at 1800 ms opens it again because 800 ms have
                // passed since the accepted tap.
                if ((System.currentTimeMillis() - lastTime) > 700) {
                    lastTime = System.currentTimeMillis();

                    String model = mContext.getString(R.string.remove_form_downloaded_single_song);
                    // mContext is cast to BaseActivity here, so this button needs the adapter to
                    // be hosted by a BaseActivity.
                    MusicOperateDialog.createMusicDialog((BaseActivity) mContext, colDetail, item, null, null, model, null, sourceEvtData);
                }
            }
        });

        // Tapping the title, artist or album text forwards the tap to the row layout, so all of
        // them start playback the same way.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.performClick();
            }
        });

        tvArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.performClick();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.performClick();
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is sent before the availability check, so taps on an unavailable
                // collection are still counted.
                EvlEvent evlEvent = getTrackData(item);
                EvlTracker.getInstance().sendEvent(evlEvent);
                if (colDetail != null && colDetail.getIsAvailable() != null && colDetail.getIsAvailable().equals("F")) {
                    ToastUtils.postToastText(TimeUtils.formatTargetText(MusicApplication.getInstance().getString(R.string.available_time), colDetail));
                    return;
                }

                if (currentMusicList.size() == 0) return;

                // Playback always uses the full list, not just the rows shown, and selection is
                // found by music ID inside it.
                playMusicLists = allMusicList;
                if (null == playMusicLists || playMusicLists.size() == 0) {
                    return;
                }

                // The JSON round trip builds fresh Music objects, so the MusicFile objects made
                // from them and edited below do not share the adapter's own instances.
                Gson gson = new Gson();
                String objStr = gson.toJson(playMusicLists);
                List<Music> musicList = gson.fromJson(objStr, new TypeToken<List<Music>>() {
                }.getType());

                List<MusicFile> musicFiles = MusicFile.newMusicFiles(musicList);
                int selectItemPosition = 0;
                // Each file gets its name formatted and its HTML-marked artist and album names
                // turned into plain text. selectItemPosition ends at the last index whose ID
                // matches the tapped song, and stays 0 if none matches.
                for (int i = 0; i < musicFiles.size(); i++) {
                    MusicFile mf = musicFiles.get(i);
                    mf.formatName();
                    if (mf.getArtist() != null) {
                        mf.setArtist(Html.fromHtml(mf.getArtist()).toString());
                    }

                    if ((mf.getBeArtist() != null) && (mf.getBeArtist().getName() != null)) {
                        mf.getBeArtist().setName(Html.fromHtml(mf.getBeArtist().getName()).toString());
                    }

                    if ((mf.getBeAlbum() != null) && (mf.getBeAlbum().getName() != null)) {
                        mf.getBeAlbum().setName(Html.fromHtml(mf.getBeAlbum().getName()).toString());
                    }
                    boolean isSameMusic = TextUtils.equals(mf.getMusicID(), item.getMusicID());
                    if (isSameMusic) {
                        selectItemPosition = i;
                    }
                }

                PlayParamBean paramBean = new PlayParamBean();

                paramBean.setSelected(selectItemPosition);
                paramBean.setItem(colDetail);
                paramBean.setSourceEvtData(sourceEvtData);
                paramBean.setTrackListType(6);
                paramBean.setOkResultHandler(0);
                paramBean.setOnlyForPremiumHanlder(0);
                paramBean.setTriggerAd(true);
                PalmMusicPlayer.getInstance().playWithParams(musicFiles, paramBean);
            }
        });
    }

    private int getMusicPosition(Music music){
        // This also fills playMusicLists lazily on the first bind, which actionReceive depends on.
        if(playMusicLists.size() == 0 && allMusicList.size() > 0){
            playMusicLists = allMusicList;
        }
        int position = 0;
        // The lookup is a linear scan by music ID that returns the first match. A song that is not
        // found gets position 0, so it shows as "1".
        for (int i = 0;i < allMusicList.size();i++){
            if (music.getMusicID().equals(allMusicList.get(i).getMusicID())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Because registerReceiver runs in the constructor, each instance starts observing the player
     * and downloads right away and keeps doing so until unRegisterReceiver is called.
     */
    public TopSongAdapter(Activity context, int layoutResId, List<Music> currentMusicList, List<Music> allMusicList, ColDetail colDetail, RecyclerView recyclerView) {
        super(layoutResId, currentMusicList);
        this.mContext = context;
        this.currentMusicList = currentMusicList;
        this.allMusicList = allMusicList;
        this.lastTime = 0;
        if (colDetail != null)
            this.colId = colDetail.getColID();
        playMusicLists = new ArrayList();
        this.colDetail = colDetail;
        registerReceiver();
        mVisibilityTracker = new ExposureTracker(recyclerView, true);
        mVisibilityTracker.setVisibilityListener(this);

        // The highlight runs left to right from imgColor2 at 10% alpha to fully transparent. It is
        // built once, so a later skin change does not affect it.
        int[] colors = new int[2];
        colors[0] = ColorGradient.withScaledAlpha(0.1F, SkinAttribute.imgColor2);
        colors[1] = 0x00000000;
        songSelectedBgDraw = new GradientDrawable();
        songSelectedBgDraw.setShape(GradientDrawable.RECTANGLE);
        songSelectedBgDraw.setColors(colors);
        songSelectedBgDraw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        songSelectedBgDraw.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

    }

    private boolean isShowBoomsingIcon = false;

    public void setShowBoomsingIcon(boolean showBoomsingIcon) {
        isShowBoomsingIcon = showBoomsingIcon;
    }


    public void registerReceiver() {
        mMusicChargReceive = new PlayingIndexTracker<>(this.mContext);
        // The tracker reports indexes into currentMusicList. On a change the playing ID is taken
        // from the tracker and every row is rebound.
        mMusicChargReceive.setItems(this.currentMusicList);
        mMusicChargReceive.register();
        mMusicChargReceive.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                currentPlayMusicId = mMusicChargReceive.getSelectedItemId();
                notifyDataSetChanged();
            }
        });

        initReceiver();

    }

    public void unRegisterReceiver() {
        // Any exception during cleanup is swallowed, so a partly failed unregister ends without a
        // sign.
        try {

            // These observers were added with observeForever and are not tied to a lifecycle, so
            // only this removal stops them from calling into the adapter.
            DownloadStatusNotifier.unobserve(downloadObserver);

            if (mMusicChargReceive != null) {
                mMusicChargReceive.unregister();
                mMusicChargReceive = null;
            }
            LiveEventBus.get("playing.music.changed.action", String.class).removeObserver(musicChangeObserver);

        } catch (Exception e) {
        }

    }

    private void initReceiver() {
        downloadObserver = new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                actionReceive(downloadStatus.getDownloadFile(), downloadStatus.getAction());
            }
        };

        DownloadStatusNotifier.observeForever(downloadObserver);

        musicChangeObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // It rereads the selected track from the player instead of using the event's
                // string value, and clears the ID when nothing is selected.
                Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                Item currentPlayMusic = playlist != null ? playlist.getSelectedTrack() : null;
                if (currentPlayMusic != null) {
                    currentPlayMusicId = currentPlayMusic.getItemID();
                } else {
                    currentPlayMusicId = "";
                }
                notifyDataSetChanged();
            }
        };

        LiveEventBus.get("playing.music.changed.action", String.class).observeForever(musicChangeObserver);

    }

    public void actionReceive(DownloadFile downloadFile, String action) {
        // The list is redrawn only when the updated file's ID matches a song in playMusicLists. A
        // null file, or a file outside the list, is ignored.
        if (null == playMusicLists) {
            return;
        }
        boolean isContain = false;
        if (null != downloadFile) {
            for (Music music : playMusicLists
            ) {
                String musicId = music.getMusicID();
                // The comparison calls equals on the song's ID, so every song in playMusicLists
                // needs a non-null music ID.
                if (musicId.equals(downloadFile.getItemID())) {
                    isContain = true;
                    break;
                }
            }
        }

        if (!isContain) {
            return;
        }

        notifyDataSetChanged();
    }


    /**
     * 设置可拖拽module
     */
    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Each call returns a new drag module bound to the adapter passed in.
        BaseDraggableModule draggableModule = new BaseDraggableModule(baseQuickAdapter);
        return draggableModule;
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isAll) {
        for (VisibilityInfo info : visibilityInfos) {
            Music data = (Music) info.getData();
            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            evtData.setItemID(data.getItemID());
            evtData.setItemType(data.getBeanType());
            evtData.setKeyword(srKeyword);
            evtData.setRcmdEngine(data.getRcmdEngine());
            evtData.setRcmdEngineVersion(data.getRcmdEngineVersion());

            String srModel = "";
            // The event ID is built from srModel and srList. For example, "SEARCH" and "SONG" give
            // "SEARCH_SONG_IMPRESS", "SONG" alone gives "SONG_IMPRESS", and two empty values give
            // "_IMPRESS".
            srModel = TextUtils.isEmpty(this.srModel) ? "" : this.srModel;
            if (!TextUtils.isEmpty(this.srModel) && !TextUtils.isEmpty(srList))
                srModel += "_" + srList;
            else if (!TextUtils.isEmpty(srList)) {
                srModel = srList;
            }
            String evtID = srModel + "_IMPRESS";
            EvlEvent event = new EvlEvent();
            event.setEvtID(evtID);
            event.setEvtCat("ITEM");
            event.setEvtTrigger("IMPRESS");
            event.setEvtData(evtData);
            EvlTracker.getInstance().sendEvent(event);
        }
    }

    public void resetTrackView(boolean showTrackView) {
        if (mVisibilityTracker != null) {
            mVisibilityTracker.resetReported(showTrackView);
        }
    }

    public EvlEvent getTrackData(Music data) {
        EvtData evtData = new EvtData();
        evtData.setKeyword(srKeyword);
        evtData.setItemID(data.getItemID());
        evtData.setItemType(data.getBeanType());
        evtData.setRcmdEngine(data.getRcmdEngine());
        evtData.setRcmdEngineVersion(data.getRcmdEngineVersion());
        // The model "DET_ARTIST" is renamed to "ARTISTDETAIL" for clicks only. For example, with
        // srList "TOP" the event ID is "ARTISTDETAIL_TOP_CLICK", while impressions keep
        // "DET_ARTIST".
        String model = TextUtils.equals(srModel, "DET_ARTIST") ? "ARTISTDETAIL" : srModel;
        EvlEvent event = EvlEventFactory.buildItemClickEvent(new StringBuffer(model).append("_").append(srList).append("_").append("CLICK").toString(), evtData);
        return event;
    }
}
