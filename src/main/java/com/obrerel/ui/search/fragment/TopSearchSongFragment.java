/*
 * Shows a list of top-searched songs fetched from the main API, with play-all and download-all
 * buttons whose look follows the list and its download state. bindViews finds the views, gives the
 * buttons and icon their empty-list look, builds the song adapter over the cache's items, starts
 * loadSongs and registers listeners. Each successful load passes the page to musicList and
 * refreshes the adapter, buttons and download icon. Download broadcasts for songs in the list
 * reach onDownloadStatusChanged, which maps them onto the three statuses of updateDownloadState.
 * That method also sets allDownloaded, which downloadAll reads.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.model.Artist;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.TopSearchSongData;
import com.obrerel.model.TopSearchSongInfo;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.AppUtils2;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import app.ads.InterstitialAdManager;

import skin.ColorGradient;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class TopSearchSongFragment extends BaseAdFragment implements View.OnClickListener {

    private View downloadProgress;

    private ImageView downloadAllIcon;

    private View playAllButton;

    private View downloadAllButton;

    private LinearLayout playDownloadLayout;

    private View rootView;

    private BaseActivity activity;
    private TextView noContentView;
    private ViewStub networkErrorStub;
    private View networkErrorView;
    private ViewStub loadingStub;
    private View loadingView;
    private RecyclerView recyclerView;
    private DetailColCommonAdapter songAdapter;
    /**
     * Song cache created with argument 30; getItems supplies the list that the adapter, the
     * buttons, the download checks and playAll all read.
     */
    private LinkedPageCache<Music> musicList = new LinkedPageCache<>(30);
    /**
     * Written only by the status 0/2 branch of updateDownloadState, and read by downloadAll.
     */
    private boolean allDownloaded;

    /**
     * Does nothing on an empty list, and once allDownloaded is true it shows a toast instead of
     * opening the download dialog.
     */
    private void downloadAll() {
        if (musicList == null || musicList.size() == 0) {
            return;
        }

        if (allDownloaded) {
            ToastUtils.showToastResId(R.string.playlist_have_been_downloaded);
            return;
        }

        List<Music> musics = musicList.getItems();
        DownloadView.showDownloadDialog(activity, musics, activity.getSourceData());
    }

    // status 0: cancelled or initial, 1: queued or started, 2: finished
    private void updateDownloadState(DownloadFile file, int status) {
        // Statuses 0 and 2 rebuild the icon state from scratch and never read file, so callers may
        // pass null.
        if (status == 0 || status == 2) {
            if (musicList == null) {
                return;
            }

            // This local list shadows the field, so this.musicList is used below for the size
            // check.
            List<Music> musicList = this.musicList.getItems();
            boolean isDownloading = false;
            // A song counts as downloading only if it is queued as MUSIC and its queued file has a
            // non-empty col ID.
            for (Music m : musicList) {
                if (DownloadManager.getInstance().isInQueue(m.getMusicID(), "MUSIC")) {
                    DownloadFile f =
                            DownloadManager.getInstance()
                                    .findQueuedFile(m.getMusicID(), "MUSIC");
                    if (f != null && (!TextUtils.isEmpty(f.getColID()))) {
                        isDownloading = true;
                        break;
                    }
                }
            }
            if (isDownloading) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadAllIcon.setVisibility(View.GONE);

            } else {
                // allDownloaded holds only if every song is in the download cache. Example: three
                // songs with two cached gives false and the plain download icon; all three cached
                // gives true and the finished icon.
                allDownloaded = true;
                for (Music m : musicList) {
                    if (DownloadCacheManager.getInstance().getMusic(m.getMusicID()) == null) {
                        allDownloaded = false;
                        break;
                    }
                }
                // An empty list leaves allDownloaded true after the loop, but this size check
                // still shows the plain download icon.
                if (allDownloaded && this.musicList.size() > 0) {
                    downloadProgress.setVisibility(View.GONE);
                    downloadAllIcon.setVisibility(View.VISIBLE);
                    downloadAllIcon.setImageResource(R.drawable.icon_playlist_download_finish);

                } else {
                    downloadProgress.setVisibility(View.GONE);
                    downloadAllIcon.setVisibility(View.VISIBLE);
                    downloadAllIcon.setImageResource(R.drawable.icon_download_detail);

                }
            }

        } else if (status == 1) {
            // Status 1 only switches to the progress view; it never hides it, which is left to
            // statuses 0 and 2.
            if (file != null && (!TextUtils.isEmpty(file.getColID()))) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadAllIcon.setVisibility(View.GONE);
            }
            boolean isDownloading = false;
            // Unlike the branch above, any queued song counts here, with no col ID check.
            for (Music m : musicList.getItems()) {
                if (DownloadManager.getInstance().isInQueue(m.getMusicID(), "MUSIC")) {
                    isDownloading = true;
                    break;
                }
            }
            if (isDownloading) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadAllIcon.setVisibility(View.GONE);
            }
        }
    }

    private void updateButtons() {
        // An empty cache gives both buttons the unclickable background, tinted to imgColor7 at 0.2
        // scaled alpha, and turns off clicks. Any other case, a null cache included, takes the
        // enabled branch.
        if (musicList != null && musicList.size() == 0) {
            GradientDrawable gradientDrawable =
                    (GradientDrawable)
                            getResources()
                                    .getDrawable(R.drawable.col_unclick_btn_bg);
            gradientDrawable.setColor(
                    ColorGradient.withScaledAlpha(0.2f, SkinAttribute.imgColor7));
            playAllButton.setBackground(gradientDrawable);
            downloadAllButton.setBackground(gradientDrawable);

            playAllButton.setClickable(false);
            downloadAllButton.setClickable(false);

        } else {
            GradientDrawable gradientDrawable =
                    (GradientDrawable)
                            getResources()
                                    .getDrawable(R.drawable.col_btn_bg);
            gradientDrawable.setColor(SkinAttribute.imgColor2);
            playAllButton.setBackground(gradientDrawable);

            // The download button gets its own drawable so it can take the color from
            // getDownloadButtonColor.
            GradientDrawable gradientDrawableDownload =
                    (GradientDrawable)
                            getResources()
                                    .getDrawable(R.drawable.col_download_btn_bg);
            gradientDrawableDownload.setColor(getDownloadButtonColor());
            downloadAllButton.setBackground(gradientDrawableDownload);

            playAllButton.setClickable(true);
            downloadAllButton.setClickable(true);
        }
    }

    /**
     * Uses the first song's getBeAlbum result: a non-null Artist gives its pic color passed
     * through getHueShiftedColor. A null or empty list, or a null Artist, gives the color_7C898A
     * resource.
     */
    private int getDownloadButtonColor() {
        int color;
        int defColor = getResources().getColor(R.color.color_7C898A);
        int hueColor;
        if (musicList != null && musicList.size() > 0) {
            List<Music> data = musicList.getItems();
            if (data != null && data.size() > 0) {
                Artist artist = data.get(0).getBeAlbum();
                if (artist != null) {
                    hueColor = AppUtils2.getHueShiftedColor(artist.getPicColor());
                    color = hueColor;
                } else {
                    color = defColor;
                }
            } else {
                color = defColor;
            }
        } else {
            color = defColor;
        }
        return color;
    }

    /**
     * Fetches on the io scheduler and handles results on the main thread; the Disposable goes into
     * the inherited disposables collection.
     */
    private void loadSongs() {
        showLoading(true);
        ApiClient.getMainApi()
                .getTopSearchSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<TopSearchSongData>() {
                            @Override
                            protected void onFailure(ResultException error) {
                                showLoading(false);
                                showNoContent(false);
                                showNetworkError(true);
                            }

                            @Override
                            protected void onData(TopSearchSongData data) {
                                // Results that arrive after detach are dropped before any view is
                                // touched.
                                if (!isAdded()) {
                                    return;
                                }
                                showLoading(false);
                                // Inflates the error stub, which showNoContent(true) below needs
                                // to be non-null.
                                showNetworkError(false);
                                if (data != null) {
                                    TopSearchSongInfo info = data.getData();
                                    if (info != null) {
                                        // The play/download row appears with the first non-null
                                        // info and is never hidden in this class.
                                        playDownloadLayout.setVisibility(View.VISIBLE);
                                        List<Music> items = info.getMusics();
                                        // The page goes to appendItems, then the adapter gets the
                                        // cache's whole item list, and the buttons and download
                                        // icon are recomputed from it.
                                        musicList.appendItems(items);
                                        songAdapter.setList(musicList.getItems());
                                        updateButtons();
                                        updateDownloadState(null, 0);
                                        // The no-content text appears only when info is null; if
                                        // the cache is still empty, updateButtons has already
                                        // disabled both buttons.
                                        showNoContent(false);
                                    } else {
                                        showNoContent(true);
                                    }
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                disposables.add(d);
                            }
                        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The adapter gets the cache's item list when it is built; loadSongs later passes it the
        // updated list through setList.
        songAdapter =
                new DetailColCommonAdapter(
                        activity,
                        R.layout.item_detail_song,
                        musicList.getItems(),
                        true,
                        null,
                        null,
                        null);
        songAdapter.setColType(1);
        songAdapter.setShowCoverSize(2);
        songAdapter.setGroupType("search_home");
        songAdapter.setSourceEvtData(activity.getSourceData());
        // Sets up visibility tracking under SEARCHTAB_RANKING_MORE_SONGS. setTrackActive drives
        // the adapter's tracker and onDestroy releases it.
        songAdapter.setTrackPointShow(recyclerView, null, "SEARCHTAB_RANKING_MORE_SONGS",  null, null);
        recyclerView.setAdapter(songAdapter);
    }

    /**
     * Called from bindViews before any songs load. With an empty cache, both buttons start
     * disabled and the plain download icon shows.
     */
    private void refreshUi() {
        updateButtons();
        updateDownloadState(null, 0);
    }

    private void initEvents() {
        playAllButton.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);

        // Both observers use this fragment as their lifecycle owner, and every download status is
        // passed to onDownloadStatusChanged.
        DownloadStatusNotifier.observe(
                this,
                new Observer<DownloadStatus>() {
                    @Override
                    public void onChanged(DownloadStatus downloadStatus) {
                        onDownloadStatusChanged(
                                downloadStatus.getDownloadFile(), downloadStatus.getAction());
                    }
                });

        // A like broadcast redraws every row of the song list.
        LiveEventBus.get("notification_broadcast_music_like",
                        SyncMusicItemBean.class)
                .observe(
                        this,
                        new Observer<SyncMusicItemBean>() {
                            @Override
                            public void onChanged(SyncMusicItemBean syncMusicItemBean) {
                                if(songAdapter != null){
                                    songAdapter.notifyDataSetChanged();
                                }
                            }
                        });
    }

    /**
     * The views must be found before refreshUi writes to the buttons and icon, and the adapter
     * must exist before loadSongs, whose callback calls setList on it.
     */
    private void bindViews(View rootView) {
        playDownloadLayout = (LinearLayout) rootView.findViewById(R.id.llPlayDownload);
        playAllButton = rootView.findViewById(R.id.llPlayAll);
        downloadAllButton = rootView.findViewById(R.id.llDownloadAll);
        downloadAllIcon = (ImageView) rootView.findViewById(R.id.ivDownloadAll);
        downloadProgress = rootView.findViewById(R.id.pbDownloadAll);
        recyclerView = rootView.findViewById(R.id.recycler_layout);
        networkErrorStub = rootView.findViewById(R.id.network_error_layout_stub);
        noContentView = rootView.findViewById(R.id.no_content);
        loadingStub = (ViewStub) rootView.findViewById(R.id.loading_progressbar_stub);
        downloadAllIcon.setColorFilter(
                getResources().getColor(R.color.color_ffffffff), PorterDuff.Mode.SRC_ATOP);
        refreshUi();
        initRecyclerView();
        loadSongs();
        initEvents();
    }

    /**
     * Inflates the stub once and reuses the view; clicking the error view hides it and calls
     * loadSongs again.
     */
    private void showNetworkError(boolean isNetError) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }

        if (isNetError) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            networkErrorView.setVisibility(View.GONE);
                            loadSongs();
                        }
                    });
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the list leaves the play/download row as it is.
     */
    private void showNoContent(boolean boo) {
        if (boo) {
            noContentView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        } else {
            noContentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores null files and files whose item ID matches no song's music ID. Add-queue and start
     * map to status 1, finish to 2 and cancel to 0, and any other action is ignored. action must
     * be non-null for the equals calls.
     */
    public void onDownloadStatusChanged(DownloadFile file, String action) {
        if (musicList == null || file == null) {
            return;
        }
        boolean found = false;
        for (Music m : musicList.getItems()) {
            if (m.getMusicID().equals(file.getItemID())) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")) {
            updateDownloadState(file, 1);

        } else if (action.equals("BROADCAST_DOWNLOAD_START_ACTION")) {
            updateDownloadState(file, 1);

        } else if (action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")) {
            updateDownloadState(file, 2);

        } else if (action.equals("BROADCAST_DOWNLOAD_CANCEL_ACTION")) {
            updateDownloadState(file, 0);
        }
    }

    /** user chose to play all music of the music list */
    public void playAll() {
        if (musicList == null) {
            return;
        }
        // Returns without playing when the cache gives no music files.
        List<MusicFile> musicFileList = MusicFile.newMusicFiles(musicList.getItems());
        if (musicFileList.size() == 0) {
            return;
        }

        PlayCheckerTempBean tempBean =
                PalmMusicPlayer.getInstance()
                        .checkAndPlayList(musicFileList, 0, null, new SourceEvtData());
        int result = tempBean.getResult();
        if (result == 0) {
            PalmMusicPlayer.openPlayerScreen(activity, tempBean);
        } else if (result == -1) {
            // The song has copyright restrictions in this country and cannot be played!
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        }
        // Runs after every attempt that reaches the player check, whatever its result.
        InterstitialAdManager.getInstance().triggerInterstitialDefault();

    }

    public void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID to the two buttons registered in initEvents.
        switch (view.getId()) {
            case R.id.llPlayAll:
                playAll();

                break;
            case R.id.llDownloadAll:
                downloadAll();
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is reused when the view is recreated, so loaded songs and registered
        // listeners persist and bindViews runs only once. A reused view is first detached from its
        // old parent, because Android will not add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_top_search_songs, container, false);
            bindViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's visibility tracker and unregisters its receiver, skipping either
        // when the adapter or tracker is null.
        if (songAdapter != null) {
            if (songAdapter.mVisibilityTracker != null) {
                songAdapter.mVisibilityTracker.release();
            }
        }

        if (songAdapter != null) {
            songAdapter.unRegisterReceiver();
        }

    }

    @Override
    public void setTrackPaused(boolean isTopVisibility) {
        // Passes the paused state to the adapter's resetTrackView when the adapter exists.
        if (songAdapter != null) {
            songAdapter.resetTrackView(isTopVisibility);
        }
    }

    @Override
    public void setTrackActive(boolean isVisible) {
        // Triggers a visibility check with the given state only when both the adapter and its
        // tracker exist.
        if (songAdapter != null
                && songAdapter.mVisibilityTracker != null) {
            songAdapter.mVisibilityTracker.triggerCheck(isVisible);
        }

        if (songAdapter != null
                && songAdapter.mVisibilityTracker != null) {
            songAdapter.mVisibilityTracker.triggerCheck(isVisible);
        }


    }
}
