/*
 * Shows a three-column grid of artist cards in pages of 12, filled from one of two endpoints: the
 * discovery-mix endpoint when groupType is "discovery_mix", otherwise the category-detail
 * endpoint. onCreate binds views, copies intent extras into fields and the adapter, requests the
 * first page, then wires load-more. Load-more asks for the next page, passing colCache's page
 * count as the offset argument. Both loaders hand results on the main thread to
 * handleArtistsResult, which records the page in colCache and shows it. A failed first page shows
 * a tap-to-retry error view, and a failed later page marks load-more as failed.
 */
package com.obrerel.ui.genre.activity;

import android.content.Intent;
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
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.artist.adapter.ArtistCardCommonAdapter;
import com.obrerel.ui.genre.adapter.DetailGenresAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

public class GenresArtistsActivity extends TransBaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    @BindView(R.id.btn_back)
    ImageButton btn_back;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    private View loadBarView;
    private View errorView;

    private int categoryId;
    private String category;
    private String type;
    private String groupType;
    private int discoveryContentId;
    private ArtistCardCommonAdapter adapter;
    /**
     * Built with 12, the page size both loaders request; its isReachedEnd and getPageCount answers
     * decide whether load-more fetches and what offset it passes.
     */
    private PageWindow<Col> colCache = new PageWindow<>(12);
    private int contentType;
    private String contentName;
    private DiscoveriesInfo discoveriesInfo;

    /**
     * 初始化LoadMore逻辑
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the cache reports the end, no request is made and the footer switches to
                // its end state.
                if (colCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    if ("discovery_mix".equals(groupType)) {
                        loadMixArtists(colCache.getPageCount());
                    } else {
                        loadArtists(colCache.getPageCount());
                    }
                }
            }
        });
    }

    /**
     * 处理 artist 列表数据
     */
    private void handleArtistsResult(GenresNewBean bean, int offset) {
        // Hides the loader and any error view, and ends the current load-more so another page can
        // be requested.
        showLoading(false);
        showErrorView(false);
        adapter.getLoadMoreModule().loadMoreComplete();
        // The page is stored before the adapter changes, so the next load-more reads a page count
        // that includes it.
        colCache.loadPage(offset, bean.getArtists());
        // Offset 0 comes from the first load or from a retry on the error view, so setList
        // replaces the items instead of appending them.
        if (offset == 0) {
            adapter.setList(bean.getArtists());
        } else {
            adapter.addData(bean.getArtists());
        }
    }

    /**
     * 首次加载
     */
    private void loadInitialData() {
        showLoading(true);
        if ("discovery_mix".equals(groupType)) {
            loadMixArtists(0);
        } else {
            loadArtists(0);
        }
    }

    private void initViews() {
        tvTitle.setText(getString(R.string.artists));
        btn_back.setOnClickListener(this);

        Intent intent = getIntent();
        intent.getStringExtra("impressData");
        // A missing extra leaves categoryId and discoveryContentId at 0 and contentType at -1.
        categoryId = intent.getIntExtra("categoryID", 0);
        category = intent.getStringExtra("category");
        type = intent.getStringExtra("type");
        groupType = intent.getStringExtra("groupType");
        discoveryContentId = intent.getIntExtra("discovery_content_id", 0);
        contentType = intent.getIntExtra("contentType",-1);
        contentName = intent.getStringExtra("contentName");
        discoveriesInfo = (DiscoveriesInfo) intent.getSerializableExtra("discovery_data");

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        adapter = new ArtistCardCommonAdapter(this, R.layout.recycle_item_artist_more, null);
        adapter.setSourceEvtData(getSourceData());
        adapter.setGroupType(groupType);
        adapter.setType(type);
        adapter.setCategory(category);
        adapter.setContentType(contentType);
        adapter.setContentName(contentName);
        adapter.setDiscoveriesInfo(discoveriesInfo);
        recyclerView.setAdapter(adapter);
        // Track-point setup runs only for the two discovery group types, but the no-limit setting
        // below applies to every group type.
        if ("discovery_mix".equals(groupType)|| "discovery_Stations_by_genre".equals(groupType)) {
            adapter.initTrackPointData(recyclerView, null, null, true);
        }
        adapter.setTrackPointNoLimit();
    }

    private void loadArtists(int offset) {
        // Runs on the io scheduler and delivers on the main thread, asking for 12 items of the
        // artist type for categoryId.
        ApiClient.getMainApi().getGenresDetail(categoryId, offset, 12, DetailGenresAdapter.TYPE_ARTISTS)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<GenresNewBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Once the activity is finishing, the result is dropped so no views or
                        // adapter state are touched.
                        if (isFinishing()) return;
                        showLoading(false);
                        // A first-page failure leaves nothing to show, so the full error view
                        // appears; a later failure keeps the list, shows a toast and lets the
                        // footer offer a retry.
                        if (offset == 0) {
                            showErrorView(true);
                        } else {
                            ToastUtils.showToastResId(R.string.network_error);
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(GenresNewBean bean) {
                        if (isFinishing()) return;
                        handleArtistsResult(bean, offset);
                    }
                });
    }

    private void loadMixArtists(int offset) {
        // Same flow as loadArtists, but keyed by discoveryContentId, and a later-page failure
        // shows no toast.
        ApiClient.getMainApi().getDiscoveryMixArtists(offset, 12, discoveryContentId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<GenresNewBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) return;
                        showLoading(false);
                        if (offset == 0) {
                            showErrorView(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(GenresNewBean bean) {
                        if (isFinishing()) return;
                        handleArtistsResult(bean, offset);
                    }
                });
    }

    private void showLoading(boolean show) {
        // A ViewStub inflates only once, so the inflated view is kept and reused on later calls.
        if (loadBarView == null) {
            loadBarView = loadBar.inflate();
        }
        loadBarView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showErrorView(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        // The retry listener is set each time the view is shown; a tap hides it, shows the loader
        // and reloads page 0 through the same groupType choice.
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    if ("discovery_mix".equals(groupType)) {
                        loadMixArtists(0);
                    } else {
                        loadArtists(0);
                    }
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resetTrackView(boolean checkAll) {
        // The adapter exists only after initViews, so these calls are ignored before then.
        if (adapter != null) {
            adapter.resetTrackView(checkAll);
        }
    }

    @Override
    public void setTrackPointActive(boolean checkAll) {
        if (adapter != null) {
            if (adapter.mVisibilityTracker!= null) {
                // checkAll selects a full visibility check, otherwise the tracker's automatic
                // check runs.
                if (checkAll) {
                    adapter.mVisibilityTracker.checkAll();
                } else {
                    adapter.mVisibilityTracker.checkAuto();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genres_common_recycler_activity);
        // Binding must come before initViews, which reads the bound views. initViews must come
        // before loading, which needs groupType and the adapter. Results arrive on the main thread
        // only after onCreate returns, so setupLoadMore is in place before any result.
        ButterKnife.bind(this);
        initViews();
        loadInitialData();
        setupLoadMore();

        // The tag lets the bar be found later, and commitAllowingStateLoss does not throw if state
        // has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar,
                        PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is released only if the adapter created one, which happens only for the two
        // discovery group types.
        if (adapter != null && adapter.mVisibilityTracker!= null) {
            adapter.mVisibilityTracker.release();
        }
        colCache = null;
    }
}
