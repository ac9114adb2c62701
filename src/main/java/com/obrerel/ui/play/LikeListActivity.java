/*
 * Shows the users who liked one item, which is named by the "like_user_buzz_id" intent extra, as a
 * paged list fetched 12 at a time. onCreate binds the view stubs, attaches the play bar, builds
 * the adapter over the page cache's item list, requests page 0 and then installs the load-more
 * listener. Each later page index comes from the cache's page count. Results arrive on the main
 * thread, are appended to the cache and pushed to the adapter. The loading and error layouts are
 * inflated from their stubs only on first use.
 */
package com.obrerel.ui.play;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.People;
import com.obrerel.model.net.UsersBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.profile.adapter.PeopleOtherAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.playbar.PlayBarFragment;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.Disposable;

public class LikeListActivity extends TransBaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate. showError inflates it once and keeps the result in
     * errorView, because a ViewStub cannot be inflated a second time.
     */
    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    private PeopleOtherAdapter adapter;

    private RecyclerView recyclerView;

    private String buzzId;

    /**
     * Holds every loaded user in page order. Its argument 12 is the same number as the page size
     * requested in loadData.
     */
    private LinkedPageCache<People> pageCache = new LinkedPageCache<>(12);

    /**
     * Both stay null until showLoading or showError first runs. After that they are reused so the
     * stubs are never inflated again.
     */
    private View loadingView;
    private View errorView;

    /** 添加加载更多控件 */
    private void initLoadMore() {
        this.adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        // 设置加载更多监听
        this.adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the cache reports the last page, the footer switches to its end state and
                // no further request is sent.
                if (pageCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                // The count of cached pages serves as the next zero-based index. For example, with
                // pages 0 and 1 loaded, getPageCount() gives 2 and page 2 is requested.
                int index = pageCache.getPageCount();
                loadData(index);
            }
        });
    }

    /**
     * Success path: it hides the loading and error views, completes the current load-more round,
     * stores the page at its index, then gives the adapter the cache's full item list, so every
     * loaded page is shown and not only the new one.
     */
    private void onUsersLoaded(UsersBean t, int index) {
        showLoading(false);
        showError(false);
        this.adapter.getLoadMoreModule().loadMoreComplete();
        this.pageCache.appendPage(index, t.getUsers());
        adapter.setList(pageCache.getItems());
        if (pageCache.isReachedEnd()) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
    }

    /**
     * Fetches one page of likers for buzzId on the io scheduler and delivers it on the main
     * thread. The subscription goes into compositeDisposable so it is tied to this activity. The
     * isFinishing checks skip all UI work once the activity is closing.
     */
    private void loadData(int index) {
        ApiClient.getMainApi()
                .getLikeUsers(buzzId, index, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<UsersBean>() {
                            @Override
                            protected void onFailure(ResultException resultException) {
                                if (isFinishing()) return;
                                showLoading(false);
                                // If users are already on screen, the list is kept, the footer is
                                // marked failed and a toast appears. With nothing loaded, the full
                                // error view is shown, and tapping it retries from page 0.
                                if (pageCache.getItems().size() > 0) {
                                    adapter.getLoadMoreModule().loadMoreFail();
                                    ToastUtils.showToastResId(R.string.prompt_no_network_play);
                                } else {
                                    showError(true);
                                }
                            }

                            @Override
                            protected void onData(UsersBean t) {
                                if (isFinishing()) return;
                                onUsersLoaded(t, index);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                compositeDisposable.add(d);
                            }
                        });
    }

    /**
     * INVISIBLE rather than GONE, so hiding keeps the view's layout space.
     */
    private void showLoading(boolean display) {
        if (this.loadingView == null) this.loadingView = loadBar.inflate();
        this.loadingView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(boolean isFailure) {
        if (this.errorView == null) this.errorView = errorLayout.inflate();
        if (isFailure) {
            this.errorView.setVisibility(View.VISIBLE);
            // The listener is set again on each failure. A tap hides the error, shows loading and
            // requests page 0.
            this.errorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.INVISIBLE);
                            showLoading(true);
                            loadData(0);
                        }
                    });
        } else {
            this.errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list);
        // Must run before showLoading, which calls inflate on the bound loadBar stub.
        ButterKnife.bind(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container_play_ctrl_bar,
                        PlayBarFragment.newInstance(true),
                        "PlayCtrlBarFragment")
                .commit();

        // Read before loadData(0), which sends buzzId with the request.
        buzzId = getIntent().getStringExtra("like_user_buzz_id");
        findViewById(R.id.btn_back)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.like_by);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PeopleOtherAdapter(this, pageCache.getItems());

        // Tags actions from this list with the visit source "BuzzDetail_Likedby".
        // observeFollowLiveEvent is given this activity as its lifecycle owner.
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setVisitSource("BuzzDetail_Likedby");
        adapter.setSourceEvtData(sourceEvtData);
        adapter.observeFollowLiveEvent(this);

        recyclerView.setAdapter(adapter);
        showLoading(true);
        loadData(0);
        // Runs after the adapter exists, because it reads the adapter's load-more module.
        initLoadMore();
    }
}
