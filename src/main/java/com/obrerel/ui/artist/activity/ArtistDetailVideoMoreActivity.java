/*
 * Shows an artist's videos as a paged list with inline playback through the Jzvd player. The list
 * is fetched from the people-info endpoint with type "VIDEO" and 12 items per page. onCreate reads
 * colID and owner, builds the adapter over the pagedVideos cache and requests page 0. Each
 * response passes through onPeopleInfoLoaded to bindVideos, which appends the page and refreshes
 * the list. Load-more requests the page index equal to the cache's page count until the end, while
 * the scroll listener and lifecycle methods pause, resume or release playback.
 */
package com.obrerel.ui.artist.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import cn.jzvd.Jzvd;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.WrapContentLinearLayoutManager;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Video;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.video.adapter.VideoItemAdapter;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.VideoHelper;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class ArtistDetailVideoMoreActivity extends TransBaseActivity
  implements VideoItemAdapter.VideoItemListener {

  private RecyclerView recyclerView;

  private View loadingView;
  private View networkErrorView;
  /**
   * Sized 12, the same page size loadVideos requests.
   */
  LinkedPageCache<Video> pagedVideos;

  private int colId;
  private String owner;

  private LinearLayoutManager layoutManager;
  /**
   * Holds the same object as videoAdapter; load-more, list updates and tracking all go through
   * this reference.
   */
  TrackPointAdapter trackPointAdapter;
  /**
   * Gets "_MORE" appended in setupToolbar only when it is non-empty, before initAdapter passes it
   * to the track point data.
   */
  String trackSource;

  private VideoItemAdapter videoAdapter;
  /**
   * Created lazily by getSourceData and then reused, so item clicks update this same instance.
   */
  private SourceEvtData sourceEvtData;
  private String keyword;

  private ViewStub loadingStub;
  private ViewStub networkErrorStub;

  /**
   * Must run after setContentView. setupToolbar runs before initAdapter because it adjusts
   * trackSource, which initAdapter passes into the tracking data.
   */
  private void initViews() {
    colId = getIntent().getIntExtra("colID", 0);
    owner = getIntent().getStringExtra("owner");

    loadingStub = findViewById(R.id.loading_progressbar_stub);
    networkErrorStub = findViewById(R.id.network_error_layout_stub);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_layout);
    recyclerView.setItemViewCacheSize(30);
    // Keyword comes from the base class source data, not from the local override
    if (super.getSourceData() != null) keyword = super.getSourceData().getKeyword();

    setupToolbar();
    initAdapter();
  }

  /**
   * Never returns null here: the first call creates an instance with "ArtistDetail" for both
   * arguments, and later calls return that same object.
   */
  @Override
  public SourceEvtData getSourceData() {
    if (sourceEvtData == null)
      sourceEvtData = new SourceEvtData("ArtistDetail", "ArtistDetail");
    return sourceEvtData;
  }

  private void setupToolbar() {
    findViewById(R.id.btn_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                finish();
              }
            });
    ((TextView) findViewById(R.id.tv_title)).setText(R.string.lib_video);
    if (!TextUtils.isEmpty(trackSource)) {
      trackSource += "_MORE";
    }
  }

  /**
   * Tracking data is initialized with the recycler view, "DET_ARTIST", trackSource and keyword
   * before the adapter is attached, and the scroll listener is added so playback stops when its
   * view scrolls away.
   */
  private void initAdapter() {
    pagedVideos = new LinkedPageCache<>(12);
    layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    videoAdapter = new VideoItemAdapter(this, pagedVideos.getItems());
    videoAdapter.setSourceEvtData(getSourceData());
    videoAdapter.setOnListListener(this);
    trackPointAdapter = videoAdapter;
    trackPointAdapter.initTrackPointData(recyclerView, "DET_ARTIST", trackSource, keyword, true);

    recyclerView.setAdapter(trackPointAdapter);
    recyclerView.addOnScrollListener(scrollListener);
    setupLoadMore();
  }

  /**
   * Example: with pages 0 and 1 loaded the page count is 2, so the next load asks for page 2; at
   * the end the footer gets loadMoreEnd with no argument.
   */
  private void setupLoadMore() {
    trackPointAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    trackPointAdapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
          new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
              if (pagedVideos.isReachedEnd()) {
                trackPointAdapter.getLoadMoreModule().loadMoreEnd();
              } else {
                loadVideos(pagedVideos.getPageCount());
              }
            }
          });
  }

  /**
   * On each scroll, if a Jzvd player is current and VideoHelper reports it not visible, all videos
   * are released.
   */
  private RecyclerView.OnScrollListener scrollListener =
      new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          if (Jzvd.CURRENT_JZVD != null) {
            boolean flag = VideoHelper.isViewVisible(Jzvd.CURRENT_JZVD);
            if (!flag) {
              Jzvd.releaseAllVideos();
            }
          }
        }
      };

  /**
   * A page-0 response without artist info is ignored entirely; otherwise the list is shown, the
   * footer is marked complete and the page is bound.
   */
  private void onPeopleInfoLoaded(PeopleInfoBean peopleInfo, final int page, boolean showPlayBar) {
    ArtistInfo artistInfo = peopleInfo.getArtistInfo();

    if (page == 0 && artistInfo == null) {
      return;
    }
    recyclerView.setVisibility(View.VISIBLE);
    trackPointAdapter.getLoadMoreModule().loadMoreComplete();
    bindVideos(peopleInfo, page);
  }

  /**
   * Appends the page's videos to the cache and hands the full item list to the adapter; with a
   * null video list nothing is appended but the end check still runs.
   */
  private void bindVideos(PeopleInfoBean peopleInfo, int page) {
    List<Video> videos = peopleInfo.getVideos();
    if (videos != null) {
      pagedVideos.appendPage(page, videos);
      trackPointAdapter.setList(pagedVideos.getItems());
    }
    if (pagedVideos.isReachedEnd()) {
      trackPointAdapter.getLoadMoreModule().loadMoreEnd(true);
    }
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
   * Showing hides the list and makes the error view a retry that reloads page 0; hiding only hides
   * the error view.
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
              loadVideos(0);
            }
          });
    } else {
      networkErrorView.setVisibility(View.GONE);
    }
  }

  @Override
  public void resetTrackView(boolean changeMode) {
    if (trackPointAdapter != null) {
      trackPointAdapter.resetTrackView(changeMode);
    }
  }

  /**
   * Active sets visibility mode 0 and then -1 on the tracker; inactive sets only 0. Nothing
   * happens before the adapter and its tracker exist.
   */
  @Override
  public void setTrackPointActive(boolean active) {
    if (trackPointAdapter != null && trackPointAdapter.mVisibilityTracker != null) {
      if (active) {
        trackPointAdapter.mVisibilityTracker.updateVisibilityMode(0);
        trackPointAdapter.mVisibilityTracker.updateVisibilityMode(-1);
      } else {
        trackPointAdapter.mVisibilityTracker.updateVisibilityMode(0);
      }
    }
  }

  /**
   * Copies the clicked video's recommendation engine and version onto the shared source data
   * before opening the video detail screen with its source and id.
   */
  @Override
  public void onItemClicked(BaseViewHolderEx holder, final Video video, int position) {
    SourceEvtData sourceEvtData = getSourceData();
    sourceEvtData.setRcmdengine(video.getRcmdEngine());
    sourceEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
    NavigationUtils.openVideoDetail(
      this, video.getVideoSource(), video.getVideoID(), true, sourceEvtData);
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed runs only when Jzvd.backPress() returns false.
    if (Jzvd.backPress()) return;
    super.onBackPressed();
  }

  /**
   * initViews must come before loadVideos, because the request uses colId and owner and binding
   * uses the adapter; showLoading(false) inflates the loading stub hidden.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playlist_more);
    initViews();
    showLoading(false);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(false),
            "PlayCtrlBarFragment")
        .commitAllowingStateLoss();
    loadVideos(0);
  }

  /**
   * Releases all videos, detaches the scroll listener and clears the adapter's track-point view
   * data.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Jzvd.releaseAllVideos();
    if (recyclerView != null && scrollListener != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
    if (trackPointAdapter != null) {
      trackPointAdapter.clearTrackPointAllViewsData();
    }
  }

  /**
   * Pairs with onResume so that inline playback follows the activity leaving and returning to the
   * foreground.
   */
  @Override
  public void onPause() {
    super.onPause();
    Jzvd.goOnPlayOnPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Jzvd.goOnPlayOnResume();
  }

  /**
   * Page 0 shows the loading indicator. The payload carries the visit source and keyword from
   * getSourceData, encoded, with no session id. The request runs on the io scheduler, delivers on
   * the main thread and is ignored once the activity is finishing.
   */
  public void loadVideos(int page) {
    if (page == 0) {
      showLoading(true);
    }
    EvtData evtData = new EvtData();
    if (getSourceData() != null) {
      evtData.setVisitSource(getSourceData().getVisitSource());
      evtData.setKeyword(getSourceData().getKeyword());
    } else {
      evtData.setVisitSource("Other");
    }
    String actionEvtData = ContentCodec.encode(evtData.toJson());
    ApiClient.getMainApi()
      .getPeopleInfo(owner, colId, page, 12, "VIDEO", actionEvtData)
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
                // Error code 2 on the first page also raises a column error alarm for colId before
                // the error view is shown.
                if (e.getCode() == 2)
                  EvlEventFactory.sendErrorAlarm(3, colId, "COL");
                showNetworkError(true);
              } else {
                // A later-page failure keeps the existing list visible and fails the footer.
                recyclerView.setVisibility(View.VISIBLE);
                trackPointAdapter.getLoadMoreModule().loadMoreFail();
              }
            }

            @Override
            protected void onData(PeopleInfoBean bean) {
              if (isFinishing()) {
                return;
              }
              // A successful first page clears both the loading and error views before the
              // response is handled.
              if (page == 0) {
                showLoading(false);
                showNetworkError(false);
              }
              onPeopleInfoLoaded(bean, page, true);
            }
          });
  }
}
