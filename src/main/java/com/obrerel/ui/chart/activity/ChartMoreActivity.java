/*
 * Shows one chart group's full list of collections, fetched 12 at a time from the main API and
 * appended as the user scrolls. onCreate reads the group, title and layout code from the "data"
 * bundle, initViews sets up a vertical list on chartsAdapter, and loadPage(0) starts the first
 * request. Each response goes through handleColResult, which picks a grid, a plain list or a
 * ranked list by the layout code. The fields pageIndex, itemIndex and hasNoMore carry paging state
 * between requests, and a retry from the error view restarts at page 0.
 */
package com.obrerel.ui.chart.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Col;
import com.obrerel.model.ColEntity;
import com.obrerel.model.net.ColMoreBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.chart.adapter.ChartsMoreAdapter;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recyclerview.GridEdgeDecoration;
import io.reactivex.disposables.Disposable;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

public class ChartMoreActivity extends TransBaseActivity implements View.OnClickListener {

    @BindView(R.id.network_error_layout_stub)
    ViewStub errorLayout;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadbar;
    private ImageButton backButton;
    private String groupId;
    private String categoryId;
    private String titleName;
    private String extraParam;
    private int layoutType;
    private String colGroupId;
    private RecyclerView recyclerView;
    ChartsMoreAdapter chartsAdapter;
    ColAdapter colAdapter;
    LinkedPageCache<Col> colPager;
    private TextView titleView;
    private View errorView, loadBarView;
    /**
     * Index of the last page shown, -1 until one arrives; onLoadFailed uses a negative value to
     * tell a failed first load from a failed next page.
     */
    private int pageIndex = -1;
    /**
     * Rank number given to the next ranked entry; handleColResult resets it to 4 on a first page
     * of more than three items and advances it once per entry after that.
     */
    private int itemIndex = 3;
    /**
     * Set once a page returns a count other than 12, after which load-more requests end at once
     * instead of fetching.
     */
    private boolean hasNoMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_more);
        ButterKnife.bind(this);
        // The caller must supply a "data" bundle; layout falls back to 0 when absent, which sends
        // results down the ranked-list branch of handleColResult.
        Bundle data = getIntent().getBundleExtra("data");
        groupId = data.getString("grpID");
        categoryId = data.getString("categoryID");
        titleName = data.getString("titleName");
        layoutType = data.getInt("layout", 0);
        colGroupId = data.getString("colGrpID");
        initViews();
        hasNoMore = false;
        loadPage(0);
    }

    /**
     * Asks for the page after the last one shown, pageIndex + 1, or ends the footer when hasNoMore
     * is set; the grid layout sets up the same hook on colAdapter.
     */
    private void setupLoadMore() {
        chartsAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        chartsAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasNoMore) {
                    ChartMoreActivity.this.chartsAdapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                loadPage(pageIndex + 1);
            }
        });
    }

    /**
     * Fixed tracking category shared by both adapters, "MH_MUSIC_CAT_Charts_MORE_CAT".
     */
    private String getTrackCategory() {
        return "MH_MUSIC_CAT_" + "Charts" + "_" + "MORE_CAT";
    }

    /**
     * With name "Top" and key "MORE_VISIT" this yields
     * MH_MUSIC_CAT_Charts_MORE_CAT_Top_MORE_VISIT.
     */
    private StringBuilder buildVisitTag(final String name, final String key) {
        StringBuilder builder = new StringBuilder();
        return builder.append("MH_MUSIC_CAT_").append("Charts").append("_").append("MORE").append("_CAT_").append(name).append("_").append(key);
    }

    /**
     * Called for any failed page request; it returns early once the activity is finishing, so no
     * view work is done after the screen closes.
     */
    private void onLoadFailed(ResultException ex) {
        if (this.isFinishing()) {
            return;
        }
        // A page was already shown, so only the footer fails and the loaded items stay; colAdapter
        // exists only in grid mode and owns the footer then.
        if (pageIndex >= 0) {
            if (colAdapter != null) {
                colAdapter.getLoadMoreModule().loadMoreFail();
            } else {
                chartsAdapter.getLoadMoreModule().loadMoreFail();
            }
        } else {
            chartsAdapter.getLoadMoreModule().loadMoreEnd(true);
        }
        // Errors with code 2 get no toast; any other code shows its description.
        if (2 != ex.getCode()) {
            ToastUtils.postToastText(ex.getDesc());
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        showLoading(false);
        showErrorLayout(false);
        // With nothing loaded yet the full error view is shown; tapping it reloads page 0.
        if (pageIndex < 0)
            showErrorLayout(true);
    }

    /**
     * Starts with a vertical list; showGridResult later swaps in a grid manager and colAdapter
     * when the layout code is 9.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_layout);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(titleName);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        chartsAdapter = new ChartsMoreAdapter(this, null, layoutType, titleName + "_MORE");
        chartsAdapter.setSourceEvtData(getSourceData());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(chartsAdapter);
        chartsAdapter.initTrackPointData(recyclerView, getTrackCategory(), titleName + "_MORE", true);
        setupLoadMore();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        // The loading bar stays up until the first response or failure hides it.
        showLoading(true);
    }

    /**
     * Requests the given page with a page size of 12, fetched on the io scheduler and delivered on
     * the main thread; the subscription is added to the activity's disposables.
     */
    private void loadPage(int index) {
        showErrorLayout(false);
        extraParam = "";
        if (categoryId != null) {
            // result unused; throws if categoryID is not numeric
            Integer.parseInt(categoryId);
        }
        ApiClient.getMainApi().getMoreCols(index, 12, groupId, extraParam, null)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<ColMoreBean>() {
                    @Override
                    protected void onFailure(ResultException ex) {
                        onLoadFailed(ex);
                    }

                    @Override
                    protected void onData(ColMoreBean listBean) {
                        if (ChartMoreActivity.this.isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        showErrorLayout(false);
                        // Only later pages have a load-more footer in progress to complete.
                        if (index > 0) {
                            chartsAdapter.getLoadMoreModule().loadMoreComplete();
                        }

                        handleColResult(listBean, index);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and later calls just
     * toggle its visibility.
     */
    private void showLoading(boolean show) {
        if (loadBarView == null) {
            loadBarView = loadbar.inflate();
        }
        loadBarView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Inflates the stub on first use, like showLoading; each show call sets a click listener that
     * hides the view, shows loading and retries page 0.
     */
    private void showErrorLayout(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChartMoreActivity.this.errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadPage(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends a visit event tagged by buildVisitTag, with the network state and column group id
     * attached.
     */
    private void reportVisit(String titleName, String colGrpID, String key) {
        String tag = buildVisitTag(titleName, key).toString();
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(colGrpID);
        EvlEvent event = EvlEventFactory.buildVisitEventWithData(tag, evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Ignores a response for the page already shown, so a repeated request for the same index does
     * not add its items twice.
     */
    private void handleColResult(ColMoreBean bean, int index) {
        if (pageIndex == index) {
            return;
        }
        if (bean == null || bean.getCols() == null) {
            return;
        }
        // A page with other than 12 items is taken as the last; for example 7 items set hasNoMore
        // and the next load-more just ends.
        if (bean.getCols().size() != 12) {
            hasNoMore = true;
        }
        pageIndex = index;
        // Layout 9 renders a two-column grid, 8 a list without ranks, and any other value a ranked
        // list built below.
        if (layoutType == 9) {
            if (bean.getCols() != null)
                showGridResult(bean.getCols(), index);
        } else if (layoutType == 8) {
            showListResult(bean, index);
        } else if (index == 0) {
            List<ColEntity> colEntityList = new ArrayList<>();

            // On the first page the top three go into one type-1 header entity and the rest are
            // ranked from 4; with 12 items that gives ranks 4 to 12 and leaves itemIndex at 13.
            // Three or fewer items are each ranked 1 to n.
            if (bean.getCols().size() > 3) {
                colEntityList.add(new ColEntity(1, bean.getCols().get(0), bean.getCols().get(1), bean.getCols().get(2), titleName, colGroupId));
                itemIndex = 4;
                for (int i = 3; i < bean.getCols().size(); i++) {
                    colEntityList.add(new ColEntity(2, bean.getCols().get(i), itemIndex, titleName, colGroupId));
                    itemIndex++;
                }
            } else {
                for (int i = 0; i < bean.getCols().size(); i++) {
                    colEntityList.add(new ColEntity(2, bean.getCols().get(i), (i + 1), titleName, colGroupId));
                }
            }

            chartsAdapter.setList(colEntityList);
        } else {
            // Later pages continue the numbering, so the next 12 items get ranks 13 to 24.
            List colEntityList = new ArrayList<>();
            for (int i = 0; i < bean.getCols().size(); i++) {
                colEntityList.add(new ColEntity(2, bean.getCols().get(i), itemIndex, titleName, colGroupId));
                itemIndex++;
            }
            chartsAdapter.addData(colEntityList);
        }
    }

    /**
     * The parameter shadows the pageIndex field, which is why the listener below names
     * ChartMoreActivity.this.pageIndex. Page 0 starts a fresh 12-per-page cache, so a reload does
     * not keep old pages.
     */
    private void showGridResult(List<Col> items, int pageIndex) {
        if (colPager == null || pageIndex == 0) {
            this.colPager = new LinkedPageCache<>(12);
        }

        colPager.appendPage(pageIndex, items);

        if (colAdapter == null) {
            // On the first grid result this adapter replaces chartsAdapter on the RecyclerView, so
            // the grid needs its own layout manager, decoration, tracking and load-more hook set
            // here.
            colAdapter = new ColAdapter(this, colPager.getItems());
            // Tablets get the larger image size suffix.
            String imageSense = !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
            colAdapter.setImageScene(imageSense);
            colAdapter.setClickGroupValue(titleName);
            colAdapter.setSourceEvtData(getSourceData());

            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));

            recyclerView.setAdapter(colAdapter);
            colAdapter.initTrackPointData(recyclerView, getTrackCategory(), titleName + "_MORE", true);
            colAdapter.groupId = colGroupId;
            colAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
            colAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (hasNoMore) {
                        ChartMoreActivity.this.colAdapter.getLoadMoreModule().loadMoreEnd(true);
                        return;
                    }
                    loadPage(ChartMoreActivity.this.pageIndex + 1);
                }
            });
        } else {
            // Later pages reset the adapter to the cache's full item list.
            colAdapter.setList(colPager.getItems());
            colAdapter.notifyDataSetChanged();
        }
        colAdapter.getLoadMoreModule().loadMoreComplete();
        // The cache decides the end of data here, apart from hasNoMore.
        if (colPager.isReachedEnd()) {
            colAdapter.getLoadMoreModule().loadMoreEnd(true);
        }
    }

    /**
     * Both branches build one type-1 entity per item; page 0 replaces the list while later pages
     * append.
     */
    private void showListResult(ColMoreBean bean, int index) {
        if (index == 0) {
            List<ColEntity> colEntityList = new ArrayList<>();
            for (int i = 0; i < bean.getCols().size(); i++) {
                colEntityList.add(new ColEntity(1, bean.getCols().get(i), titleName, colGroupId));
            }
            chartsAdapter.setList(colEntityList);
        } else {
            List colEntityList = new ArrayList<>();
            for (int i = 0; i < bean.getCols().size(); i++) {
                colEntityList.add(new ColEntity(1, bean.getCols().get(i), titleName, colGroupId));
            }
            chartsAdapter.addData(colEntityList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the visibility tracker of each adapter that was created.
        if (chartsAdapter != null && chartsAdapter.mVisibilityTracker != null) {
            chartsAdapter.mVisibilityTracker.release();
        }
        if (colAdapter != null && colAdapter.mVisibilityTracker != null) {
            colAdapter.mVisibilityTracker.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a visit on every resume, including a return from another screen.
        reportVisit(titleName, colGroupId, "MORE_VISIT");
    }

    /**
     * The back button closes the screen; a click on a view with the error layout id retries page
     * 0, like the error view's own listener.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_back) {
            finish();
        } else if (vid == R.id.error_layout) {
            showErrorLayout(false);
            showLoading(true);
            loadPage(0);
        }
    }

    /**
     * Passes the base class tracking hooks on to whichever adapters exist; colAdapter is null
     * outside grid mode.
     */
    @Override
    public void resetTrackView(boolean isScroll) {
        if (chartsAdapter != null) {
            chartsAdapter.resetTrackView(isScroll);
        }
        if (colAdapter != null) {
            colAdapter.resetTrackView(isScroll);
        }
    }

    @Override
    public void setTrackPointActive(boolean visibilityHint) {
        if (chartsAdapter != null && chartsAdapter.mVisibilityTracker != null) {
            chartsAdapter.mVisibilityTracker.triggerCheck(visibilityHint);
        }

        if (colAdapter != null && colAdapter.mVisibilityTracker != null) {
            colAdapter.mVisibilityTracker.triggerCheck(visibilityHint);
        }
    }
}
