/*
 * Shows an artist's songs as a paged list, with play-all, download-all and search controls above
 * it. The host passes in the artist, user, pendingPage and pendingReload before the views are
 * bound. bindViews then builds the page cache and adapter, and may start the first load. loadSongs
 * requests a page and hands the result to onSongsLoaded, which appends it to musicPageCache, the
 * list the adapter shows. The load-more listener asks for the next page the same way.
 * Download-status and player events are observed so the download-all view and play button stay in
 * step with the list.
 */
package app.artist;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.artist.activity.SongSearchActivity;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.BPLinearLayoutManager;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

import java.util.List;

public class ArtistSongsFragment extends BaseAdFragment implements View.OnClickListener {

    private ArtistInfo artistInfo;
    private View rootView;
    private String colId;
    private DetailColCommonAdapter adapter;
    private BaseActivity activity;
    private ImageButton playAllButton;
    private TextView playAllText;
    private DownloadView downloadAllView;
    private ImageView searchButton;
    private RecyclerView recyclerView;
    private ViewStub loadingStub;
    private View loadingView;
    private ViewStub errorStub;
    private View errorView;
    private TextView emptyView;
    private String artistId;
    private String rcmdEngine;
    private String rcmdEngineVersion;
    private String userId;
    private User user;
    /**
     * One value serves as the request's page size and as the cache's page size, so both sides
     * count pages the same way.
     */
    private final int pageSize = 100;
    /**
     * Holds every loaded song in page order; its item list backs the adapter and is read by
     * search, play-all and download-status checks.
     */
    private LinkedPageCache<Music> musicPageCache;
    /**
     * Set by the host before the views exist; bindViews consumes it once and resets it.
     */
    private boolean pendingReload;
    /**
     * Guards the first load so that repeated page-show callbacks, or both triggers in bindViews,
     * start only one request for page 0.
     */
    private boolean loadRequested;
    /**
     * Reassigned from the activity in initAdapter and loadSongs, so it can become null there when
     * the activity has none.
     */
    private SourceEvtData sourceData = null;
    /**
     * -1 means unset; 0 marks this fragment as the host's first page, which bindViews loads right
     * away.
     */
    private int pendingPage = -1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The icon and its label act as one control: playback is toggled first, then the icon is
        // refreshed to the new player state, then the click is reported.
        if (id == R.id.imgbtnPlayAll || id == R.id.txtPlayAll) {
            onPlayAllClick();
            updatePlayButton();
            reportPlayAllClick();
        } else if (id == R.id.search) {
            openSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and bound only once and reused on later calls, so views,
        // adapter and cache survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_artist_songs, container, false);
            bindViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A reused view must be detached from its old parent before it is returned, because
            // Android refuses to add a view that already has a parent.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onPageShow() {
        // Page 0 is requested only on the first call; later pages come from the load-more listener
        // and reloads from reloadSongs.
        if (!loadRequested) {
            loadRequested = true;
            loadSongs(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and cache exist only once the views are bound, so both are checked before
        // being released.
        if (adapter != null) {
            adapter.unRegisterReceiver();
            adapter.clearTrackPointAllViewsData();
        }
        if (musicPageCache != null) {
            musicPageCache.clear();
        }
    }

    private void bindViews(View view) {
        downloadAllView = view.findViewById(R.id.download_all);
        playAllButton = view.findViewById(R.id.imgbtnPlayAll);
        playAllText = view.findViewById(R.id.txtPlayAll);
        searchButton = view.findViewById(R.id.search);
        recyclerView = view.findViewById(R.id.recycler_layout);
        errorStub = view.findViewById(R.id.network_error_layout_stub);
        emptyView = view.findViewById(R.id.no_content);
        loadingStub = view.findViewById(R.id.loading_progressbar_stub);

        // Order matters: initData finds nothing without the views bound above and creates the
        // cache that initAdapter hands to the adapter, so the adapter must be built after it.
        initData();
        initAdapter();
        // A reload asked for before the views existed becomes the first load here; the
        // loadRequested guard makes a second trigger below a no-op.
        if (pendingReload) {
            pendingReload = false;
            onPageShow();
        }
        // the first page of the host is shown right away
        if (pendingPage == 0) {
            onPageShow();
        }
        setListeners();
    }

    private void initData() {
        if (artistInfo != null) {
            colId = artistInfo.getColID();
            // Both ids come from the same collection id; colId is later parsed as a number for the
            // request.
            artistId = artistInfo.getColID();
            rcmdEngine = artistInfo.getRcmdEngine();
            rcmdEngineVersion = artistInfo.getRcmdEngineVersion();
        }
        // userId stays null when the host never called setUser.
        if (user != null) userId = user.getUid();
        musicPageCache = new LinkedPageCache<>(pageSize);
        initPlayButtonStyle();
        setupDownloadSource();
    }

    private void setupDownloadSource() {
        SourceEvtData downloadSource = new SourceEvtData();
        downloadSource.setClickSource("ArtistDetail_DownloadAll");
        // When the intent extra "type" is 1, the download source keeps its current value instead
        // of the fixed download-all label.
        if (activity.getIntent().getIntExtra("type", 0) == 1) {
            downloadSource.setDownloadSource(downloadSource.getDownloadSource());
        } else {
            downloadSource.setDownloadSource("ArtistDetail_DownloadAll");
        }
        if (downloadAllView != null) {
            downloadAllView.setSourceEvtData(downloadSource);
        }
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new BPLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter is given the cache's item list; string concatenation turns an unset colId
        // into the text "null".
        adapter = new DetailColCommonAdapter(activity, R.layout.item_detail_song, musicPageCache.getItems(), false, null, "" + colId, null);
        adapter.setGroupType("ARTIST_DETAIL");
        adapter.setColType(2);
        adapter.setColDetail(artistInfo);
        recyclerView.setAdapter(adapter);
        setupLoadMore();
        sourceData = activity.getSourceData();
        // A fresh SourceEvtData is used when the activity has none, and the labels below are then
        // written onto whichever object is in use.
        if (sourceData == null) {
            sourceData = new SourceEvtData();
        }
        if (activity.getIntent().getIntExtra("type", 0) == 1) {
            sourceData.setDownloadSource(sourceData.getDownloadSource());
        } else {
            sourceData.setDownloadSource("ArtistDetail");
        }
        sourceData.setSingSource("ArtistDetail_Songs_Popup");
        sourceData.setClickSource("ArtistDetail");
        sourceData.setVisitSource(sourceData.getVisitSource());
        adapter.setPlaySource(sourceData.getPlaySource());
        adapter.setSourceEvtData(sourceData);
        adapter.setArtistId(artistId);
        adapter.setRcmdEngine(rcmdEngine);
        adapter.setRcmdEngineVersion(rcmdEngineVersion);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        // Per the adapter library, load-more is not triggered when the first page does not fill
        // the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the cache reports the end, the footer is closed; the true argument hides
                // the end view.
                if (musicPageCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // The next request starts at the current page count; for example, after one
                    // page has loaded, 1 is passed as the start.
                    loadSongs(musicPageCache.getPageCount());
                }
            }
        });
    }

    private void setListeners() {
        playAllButton.setOnClickListener(this);
        playAllText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // These observers are tied to the fragment's lifecycle, so they stop delivering when it is
        // destroyed.
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus status) {
                onDownloadStatusChanged(status.getDownloadFile(), status.getAction());
            }
        });
        LiveEventBus.get("playing.music.changed.action", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                updatePlayButton();
            }
        });
        LiveEventBus.get("playing.status.changed.action", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                updatePlayButton();
            }
        });
    }

    public void onDownloadStatusChanged(DownloadFile downloadFile, String action) {
        // Only events for a song in the current list redraw it; matching compares each song's
        // music id with the file's item id.
        if (musicPageCache == null || downloadFile == null) return;
        boolean inList = false;
        for (Music music : musicPageCache.getItems()) {
            if (music.getMusicID().equals(downloadFile.getItemID())) {
                inList = true;
                break;
            }
        }
        if (!inList) return;
        adapter.notifyDataSetChanged();
        updateDownloadStatus();
    }

    public void openSearch() {
        // The list is handed to the search screen as JSON stored in preferences under this key,
        // while the intent carries only the source data.
        List<Music> songs = musicPageCache.getItems();
        String jsondata = new Gson().toJson(songs);
        PreferenceUtils.putString("search_artist_songs_music_list", jsondata);
        Intent intent = new Intent(activity, SongSearchActivity.class);
        if (sourceData != null) {
            // Relabels the source so that clicks and plays on the search screen are attributed to
            // search.
            sourceData.setClickSource("ArtistDetail_Search");
            sourceData.setPlaySource("ArtistDetail_Search");
        }
        intent.putExtra("SOURCE_EVTDATA_KEY", sourceData);
        startActivity(intent);
        reportSearchClick();
    }

    public void loadSongs(final int start) {
        // The activity is set in onAttach, so no request is made before the fragment is attached.
        if (activity == null) return;
        // Only the first page shows the full-screen loading view; later pages use the list's
        // load-more footer.
        if (start == 0) {
            showLoading(true);
        }
        sourceData = activity.getSourceData();
        EvtData extra = new EvtData();
        if (sourceData != null) {
            extra.setVisitSource(sourceData.getVisitSource());
            extra.setKeyword(sourceData.getKeyword());
        } else {
            extra.setVisitSource("Other");
        }
        int colIdInt = 0;
        // A null or non-numeric colId throws NumberFormatException, which is swallowed, leaving 0
        // as the collection id.
        try {
            colIdInt = Integer.parseInt(colId);
        } catch (Exception ignored) {
        }
        ApiClient.getMainApi().getPeopleInfo(
                userId,
                colIdInt,
                start,
                pageSize,
                "MUSIC",
                null
        )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<PeopleInfoBean>() {
                    @Override
                    protected void onFailure(ResultException exception) {
                        // Results arriving after the activity has started finishing are dropped.
                        if (activity != null && !activity.isFinishing()) {
                            hideLoading();
                            // A failed first page replaces the list with the error view, while a
                            // failed later page keeps the list and marks the footer as failed.
                            if (start == 0) {
                                showErrorView(true);
                                // Only result code 2 also raises an error alarm for this
                                // collection.
                                if (exception.getCode() == 2) {
                                    EvlEventFactory.sendErrorAlarm(3, colId, "COL");
                                }
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        }
                    }

                    @Override
                    protected void onData(PeopleInfoBean data) {
                        if (activity != null && !activity.isFinishing()) {
                            if (start == 0) {
                                showErrorView(false);
                            }
                            onSongsLoaded(data, start);
                        }
                    }
                });
    }

    private void onSongsLoaded(PeopleInfoBean data, int start) {
        recyclerView.setVisibility(View.VISIBLE);
        List<Music> list = data.getMusics();
        if (list != null) {
            if (start == 0) {
                // A first-page result clears the cache before appending, so a reload replaces the
                // list instead of extending it.
                musicPageCache.clear();
            }
            musicPageCache.appendPage(start, list);
            // The adapter is handed the cache's full item list, not just the new page.
            adapter.setList(musicPageCache.getItems());
            updatePlayButton();
            updateDownloadStatus();
            // An empty or null first page shows the empty view; an empty later page keeps the list
            // visible.
            if (start == 0 && list.size() <= 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
        } else if (start == 0) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
        // The end check runs even when list was null, so the footer can still close.
        if (musicPageCache.isReachedEnd()) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
        hideLoading();
    }

    /**
     * An artist marked "F" for availability only gets a toast with the availability time. If this
     * artist's collection is already the current track, the click pauses it when it plays and
     * otherwise plays the selected track (a stopped or not yet loaded one too).
     * Otherwise, or when there is no player controller, the whole list is started from index 0.
     */
    public void onPlayAllClick() {
        if (artistInfo == null) return;
        if (artistInfo.getIsAvailable() != null && "F".equals(artistInfo.getIsAvailable())) {
            ToastUtils.postToastText(TimeUtils.formatTargetText(getString(R.string.available_time), artistInfo));
            return;
        }
        if (musicPageCache == null) return;
        List<MusicFile> musicFiles = MusicFile.newMusicFiles(musicPageCache.getItems());
        if (musicFiles.size() == 0) return;
        // Playing here means a proxy player exists and is prepared, the same test updatePlayButton
        // uses for its pause icon.
        boolean isPlaying = PalmMusicPlayer.getInstance().getProxyPlayer() != null && PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared();
        if (artistInfo != null) colId = artistInfo.getColID();
        // the artist's songs are already in the player: only toggle playback
        if (PlayerTrackUtils.isCurrentTrack(colId)) {
            PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
            // If the controller is null in either branch, control falls through and the whole list
            // is started afresh.
            if (isPlaying) {
                if (controller != null) {
                    controller.pause();
                    return;
                }
            } else if (controller != null) {
                controller.playSelected(false);
                return;
            }
        }
        // Starts from the first song with a fresh SourceEvtData, not the fragment's sourceData.
        PlayCheckerTempBean pbb = PalmMusicPlayer.getInstance().checkAndPlayList(musicFiles, 0, artistInfo, new SourceEvtData());
        int error = pbb.getResult();
        if (error == 0) {
            PalmMusicPlayer.openPlayerScreen(activity, pbb);
        } else if (error == -1) {
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        }
        // Reached only when a new list was started, not after the pause or resume returns above.
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
    }

    public void setArtistInfo(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Read only once, in bindViews, so it has effect only when set before the view is created.
     */
    public void setPendingPage(int page) {
        this.pendingPage = page;
    }

    private void initPlayButtonStyle() {
        playAllButton.setImageResource(R.drawable.btn_playpage_play);
        playAllButton.setBackgroundResource(R.drawable.bg_common_circle);
        // The cast requires bg_common_circle to produce a GradientDrawable; the fill and tint come
        // from the current skin colors.
        GradientDrawable gradientDrawable = (GradientDrawable) playAllButton.getBackground();
        gradientDrawable.setColor(SkinAttribute.bgColor5);
        playAllButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    public void updatePlayButton() {
        if (artistInfo == null) return;
        String colId = artistInfo.getColID();
        // The pause icon shows only when the player is prepared, its current track is this
        // artist's collection and the list is non-empty; otherwise the play icon shows.
        if (PalmMusicPlayer.getInstance().getProxyPlayer() != null && PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared() && PlayerTrackUtils.isCurrentTrack(colId) && musicPageCache != null && musicPageCache.size() > 0) {
            playAllButton.setImageResource(R.drawable.btn_playpage_pause);
        } else {
            playAllButton.setImageResource(R.drawable.btn_playpage_play);
        }
        // The background is set again and recolored on every refresh, so the button follows the
        // current skin colors.
        playAllButton.setBackgroundResource(R.drawable.bg_common_circle);
        GradientDrawable gradientDrawable = (GradientDrawable) playAllButton.getBackground();
        gradientDrawable.setColor(SkinAttribute.bgColor5);
        playAllButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    public void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused; INVISIBLE
        // keeps its layout space.
        if (loadingView == null) loadingView = loadingStub.inflate();
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideLoading() {
        showLoading(false);
    }

    public void setPendingReload(boolean pending) {
        // Takes effect in bindViews, so it matters only before the views are bound.
        pendingReload = pending;
    }

    public void updateDownloadStatus() {
        if (musicPageCache == null) return;
        Col col = new Col();
        col.setMusics(musicPageCache.getItems());
        // With no songs, the download-all view is left as it was.
        if (col.getMusics() == null || col.getMusics().isEmpty()) return;
        for (Music music : col.getMusics()) {
            // Any queued song wins: the view shows state 1 and not all downloaded, without
            // checking the cache.
            if (DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC")) {
                downloadAllView.setAllDownloaded(false);
                downloadAllView.setDownloadStatus(col, null, 1);
                return;
            }
        }
        boolean allDownloaded = true;
        // A song counts as downloaded when the download cache returns it; for example, three
        // songs, none queued and two cached, give state 0, while all three cached give state 2.
        for (Music music : col.getMusics()) {
            if (DownloadCacheManager.getInstance().getMusic(music.getMusicID()) == null) {
                allDownloaded = false;
                break;
            }
        }
        downloadAllView.setAllDownloaded(allDownloaded);
        downloadAllView.setDownloadStatus(col, null, allDownloaded ? 2 : 0);
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void reloadSongs() {
        // The ids are read again so that a changed artist or user is used by the new request.
        if (artistInfo != null) colId = artistInfo.getColID();
        if (user != null) userId = user.getUid();
        // The cache is cleared and the adapter notified first, so old rows disappear while page 0
        // loads; views must already be bound.
        musicPageCache.clear();
        adapter.notifyDataSetChanged();
        loadSongs(0);
    }

    private void showErrorView(boolean show) {
        // The stub is inflated on first use even when hiding, so errorView exists afterwards.
        if (errorView == null) errorView = errorStub.inflate();
        if (show) {
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            // Tapping the error view hides it and requests the first page again.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    loadSongs(0);
                }
            });
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView(boolean show) {
        // Showing the empty state also hides the list and error view; hiding it brings back only
        // the list.
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void reportPlayAllClick() {
        EvtData extraData = new EvtData();
        extraData.setNetworkState();
        // Item id and type are reported only when an artist is set; the click source is always the
        // artist detail page.
        if (null != artistInfo) {
            extraData.setItemID(artistInfo.getItemID());
            extraData.setItemType(artistInfo.getBeanType());
        }
        extraData.setClickSource("ArtistDetail");
        EvlEvent event = EvlEventFactory.buildItemClickEvent("BUT_PLAYALL_CLICK", extraData);
        EvlTracker.getInstance().sendEvent(event);
    }

    private void reportSearchClick() {
        EvtData extraData = new EvtData();
        extraData.setNetworkState();
        // The event carries only the network state besides its fixed name.
        EvlEvent event = EvlEventFactory.buildClickEventWithData("ARTISTDETAIL_TAB_Songs_BUT_SEARCH_CLICK", extraData);
        EvlTracker.getInstance().sendEvent(event);
    }
}
