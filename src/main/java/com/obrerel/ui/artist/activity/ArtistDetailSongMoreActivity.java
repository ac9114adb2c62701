/*
 * Shows an artist's full song list and offers play-all and an in-screen local search. The list is
 * fetched page by page from the people-info endpoint with type "MUSIC" and 20 items per page.
 * onCreate reads the intent extras and wires the views in init, then requests page 0. loadSongs
 * hands each response to bindSongs, which appends the page to the pagedSongs cache whose item list
 * backs the adapter. The load-more listener keeps requesting the next page index until the cache
 * reports the end, and download status changes redraw the list only when they concern a loaded
 * song.
 */
package com.obrerel.ui.artist.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BackPressListener;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.ads.InterstitialAdManager;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.ui.search.fragment.SearchLocalMusicFragment;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class ArtistDetailSongMoreActivity extends TransBaseActivity
    implements View.OnClickListener, BackPressListener {

  /**
   * Dimmed to 0.3 alpha when the "hasCopyRight" extra is "F"; clicks are registered on it either
   * way.
   */
  private View playAllLayout;
  private RecyclerView recyclerView;

  private View networkErrorView;
  private View loadingView;
  private ViewStub loadingStub;
  private ViewStub networkErrorStub;

  private View searchFrame;
  DetailColCommonAdapter adapter;
  /**
   * Its item list is given to the adapter at construction and again after each page, and its page
   * count doubles as the next page index to request.
   */
  public LinkedPageCache<Music> pagedSongs;
  /**
   * Read from the "colID" extra with default 0; sent with every request, passed to the adapter as
   * a string and used in the page-0 error alarm.
   */
  private int colId;
  private ImageButton playAllButton;
  private String owner;
  /**
   * The same value sizes the cache pages and the page size sent in each request.
   */
  private final int pageSize = 20;

  private String artistId;
  /**
   * Set only from a page-0 response, so playAll returns early until the first page has bound
   * successfully.
   */
  private ArtistInfo artistInfo;
  private String rcmdEngine;
  private String rcmdEngineVersion;
  private String hasCopyRight;
  /**
   * Hidden while the search fragment is shown and made visible again by onBackPressed.
   */
  View songMoreLayout;

  /**
   * Must run after setContentView because it looks up views; the cache is created before
   * setupAdapter so the adapter receives its item list.
   */
  private void init() {

    colId = getIntent().getIntExtra("colID", 0);
    owner = getIntent().getStringExtra("owner");
    hasCopyRight = getIntent().getStringExtra("hasCopyRight");
    pagedSongs = new LinkedPageCache<>(pageSize);
    artistId = getIntent().getStringExtra("artistId");
    rcmdEngine = getIntent().getStringExtra("rcmdEngine");
    rcmdEngineVersion = getIntent().getStringExtra("rcmdEngineVersion");
    ((TextView) findViewById(R.id.tv_title)).setText(R.string.lib_songs);
    searchFrame = findViewById(R.id.frameLayoutSearch);
    loadingStub = findViewById(R.id.loading_progressbar_stub);
    networkErrorStub = findViewById(R.id.network_error_layout_stub);
    playAllLayout = findViewById(R.id.playall_layout);
    playAllButton = findViewById(R.id.imgbtnPlayAll);
    songMoreLayout = findViewById(R.id.layoutSongMore);
    // Only the exact string "F" dims the row; any other value, including a missing extra, leaves
    // it fully opaque.
    if ("F".equals(hasCopyRight)) {
      playAllLayout.setAlpha(0.3f);
    } else {
      playAllLayout.setAlpha(1f);
    }
    playAllLayout.setOnClickListener(this);
    playAllButton.setOnClickListener(this);
    findViewById(R.id.imgSearch).setOnClickListener(this);
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.txtPlayAll).setOnClickListener(this);
    recyclerView = findViewById(R.id.recycler_layout);
    recyclerView.setItemViewCacheSize(12);

    // Runs last because it needs recyclerView and pagedSongs assigned above.
    setupAdapter();
  }

  /**
   * Example: after pages 0 and 1 are appended the page count is 2, so the next time the footer is
   * reached page 2 is requested.
   */
  private void setupLoadMore() {
    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    adapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                if (pagedSongs.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  loadSongs(pagedSongs.getPageCount());
                }
              }
            });
  }

  /**
   * Builds the playlist from every loaded song and starts at index 0, so songs on pages not yet
   * fetched are not included.
   */
  private void playAll() {
    if (artistInfo == null) {
      return;
    }
    // An artist marked unavailable gets a toast whose text is formatted from artistInfo, and
    // nothing is played.
    if (artistInfo.getIsAvailable() != null && "F".equals(artistInfo.getIsAvailable())) {
      ToastUtils.postToastText(TimeUtils.formatTargetText(getString(R.string.available_time), artistInfo));
      return;
    }
    if (pagedSongs == null) {
      return;
    }
    List<MusicFile> playlist = MusicFile.newMusicFiles(pagedSongs.getItems());
    if (playlist.size() == 0) {
      return;
    }
    PlayCheckerTempBean checkResult =
        PalmMusicPlayer.getInstance()
            .checkAndPlayList(playlist, 0, artistInfo, new SourceEvtData());
    int res = checkResult.getResult();
    if (res == 0) {
      PalmMusicPlayer.openPlayerScreen(ArtistDetailSongMoreActivity.this, checkResult);
    } else if (res == -1) {
      ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
    }

    InterstitialAdManager.getInstance().triggerInterstitialDefault();
  }

  /**
   * The base class source data, or a fresh one when it is absent, gets "ArtistDetail_Songs_More"
   * as its download, click and sing source before being set on the adapter.
   */
  private void setupAdapter() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
    adapter = new DetailColCommonAdapter(this,
      R.layout.item_detail_song, pagedSongs.getItems(), false, null, colId + "", null);
    recyclerView.setAdapter(adapter);
    SourceEvtData sourceEvtData = getSourceData();
    if (sourceEvtData == null) {
      sourceEvtData = new SourceEvtData();
    }
    String source = "ArtistDetail_Songs_More";
    sourceEvtData.setDownloadSource(source);
    sourceEvtData.setClickSource(source);
    sourceEvtData.setSingSource(source);
    adapter.setSourceEvtData(sourceEvtData);
    String keyword = null;
    if (getSourceData() != null) {
      keyword = getSourceData().getKeyword();
    }
    adapter.setArtistId(artistId);
    adapter.setRcmdEngine(rcmdEngine);
    adapter.setRcmdEngineVersion(rcmdEngineVersion);
    // Needs the adapter created above, since it configures the adapter's load-more module.
    setupLoadMore();
  }

  /**
   * Page 0 must carry artist info; if it does not, nothing is bound and the list stays as it was.
   * Later pages never replace artistInfo.
   */
  private void bindSongs(PeopleInfoBean peopleInfo, int page) {
    // Short-circuit evaluation means the assignment to artistInfo happens only when page is 0.
    if (page == 0 && (artistInfo = peopleInfo.getArtistInfo()) == null) {
      return;
    }

    recyclerView.setVisibility(View.VISIBLE);
    List<Music> songs = peopleInfo.getMusics();
    if (songs != null) {
      // Clearing on page 0 keeps a reload of the first page, as the error view's retry does, from
      // stacking onto pages already held.
      if (page == 0) {
        pagedSongs.clear();
      }
      pagedSongs.appendPage(page, songs);
      adapter.setList(pagedSongs.getItems());
    }
    // Runs even when getMusics returned null, so the footer can still be closed.
    if (pagedSongs.isReachedEnd()) {
      adapter.getLoadMoreModule().loadMoreEnd(true);
    }
  }

  /**
   * Bound to this activity as lifecycle owner; each status change passes its file and action to
   * refreshDownloadState.
   */
  private void observeDownloadStatus() {
    DownloadStatusNotifier.observe(
        this,
        new Observer<DownloadStatus>() {
          @Override
          public void onChanged(DownloadStatus o) {
            refreshDownloadState(o.getDownloadFile(), o.getAction());
          }
        });
  }

  /**
   * Inflates the stub on first use and keeps the view; hiding uses INVISIBLE rather than GONE.
   */
  private void showLoading(boolean show) {
    if (loadingView == null) {
      loadingView = loadingStub.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Showing hides the list and turns the error view into a retry that reloads page 0 with the
   * loading indicator; hiding only hides the error view.
   */
  private void showNetworkError(boolean show) {
    if (networkErrorView == null) {
      networkErrorView = networkErrorStub.inflate();
    }
    if (show) {
      recyclerView.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.VISIBLE);
      networkErrorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              networkErrorView.setVisibility(View.GONE);
              showLoading(true);
              loadSongs(0);
            }
          });
    } else {
      networkErrorView.setVisibility(View.GONE);
    }
  }

  /**
   * Sends the "DET_ARTIST_SONG_MORE_VISIT" visit event with empty data; called on each resume and
   * when back closes search.
   */
  private void trackVisit() {
    EvtData evtData = new EvtData();
    EvlEvent evlEvent =
      EvlEventFactory.buildVisitEventWithData("DET_ARTIST_SONG_MORE_VISIT", evtData);
    EvlTracker.getInstance().sendEvent(evlEvent);
  }

  @Override
  public void resetTrackView(boolean changeMode) {
    if (adapter != null) {
      adapter.resetTrackView(changeMode);
    }
  }

  /**
   * Active asks the visibility tracker to check all items, inactive to check automatically;
   * nothing happens before the adapter and its tracker exist.
   */
  @Override
  public void setTrackPointActive(boolean active) {
    if (adapter != null && adapter.mVisibilityTracker != null) {
      if (active) {
        adapter.mVisibilityTracker.checkAll();
      } else {
        adapter.mVisibilityTracker.checkAuto();
      }
    }
  }

  /**
   * Redraws the whole list only when the file's item id matches the music id of a loaded song; a
   * download for a song on an unfetched page returns without redraw.
   */
  public void refreshDownloadState(DownloadFile file, String state) {
    if (pagedSongs == null || file == null) {
      return;
    }
    boolean container = false;
    List<Music> items = pagedSongs.getItems();
    for (Music song : items) {
      if (song.getMusicID().equals(file.getItemID())) {
        container = true;
        break;
      }
    }
    if (!container) {
      return;
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Executes pending transactions right away so the fragment is attached before this returns; the
   * back-stack entry lets onBackPressed pop it.
   */
  public void showSearchFragment(BaseAdFragment fragment) {
    searchFrame.setVisibility(View.VISIBLE);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transStr = fm.beginTransaction();
    transStr.replace(R.id.frameLayoutSearch, fragment);
    transStr.addToBackStack(null);
    transStr.commitAllowingStateLoss();
    fm.executePendingTransactions();
  }

  @Override
  public void onBackPressed() {
    // When search is open, restore the song list and record a visit before super pops the search
    // fragment.
    if (searchFrame.getVisibility() == View.VISIBLE) {
      searchFrame.setVisibility(View.GONE);
      songMoreLayout.setVisibility(View.VISIBLE);
      trackVisit();
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.imgbtnPlayAll:
      case R.id.txtPlayAll:
        playAll();
        break;
      // Hides the song list before showing the local-music search fragment in the search frame;
      // onBackPressed reverses this.
      case R.id.imgSearch:
        songMoreLayout.setVisibility(View.GONE);
        showSearchFragment(SearchLocalMusicFragment.newInstance(null, 3));
        break;
      default:
        break;
    }
  }

  /**
   * Order matters: the layout must be set before init's view lookups, and init before loadSongs
   * because the request and binding use colId, owner, the cache and the adapter.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.artist_detail_song_more);
    init();
    observeDownloadStatus();
    // Inflates the loading stub in its hidden state so later calls only toggle visibility.
    showLoading(false);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(false),
            "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    loadSongs(0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the adapter's receiver and releases its visibility tracker; any exception from
    // this cleanup is caught and ignored.
    try {
      if (adapter != null) {
        adapter.unRegisterReceiver();
        if (adapter.mVisibilityTracker != null) {
          adapter.mVisibilityTracker.release();
        }
      }
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back key event is routed through onBackPressed; repeats from holding the key
    // are ignored.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    trackVisit();
  }

  /**
   * Page 0 shows the loading indicator; later pages rely on the load-more footer. The encoded
   * payload carries the session id plus the visit source and keyword, or visit source "Other" when
   * there is no source data. The request runs on the io scheduler and delivers on the main thread,
   * and results are dropped once the activity is finishing.
   */
  public void loadSongs(int page) {
    if (page == 0) {
      showLoading(true);
    }

    EvtData evtData = new EvtData();
    evtData.setActSessionId(MusicApplication.getInstance().getSessionId());
    if (getSourceData() != null) {
      evtData.setVisitSource(getSourceData().getVisitSource());
      evtData.setKeyword(getSourceData().getKeyword());
    } else {
      evtData.setVisitSource("Other");
    }
    String actionEvtData = ContentCodec.encode(evtData.toJson());
    ApiClient.getMainApi()
        .getPeopleInfo(owner, colId, page, pageSize, "MUSIC", actionEvtData)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
          new ErrorObserver<PeopleInfoBean>() {
            @Override
            protected void onFailure(ResultException e) {
              if (isFinishing()) {
                return;
              }
              if (page == 0) {
                showLoading(false);
                showNetworkError(true);
                // Error code 2 on the first page also raises a column error alarm for colId.
                if (2 == e.getCode()) {
                  EvlEventFactory.sendErrorAlarm(3, colId, "COL");
                }
              } else {
                // A later-page failure keeps the existing list visible and fails the footer.
                recyclerView.setVisibility(View.VISIBLE);
                adapter.getLoadMoreModule().loadMoreFail();
              }
            }

            @Override
            protected void onData(PeopleInfoBean data) {
              if (isFinishing()) {
                return;
              }
              // A successful first page clears both the loading and error views before binding.
              if (page == 0) {
                showLoading(false);
                showNetworkError(false);
              }
              bindSongs(data, page);
            }
          });
  }
}
