/*
 * Shows a paged list of comment history entries for one comment and target, with a title that
 * counts the loaded entries. onCreate reads the comment and target ids from the intent, binds the
 * views, builds the adapter over the page cache's item list and starts the first load. Later pages
 * come from the adapter's load-more callback. Each load asks for 12 entries at the cache's current
 * page count, appends the result to the cache, and refreshes the adapter and the title. Results
 * are dropped once the activity is finishing or destroyed.
 */
package com.obrerel.ui.comment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Comment;
import com.obrerel.model.net.CommentHistory;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.comment.adapter.CommentTrendsAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.Disposable;

public class CommentTrendsDetailActivity extends TransBaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.btn_back)
    ImageButton btnBack;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    View emptyView = null;

    private BaseQuickAdapter adapter;
    /**
     * Page cache with pages of 12 items. Its item list is handed to the adapter at creation and
     * set again after every appended page.
     */
    private LinkedPageCache<Comment> comments = new LinkedPageCache<>(12);
    /**
     * Running total shown in the title, summed from each response's comment count.
     */
    private int loadedCount = 0;
    private String commentId;
    private String targetId;

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the cache reports its end, the footer switches to the no-more state instead
                // of sending another request.
                if (comments.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    loadComments();
                }
            }
        });
    }

    private void initViews() {
        tvTitle.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", "0", getString(R.string.trends_counts)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentTrendsAdapter(this, comments.getItems(), commentId);
        recyclerView.setAdapter(adapter);
        setupLoadMore();
    }

    private void loadComments() {
        showLoading(true);
        // The cache's page count is sent as the offset, so the first call sends 0. It is captured
        // final so both callbacks see the offset this request was made with.
        final int offset = comments.getPageCount();
        // targetId must be a decimal integer string, because Integer.parseInt throws here on a
        // null or non-numeric extra before any request is made.
        ApiClient.getMainApi().getCommentHistory(offset, 12, Integer.parseInt(targetId), commentId).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<CommentHistory>() {
            @Override
            protected void onFailure(ResultException re) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showLoading(false);
                // Result code 2 shows no toast; every other failure code shows its description.
                if (2 != re.getCode())
                    showMessage(re.getDesc());
                // Only a load-more request (offset above 0) marks the footer as failed. A failed
                // first load leaves the footer untouched.
                if (offset > 0) adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            protected void onData(CommentHistory o) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The page is stored under the offset it was requested with, and setList receives
                // the cache's full item list.
                comments.appendPage(offset, o.getHistoryComments());
                adapter.setList(comments.getItems());
                adapter.getLoadMoreModule().loadMoreComplete();
                // The title shows the sum of the counts each response reports, not the number of
                // rows. For example, counts of 12 and then 5 give 17.
                loadedCount += o.getCommentCount();
                tvTitle.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + loadedCount, getString(R.string.trends_counts)));
                adapter.notifyDataSetChanged();
                recyclerView.getAdapter().notifyDataSetChanged();
                showLoading(false);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Adds the subscription to the inherited disposables collection.
                disposables.add(d);
            }

        });
    }

    private void showLoading(boolean show) {
        if (loadingView == null) {
            // The stub is inflated on first use only, and later calls toggle that same view.
            // INVISIBLE keeps its layout space, unlike GONE.
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private View loadingView;

    public void showMessage(String msg) {
        if (isFinishing()) {
            return;
        }
        ToastUtils.postToastText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initViews, because the adapter is built with commentId and
        // loadComments parses targetId.
        commentId = getIntent().getStringExtra("commentID");
        targetId = getIntent().getStringExtra("targetID");
        setContentView(R.layout.activity_comment_trends);
        ButterKnife.bind(this);
        btnBack.setOnClickListener(v -> CommentTrendsDetailActivity.this.finish());
        initViews();
        loadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's own subscriptions. The instanceof test is already false for a
        // null adapter.
        if (adapter instanceof CommentTrendsAdapter && adapter != null) {
            ((CommentTrendsAdapter) adapter).clearDisposableLists();
        }
    }
}
