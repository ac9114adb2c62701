/*
 * Shows trending collections for one category in a two-column grid. onCreate reads a
 * TrendingHomeBean from the intent, initViews sets up the adapter, tracking and load-more footer,
 * and loadTrendingPage fetches the data. The bean's type selects one of four API calls.
 * handleResult puts each result into both the adapter and the PageWindow cache, whose end flag
 * decides whether a load-more request ends the footer or fetches again. Loading and error views
 * are inflated from stubs on first use, the error view reloads the first page when tapped, and
 * onResume and onPause drive the adapter's visibility tracker.
 */
package com.obrerel.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.recyclerview.ItemSpacingDecoration;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import trending.TrendingTracker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Col;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingAlbumBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.home.adapter.TrendingColAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;

public class TrendingAlbumActivity extends TransBaseActivity implements View.OnClickListener{

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    @BindView(R.id.btn_back)
    ImageButton btn_back;
    @BindView(R.id.recycler_bottom)
    RecyclerView recyclerBottom;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.content_layout)
    RelativeLayout content_layout;
    //加载失败页面
    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;
    private View errorView;
    //加载页面
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    private View loadingView;

    /**
     * Taken from the intent bean; stays 0 when no bean is passed.
     */
    private int categoryId;
    /**
     * Content type from the bean; only 4, 5, 6 and 7 map to a request.
     */
    private int type;
    private TrendingColAdapter adapter;
    private String title;
    /**
     * Holds the pages loaded so far and the reached-end flag that setupLoadMore checks.
     */
    private PageWindow<Col> colCache = new PageWindow<>(12);




    /**
     * When the list reaches its footer, ends loading if the cache is marked as ended. Otherwise it
     * requests the page whose index is the number of pages cached.
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (colCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    loadTrendingPage(colCache.getPageCount(), categoryId);
                }
            }
        });
    }


    /**
     * Hides the loader and error view and completes the footer. For a response with data, it then
     * replaces the list on offset 0 or appends otherwise, stores the page, and shows the empty
     * hint when the cache holds no items. A null bean or null nested data leaves the list as it
     * was.
     */
    private void handleResult(BaseBean<TrendingAlbumBean> bean, int offset) {
        showLoading(false);
        showError(false);
        adapter.getLoadMoreModule().loadMoreComplete();
        if (bean != null && bean.data != null && bean.data.data != null) {
            if (offset == 0) {
                adapter.setList(bean.data.data);
            } else {
                adapter.addData(bean.data.data);
            }
            colCache.loadPage(offset, bean.data.data);
            // Set after every stored page, so the next load-more call ends the footer instead of
            // requesting more.
            colCache.setReachedEnd(true);
            if (colCache.getTotalCount() == 0) {
                tvEmptyHint.setVisibility(View.VISIBLE);
            } else {
                tvEmptyHint.setVisibility(View.GONE);
            }
        }
    }



    /**
     * page only separates the first page from later ones and serves as the cache offset; the
     * requests themselves carry just the category id.
     */
    private void loadTrendingPage(final int page, int id) {
        Observable<BaseBean<TrendingAlbumBean>> observable = null;
        switch (type) {
            case 4:
                observable = ApiClient.getMainApi().getTrendingType4Cols(id);
                break;
            case 5:
                observable = ApiClient.getMainApi().getTrendingAlbums(id);
                break;
            case 6:
                observable = ApiClient.getMainApi().getTrendingType6Cols(id);
                break;
            case 7:
                observable = ApiClient.getMainApi().getTrendingType7Cols(id);
                break;
        }

        // Any other type sends no request and changes no view.
        if (observable == null) {
            return;
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<BaseBean<TrendingAlbumBean>>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Both callbacks stop here once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        // Only a failed first page shows the error view. A failed later page hides
                        // the loader and fails the footer.
                        if (page == 0) {
                            showError(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(BaseBean<TrendingAlbumBean> bean) {
                        if (isFinishing()) {
                            return;
                        }
                        handleResult(bean, page);
                        // A non-empty rule description is added as a full-width footer view below
                        // the grid.
                        if (bean.data != null && !TextUtils.isEmpty(bean.data.ruleDesc)) {
                            View view = LayoutInflater.from(TrendingAlbumActivity.this)
                                    .inflate(R.layout.trending_item_des, null);
                            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                    RecyclerView.LayoutParams.WRAP_CONTENT);
                            view.setLayoutParams(lp);
                            TextView des = (TextView) view.findViewById(R.id.des);
                            des.setText(bean.data.ruleDesc);
                            adapter.addFooterView(view);
                        }
                    }
                });
    }


    /**
     * Puts the bean under the "bean" key that onCreate reads, along with the source event data.
     */
    public static void start(Context context, TrendingHomeBean item, SourceEvtData sourceEvtData) {
        Intent intent = new Intent(context, TrendingAlbumActivity.class);
        intent.putExtra("bean", item);
        intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
        context.startActivity(intent);
    }

    /**
     * Inflates the loading stub on first use; later calls only toggle visibility.
     */
    private void showLoading(boolean display) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Inflates the error stub on first use. When shown, tapping it hides it, shows the loader and
     * requests page 0 again.
     */
    private void showError(boolean display) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (display) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadTrendingPage(0, categoryId);
                }
            });

        } else
            errorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    TrendingHomeBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        ButterKnife.bind(this);
        // With no bean, categoryId and type stay 0 and title stays null.
        bean = (TrendingHomeBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            categoryId = bean.categoryId;
            title = bean.mainTitle;
            type = bean.type;
        }
        initViews();
        // handleResult or onFailure hides this loader once the first request ends.
        showLoading(true);
        loadTrendingPage(0, categoryId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter and its visibility tracker may be missing, so both are checked before
        // checkAll runs.
        if (adapter != null && adapter.mVisibilityTracker != null) {
            adapter.mVisibilityTracker.checkAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // A more-page visit for the category is tracked on every resume.
        if (null != bean) {
            TrendingTracker.trackMoreVisit(bean.categoryId);
        }
        if (null != adapter && null != adapter.mVisibilityTracker) {
            adapter.mVisibilityTracker.checkAuto();
        }
    }

    /**
     * Runs before the first request because handleResult and the load-more listener both use
     * adapter.
     */
    public void initViews() {
        tvTitle.setText(title);
        btn_back.setOnClickListener(this);
        // 1: vertical orientation
        GridLayoutManager manager = new GridLayoutManager(this, 2, 1, false);
        recyclerBottom.setLayoutManager(manager);
        adapter = new TrendingColAdapter(this, null);
        recyclerBottom.addItemDecoration(new ItemSpacingDecoration(this, 8));
        adapter.setSourceEvtData(getSourceData());
        recyclerBottom.setAdapter(adapter);
        adapter.setContentType(this.type);
        // For main title "Hot" the page name is "MH_TRENDING_CAT_Hot_MORE".
        String pageName = "MH_TRENDING_CAT_" + bean.mainTitle + "_MORE";
        getTrackPoint().bindSingleAdapter(recyclerBottom, adapter, pageName, null);
        // The adapter's group id is the category id as text, so 42 becomes "42".
        adapter.groupId = bean.categoryId + "";
        adapter.setBean(bean);
        // Wired after the adapter is created because setupLoadMore calls into it.
        setupLoadMore();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
    }

}
