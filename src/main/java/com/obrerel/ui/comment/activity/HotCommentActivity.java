/*
 * Shows a paged list of a target's hot comments, lets the signed-in user like or unlike them, and
 * keeps the like marks and counts in the list current. onCreate reads the target id and type from
 * the intent, binds the views, wires the click handlers, builds the adapter over the hot comment
 * cache and requests the first page. Load-more requests follow while the cache is not at its end.
 * A like tap sends a message and posts the comment id on a LiveEventBus channel; this activity
 * observes both channels to flip the like state and adjust the count before redrawing. A failed
 * load shows an error layout, and tapping it retries the load.
 */
package com.obrerel.ui.comment.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.ActivityHelper;
import com.obrerel.model.Comment;
import com.obrerel.model.net.HotCommentsBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.adapter.CommentExpandAdapter;
import com.obrerel.util.CommentListUtils;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import java.util.ArrayList;
import java.util.List;

public class HotCommentActivity extends TransBaseActivity implements View.OnClickListener {

    private String targetId;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.comment_recycler)
    RecyclerView commentRecycler;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private int colType;
    private String targetType;
    private ActionCallback itemClickListener;
    private ActionCallback secondaryClickListener;
    private CommentExpandAdapter adapter;
    /**
     * Hot comments, paged 12 at a time. The adapter is built over this cache's item list, and only
     * this cache is filled by loading.
     */
    private LinkedPageCache<Comment> hotComments = new LinkedPageCache<>(12);
    private LinkedPageCache<Comment> secondComments = new LinkedPageCache<>(12);
    private LinkedPageCache<Comment> thirdComments = new LinkedPageCache<>(12);
    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the cache is at its end, the footer shows the no-more state and no request
                // is sent.
                if (hotComments.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    loadHotComments();
                }
            }
        });
    }

    /**
     * Without a logged-in uid, the login dialog opens and nothing is sent. A tap on an unliked
     * comment sends a like; a tap on a liked one sends an unlike. In both cases the comment id is
     * posted to the matching channel, and the observers registered in onCreate pass it to
     * updateLikeState.
     */
    private void handleLikeClick(Comment comment) {
        String uid = UserManager.getInstance().getLoggedInUid();
        if (TextUtils.isEmpty(uid)) {
            LoginDialogHelper.showLoginDialogForSource(this, 3);
            return;
        }
        if (!comment.isLike()) {
            MessageSender.sendCommentLike(uid, comment.getCommentID(), true);
            LiveEventBus
                    .get("notification_post_comment_like")
                    .post(comment.getCommentID());
        } else {
            // A liked comment whose count is already below 1 gets no unlike, so updateLikeState is
            // never asked to decrement it from 0.
            if (comment.getLikeCount() < 1) return;
            MessageSender.sendCommentLike(uid, comment.getCommentID(), false);
            LiveEventBus
                    .get("notification_post_comment_unlike")
                    .post(comment.getCommentID());
        }
    }

    /**
     * Total reported by the first page's response, shown in the title.
     */
    private int hotCommentsCount;

    /**
     * Handles a page fetched at offset. A null comment list counts as an empty page, so the cache
     * still records that offset. The list goes through markCommentEmoji before it is appended. The
     * total is taken only from the offset 0 response: a first page reporting 40 sets the title to
     * 40, and later pages leave it unchanged.
     */
    private void showHotComments(HotCommentsBean hotCommentsBean, int offset) {
        if (isFinishing()) {
            return;
        }
        errorLayout.setVisibility(View.GONE);
        showLoading(false);
        List<Comment> comments = new ArrayList<>();
        if (null != hotCommentsBean.getHotComments()) {
            comments = hotCommentsBean.getHotComments();
        }
        comments = CommentListUtils.markCommentEmoji(comments);
        hotComments.appendPage(offset, comments);
        adapter.setList(hotComments.getItems());
        // Switching to the end state here stops further load-more calls for this list.
        if (hotComments.isReachedEnd()) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
        if (offset == 0) {
            hotCommentsCount = hotCommentsBean.getHotCommentsCount();
            tvTitle.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", String.valueOf(hotCommentsCount), getString(R.string.top_comments_count)));
        }
    }

    private void initViews() {
        errorLayout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvTitle.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", "0", getString(R.string.top_comments_count)));
        // Only Comment payloads are handled, as like taps; null and other types are ignored.
        itemClickListener = new ActionCallback() {
            @Override
            public void onAction(Object o) {
                if (o == null) return;
                if (o instanceof Comment) {
                    //点击的是爱心
                    handleLikeClick((Comment) o);
                }
            }
        };
    }


    private void loadHotComments() {
        // The cache's page count is the offset. The spinner appears only for the first page.
        final int offset = hotComments.getPageCount();
        if (offset == 0) {
            showLoading(true);
        }
        ApiClient.getMainApi().getHotComments(offset, 12, targetId, targetType).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<HotCommentsBean>() {
            @Override
            protected void onFailure(ResultException re) {
                // Any failure, on the first page or a later one, hides the spinner and shows the
                // error layout. Tapping that layout calls loadHotComments again at the same page
                // count, which retries the missing page.
                showLoading(false);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onData(HotCommentsBean o) {
                showHotComments(o, offset);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_hot_comment);
        ButterKnife.bind(this);
        // These extras are read after binding but before the first load, which sends targetId and
        // targetType as strings.
        targetId = getIntent().getStringExtra("targetID");
        targetType = getIntent().getStringExtra("targetType");
        colType = getIntent().getIntExtra("colType", 0);
        initViews();
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // itemClickListener is created in initViews, so initViews must run before this line for
        // like taps to reach handleLikeClick.
        adapter = new CommentExpandAdapter(this, hotComments.getItems(), itemClickListener, secondaryClickListener);
        commentRecycler.setAdapter(adapter);
        loadHotComments();
        setupLoadMore();

        //订阅点赞和取消点赞耗时操作的返回结果,更新评论的点赞状态
        LiveEventBus
                .get("notification_post_comment_like")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        // observe(this, ...) ties these observers to this activity's lifecycle.
                        // Only String payloads, which are the comment ids posted by
                        // handleLikeClick, are acted on.
                        if (o instanceof String) {
                            String commentId = (String) o;
                            updateLikeState(commentId, true);
                        }
                    }
                });
        LiveEventBus
                .get("notification_post_comment_unlike")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object s) {
                        if (s instanceof String) {
                            String commentId = (String) s;
                            updateLikeState(commentId, false);
                        }
                    }
                });
    }

    /**
     * Walks all three caches and marks every comment with a matching id as liked (T) or not liked
     * (F), moving its count by one. For example, a count of 5 becomes 6 on like and 4 on unlike.
     * The whole adapter is then redrawn.
     */
    private void updateLikeState(String commentID, boolean isLike) {
        //更新UI
        if (hotComments != null) {
            for (Comment comment : hotComments.getItems()) {
                // A null entry ends the walk over hotComments, so matching comments after it are
                // not updated.
                if (comment == null) break;
                if (comment.getCommentID().equals(commentID)) {
                    comment.setIsLike(isLike ? "T" : "F");
                    comment.setLikeCount(isLike ? comment.getLikeCount() + 1 : comment.getLikeCount() - 1);
                }
            }
        }
        if (secondComments != null) {
            for (Comment comment : secondComments.getItems()) {
                if (comment.getCommentID().equals(commentID)) {
                    comment.setIsLike(isLike ? "T" : "F");
                    comment.setLikeCount(isLike ? comment.getLikeCount() + 1 : comment.getLikeCount() - 1);
                }
            }
        }
        if (thirdComments != null) {
            for (Comment comment : thirdComments.getItems()) {
                if (comment.getCommentID().equals(commentID)) {
                    comment.setIsLike(isLike ? "T" : "F");
                    comment.setLikeCount(isLike ? comment.getLikeCount() + 1 : comment.getLikeCount() - 1);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void showLoading(boolean show) {
        if (loadingView == null) {
            // The stub is inflated on first use only, and later calls toggle that same view
            // between VISIBLE and INVISIBLE.
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private View loadingView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button and the error layout get this listener, in initViews.
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.error_layout) {
            loadHotComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's own subscriptions when the activity is destroyed.
        if (adapter != null) adapter.clearDisposableLists();
    }
}
