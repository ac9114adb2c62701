/*
 * Shows a paged two-column grid of albums or playlists for a category, or of discovery-mix items
 * when groupType is "discovery_mix". onCreate binds the views, and initViews copies intent extras
 * into fields and the adapter. loadFirstPage then requests offset 0, and setupLoadMore hooks up
 * further pages. Both request paths run on the IO scheduler, report back on the main thread and
 * feed onAlbumsLoaded. That method appends the page to pageCache and hands the whole cached list
 * to the adapter. The groupType check chooses the request in three places: the first load,
 * load-more and the error retry.
 */
package com.obrerel.ui.genre.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.genre.adapter.DetailGenresAdapter;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.recyclerview.GridEdgeDecoration;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import app.playbar.PlayBarFragment;

public class GenresAlbumsOrPlaylistActivity extends TransBaseActivity
    implements View.OnClickListener {

  @BindView(R.id.btn_back)
  ImageButton btn_back;

  @BindView(R.id.tv_title)
  AlwaysMarqueeTextView tvTitle;

  @BindView(R.id.error_layout_stub)
  ViewStub errorLayout;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  private View loadingView;
  private View errorView;

  private ColAdapter adapter;
  private int categoryId;
  private String title;
  private String type;
  private String category;
  private boolean isMore;
  private String groupType;
  private int contentId;
  private int contentType;
  private String contentName;
  private int mixColType;
  private DiscoveriesInfo discoveriesInfo;

  /**
   * Built with 12, matching the page size of both requests; its page count is the offset of the
   * next load-more request, and its item list backs the adapter.
   */
  private LinkedPageCache<Col> pageCache = new LinkedPageCache<>(12);
  
  private void setupLoadMore(){
    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (pageCache.isReachedEnd()){
          adapter.getLoadMoreModule().loadMoreEnd(true);
        }else {
          // Load-more must use the same request as the first page, so the same groupType test
          // chooses between the mix call and the category call.
          if ("discovery_mix".equals(groupType)) {
            loadMixPage(pageCache.getPageCount());
          } else {
            loadAlbumsOrPlaylists(pageCache.getPageCount());
          }
        }
      }
    });
  }

  private void onAlbumsLoaded(GenresNewBean bean, int offset, String type) {
    showLoading(false);
    showError(false);
    adapter.getLoadMoreModule().loadMoreComplete();
    // Only pages whose type equals the albums or playlists constant are stored. Any other type,
    // including null, adds nothing but still hides the loading view and completes the footer.
    if (DetailGenresAdapter.TYPE_ALBUMS.equals(type)) {
      pageCache.appendPage(offset,bean.getAlbums());
      // The adapter receives the whole accumulated list rather than only the new page.
      adapter.setList(pageCache.getItems());
    } else if (DetailGenresAdapter.TYPE_PLAYLISTS.equals(type)) {
      pageCache.appendPage(offset,bean.getPlaylists());
      adapter.setList(pageCache.getItems());
    }
  }

  private void loadFirstPage(){
    showLoading(true);
    if ("discovery_mix".equals(groupType)) {
      loadMixPage(0);
    } else {
      loadAlbumsOrPlaylists(0);
    }
  }

  private void initViews() {
    getIntent().getStringExtra("impressData");
    categoryId = getIntent().getIntExtra("categoryID", 0);
    title = getIntent().getStringExtra("strTitle");
    type = getIntent().getStringExtra("type");
    category = getIntent().getStringExtra("category");
    isMore = getIntent().getBooleanExtra("isMore", false);
    groupType = getIntent().getStringExtra("groupType");
    // Missing extras default to 0 for categoryID, the content ID and the mix column type, to -1
    // for contentType, to false for isMore and to null for the strings and discovery_data.
    contentId = getIntent().getIntExtra("discovery_content_id", 0);
    contentType = getIntent().getIntExtra("contentType", -1);
    contentName = getIntent().getStringExtra("contentName");
    mixColType = getIntent().getIntExtra("discovery_mix_col_type", 0);
    // The cast requires the extra, if present, to be a DiscoveriesInfo; any other Serializable
    // would throw ClassCastException.
    discoveriesInfo = (DiscoveriesInfo) getIntent().getSerializableExtra("discovery_data");
    tvTitle.setText(title);
    btn_back.setOnClickListener(this);
    recyclerView.setLayoutManager(
        new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));

    recyclerView.addItemDecoration(new GridEdgeDecoration(GenresAlbumsOrPlaylistActivity.this,2));
    adapter = new ColAdapter(this, pageCache.getItems());
    // The scale string defaults to the 320 form and drops to the 200 form when
    // shouldShowPromptLevel1 returns false; it is only passed on to the adapter.
    String imageScale = "_320_320.";
    if (!AppUtils2.shouldShowPromptLevel1()) {
      imageScale = "_200_200.";
    }
    adapter.setImageScene(imageScale);
    adapter.setSourceEvtData(this.getSourceData());
    adapter.setGroupType(groupType);
    adapter.setCategory(category);
    adapter.setType(type);
    adapter.setContentType(contentType);
    adapter.setContentName(contentName);
    adapter.setMore(isMore);
    adapter.setDiscoveriesInfo(discoveriesInfo);
    recyclerView.setAdapter(adapter);
    // Visibility tracking is initialised only for the mix group; the tracking methods below check
    // mVisibilityTracker for null before using it.
    if("discovery_mix".equals(groupType)){
      adapter.initTrackPointData(recyclerView, null, null, true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.genres_common_recycler_activity);
    ButterKnife.bind(this);
    initViews();
    // loadFirstPage shows the loading stub before it requests. Because results are delivered later
    // on the main thread, setupLoadMore is in place before any page arrives.
    loadFirstPage();
    setupLoadMore();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(true),
            "PlayCtrlBarFragment")
        .commit();
  }

  private void loadAlbumsOrPlaylists(int offset) {
    ApiClient.getMainApi().getGenresDetail(categoryId, offset, 12, type)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<GenresNewBean>() {
              @Override
              protected void onFailure(ResultException throwable) {
                if (isFinishing()) {
                  return;
                }
                showLoading(false);
                // A failed first page swaps the screen to the error view. A failed later page
                // keeps the loaded items, shows a toast and marks the footer as failed.
                if (offset == 0){
                  showError(true);
                }else {
                  ToastUtils.showToastResId(R.string.network_error);
                  adapter.getLoadMoreModule().loadMoreFail();
                }
              }

              @Override
              protected void onData(GenresNewBean genresNewBean) {
                if (isFinishing()) {
                  return;
                }
                onAlbumsLoaded(genresNewBean,offset,type);
              }
            });
  }

  private void loadMixPage(int offset) {
    ApiClient.getMainApi().getDiscoveryMixCols(offset, 12, contentId, mixColType)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<GenresNewBean>() {
              @Override
              protected void onFailure(ResultException throwable) {
                if (isFinishing()) {
                  return;
                }
                // Mix failures show the full error view for any offset.
                showLoading(false);
                showError(true);
              }

              @Override
              protected void onData(GenresNewBean genresNewBean) {
                if (isFinishing()) {
                  return;
                }
                // The type from the intent is passed here too, so mix responses are stored only
                // when that type names albums or playlists.
                onAlbumsLoaded(genresNewBean,offset,type);
              }
            });
  }

  private void showLoading(boolean show) {
    if (loadingView == null) {
      // Inflated once and cached, since a ViewStub cannot be inflated a second time.
      loadingView = loadBar.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  private void showError(boolean show) {
    if (errorView == null) {
      errorView = errorLayout.inflate();
    }
    if (show) {
      errorView.setVisibility(View.VISIBLE);
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The retry restarts at offset 0, using the request that matches groupType.
              errorView.setVisibility(View.INVISIBLE);
              showLoading(true);
              if ("discovery_mix".equals(groupType)) {
                loadMixPage(0);
              } else {
                loadAlbumsOrPlaylists(0);
              }
            }
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void resetTrackView(boolean isSubTag) {
    TrackPointAdapter trackAdapter = adapter;
    if (trackAdapter != null) trackAdapter.resetTrackView(isSubTag);
  }

  @Override
  public void setTrackPointActive(boolean activate) {
    if (adapter != null && adapter.mVisibilityTracker != null) {
      // Activating checks every tracked item; deactivating falls back to checkAuto.
      if (activate) {
        adapter.mVisibilityTracker.checkAll();
      } else {
        adapter.mVisibilityTracker.checkAuto();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adapter != null && adapter.mVisibilityTracker != null) {
      adapter.mVisibilityTracker.release();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_back) {
      finish();
    }
  }
}
