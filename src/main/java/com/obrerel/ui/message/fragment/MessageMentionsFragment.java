/*
 * Shows the signed-in user's mention messages in a paged list with pull-to-refresh, and shows an
 * empty prompt or a login prompt in its place when there is nothing to show. The first page loads
 * once, on the first logged-in onPageShow. Further pages load when a downward scroll comes to rest
 * at the bottom, using the last loaded message's timestamp as the cursor. Pull-to-refresh asks
 * MessageManager to pull, then reloads the first page 500 ms later through a Handler message. Each
 * query runs on an IO thread and marks mentions read, and its result is applied on the main
 * thread.
 */
package com.obrerel.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageMentionsAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MessageMentionsFragment extends BaseAdFragment
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  /**
   * Carries the delayed refresh-finish message. Because it holds the fragment only weakly, a
   * message still queued after the fragment is gone does nothing and does not keep the fragment
   * alive.
   */
  private static class MentionsHandler extends Handler {
    private WeakReference<MessageMentionsFragment> fragmentRef;

    public MentionsHandler(MessageMentionsFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(@NonNull android.os.Message msg) {
      super.handleMessage(msg);
      MessageMentionsFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      // Only what == 0 is handled, which is the value onRefresh posts.
      switch (msg.what) {
        case 0:
          fragment.finishRefresh();
          break;
      }
    }
  }

  private LayoutInflater inflater;
  @BindView(R.id.recycler)
  RecyclerView mRecyclerView;
  @BindView(R.id.empty_layout)
  RelativeLayout emptyLayout;
  @BindView(R.id.empty_icon)
  ImageView emptyIV;
  @BindView(R.id.empty_tx)
  TextView emptyTx;
  /**
   * The adapter is given this same list. loadLatestMessages replaces it with the query result, and
   * loadMoreMentions appends to it.
   */
  private List<Message> messages = new ArrayList<>();
  /**
   * Set when a next-page query returns null or empty, which stops further page loads and keeps the
   * footer hidden. The next first-page load or addFooter clears it.
   */
  private boolean noMoreData = false;
  private MessageMentionsAdapter adapter;
  /**
   * Prevents overlapping page loads: it is set in loadNextPage and cleared when either query
   * finishes.
   */
  private boolean isLoading = false;
  /**
   * Cursor for the next page, taken from the timestamp of the last message in the list when
   * loadNextPage ran.
   */
  private long lastTimestamp;
  private View footerView;
  private View rootView;
  @BindView(R.id.lay_refresh)
  SwipeRefreshLayout lay_fresh;
  private SourceEvtData sourceEvtData;
  /**
   * Lets onPageShow start the first load only once; later reloads come from pull-to-refresh.
   */
  private boolean hasLoaded;
  /**
   * Time in ms of the last bottom-reached attempt, used to allow at most one attempt per second.
   */
  private long lastLoadTime;
  @BindView(R.id.no_login_layout)
  TextView noLoginLayout;
  /**
   * Direction of the latest scroll step, set in onScrolled. The footer and paging react only while
   * the list moves down.
   */
  private boolean isScrollingDown;

  private RecyclerView.OnScrollListener scrollListener;
  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;
  private View loadingView;
  private MentionsHandler handler;
  private BaseActivity activity;
  private List<Message> tempMessages = new ArrayList<>();

  public static MessageMentionsFragment newInstance() {
    return new MessageMentionsFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a BaseActivity, or this cast fails. The activity is later used for source
    // data, the adapter and the scroll checks.
    activity = (BaseActivity) context;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.no_login_layout:
        // Tapping the login prompt opens the login dialog on the host activity.
        LoginDialogHelper.showLoginDialogForSource(getActivity(), 3);
        break;
    }
  }

  /**
   * Order matters: addFooter needs the adapter created in initRecyclerView. onPageShow comes last
   * because it may start a load whose result goes into the adapter.
   */
  private void initViews() {
    handler = new MentionsHandler(this);
    lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
    lay_fresh.setProgressBackgroundColor(R.color.white);
    lay_fresh.setOnRefreshListener(this);
    // The loading indicator stays up until a load result arrives or the logged-out branch hides
    // it.
    showLoading(true);
    initScrollListener();
    initRecyclerView();
    addFooter();
    onPageShow();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The view is built and bound only once, then kept. A later call detaches the kept root from
    // its old parent so it can be attached again, and re-adds the scroll listener that
    // onDestroyView removed.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_msg_mentions_layout, container, false);
      ButterKnife.bind(this, rootView);
      this.inflater = inflater;
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
      initViews();
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      if (mRecyclerView != null && scrollListener != null) {
        mRecyclerView.addOnScrollListener(scrollListener);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    if (handler != null) {
      // Drops any pending refresh-finish message so it cannot trigger a reload after the view is
      // torn down.
      handler.removeCallbacksAndMessages(null);
    }
    if (mRecyclerView != null && scrollListener != null) {
      mRecyclerView.removeOnScrollListener(scrollListener);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPageShow() {
    // 如果用户未登录
    if (!UserManager.getInstance().isLoggedIn()) {
      showLoading(false);
      emptyIV.setImageResource(R.drawable.icon_no_mentions);
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      // Pull-to-refresh stays off while logged out; a later show after login turns it back on.
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
      return;
    }
    // Logged in, refresh is turned back on each time, but the first load starts only if none has
    // started yet.
    lay_fresh.setEnabled(true);
    if (!hasLoaded) {
      hasLoaded = true;
      loadLatestMessages();
    }
  }

  /**
   * The footer is inflated and added only once; later calls only reset noMoreData. It starts
   * hidden, and the scroll listener shows it.
   */
  private void addFooter() {
    noMoreData = false;
    if (footerView != null) return;
    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footview_loading, null);
    adapter.addFooterView(footerView);
    footerView.setVisibility(View.GONE);
  }

  /**
   * Chooses the empty view from login state and list size. Each load result calls this so the
   * prompt matches the list.
   */
  private void updateEmptyState() {
    // 如果用户未登录
    if (!UserManager.getInstance().isLoggedIn()) {
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      emptyIV.setImageResource(R.drawable.icon_no_mentions);
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
      return;
    }
    if (messages.size() <= 0) {
      emptyIV.setImageResource(R.drawable.icon_no_mentions);
      emptyTx.setText(R.string.msg_no_mentions);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.GONE);
    } else {
      emptyTx.setText("");
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
    }
  }

  private void initScrollListener() {
    scrollListener =
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
            // Ignores scroll events once the host activity is finishing or destroyed.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) return;
            // Image requests resume while the list is idle or dragged, and pause in the remaining
            // settling state.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              // 恢复图片加载
              ImageLoader.resumeImageRequests();
              if (!isScrollingDown) return;
              if (footerView != null) {
                if (!noMoreData) {
                  footerView.setVisibility(View.VISIBLE);
                } else {
                  footerView.setVisibility(View.INVISIBLE);
                }
              }
              // A page load needs all of these: not already loading, the list idle, unable to
              // scroll further down, more than 1000 ms since the last attempt, a footer, and more
              // data. Example: reaching the bottom at 5000 ms and again at 5800 ms gives 800 ms,
              // so the second attempt only hides the footer.
              if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 判断是否滚动到底部
                if (!recyclerView.canScrollVertically(1)) {
                  long now = System.currentTimeMillis();
                  // 限制连续触发：每次滑动到底部后至少间隔1秒
                  if (now - lastLoadTime > 1000 && footerView != null && !noMoreData) {
                    lastLoadTime = now; // 更新上次加载时间
                    // Example: with an item count of 21, the last completely visible position must
                    // be 20; a last row that is only partly visible hides the footer instead.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (lastVisibleItem == totalItemCount - 1 && isScrollingDown) {
                      // 加载更多数据
                      loadNextPage();
                    } else {
                      footerView.setVisibility(View.GONE);
                    }
                  } else {
                    footerView.setVisibility(View.GONE);
                  }
                }
              }
            } else {
              ImageLoader.pauseImageRequests();
            }
          }

          @Override
          public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 判断滑动方向
            isScrollingDown = dy > 0;
          }
        };
    mRecyclerView.addOnScrollListener(scrollListener);
  }

  private void initRecyclerView() {
    // Source data from the host activity is passed to the adapter only when it is present.
    sourceEvtData = activity.getSourceData();
    mRecyclerView.setLayoutManager(
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    adapter = new MessageMentionsAdapter(activity, messages);
    if (sourceEvtData != null) {
      adapter.setSourceEvtData(sourceEvtData);
    }
    mRecyclerView.setAdapter(adapter);
  }

  /**
   * Loads the first page and replaces the whole list with it, so it also serves as the refresh
   * reload. The cursor is Long.MAX_VALUE as a decimal string, while later pages pass a message
   * timestamp.
   */
  public void loadLatestMessages() {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                  @Override
                  public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                    List<Message> list =
                        MessageManager.getInstance()
                            .queryMentionsMessages(
                                UserManager.getInstance().getCurrentUid(), Long.MAX_VALUE + "");
                    // Marks mentions read right after the query, still on the IO thread, before
                    // the result is delivered.
                    MessageManager.getInstance()
                        .markAsRead(
                            UserManager.getInstance().getCurrentUid(),
                            "Messages-Mentions");
                    emitter.onNext(list);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> messages) throws Exception {
                    // The result is dropped if the fragment is detached or its activity is
                    // finishing or destroyed.
                    if (!isAdded()
                        || getActivity() == null
                        || getActivity().isFinishing()
                        || getActivity().isDestroyed()) return;
                    // A new first page clears noMoreData so that paging can start again.
                    noMoreData = false;
                    isLoading = false;
                    // The parameter shadows the field, so the field is reached through the outer
                    // instance.
                    MessageMentionsFragment.this.messages = messages;
                    adapter.setList(MessageMentionsFragment.this.messages);
                    lay_fresh.setRefreshing(false);
                    showLoading(false);
                    updateEmptyState();
                  }
                },
                new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    lay_fresh.setRefreshing(false);
                    noMoreData = false;
                    isLoading = false;
                    showLoading(false);
                    updateEmptyState();
                  }
                });
    // Added to the inherited disposables container, which is null-checked here.
    if (disposables != null) disposables.add(disposable);
  }

  private void loadNextPage() {
    // The cursor is taken from the current last message before isLoading is checked. An empty list
    // has no cursor, so the method only hides the footer.
    if (messages.size() > 0) {
      lastTimestamp = messages.get(messages.size() - 1).getTimestamp();
      if (isLoading) {
        return;
      }
      isLoading = true;
      loadMoreMentions();
    } else {
      footerView.setVisibility(View.GONE);
    }
  }

  private void loadMoreMentions() {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                  @Override
                  public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                    // Fetches the page after lastTimestamp; the result is appended to the existing
                    // list, not swapped in.
                    List<Message> list =
                        MessageManager.getInstance()
                            .queryMentionsMessages(
                                UserManager.getInstance().getCurrentUid(), "" + lastTimestamp);
                    MessageManager.getInstance()
                        .markAsRead(
                            UserManager.getInstance().getCurrentUid(),
                            "Messages-Mentions");
                    emitter.onNext(list);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> messages) throws Exception {
                    if (!isAdded()
                        || getActivity() == null
                        || getActivity().isFinishing()
                        || getActivity().isDestroyed()) return;
                    if (null != messages && messages.size() > 0) {
                      noMoreData = false;
                      MessageMentionsFragment.this.messages.addAll(messages);
                      adapter.setList(MessageMentionsFragment.this.messages);
                    } else {
                      noMoreData = true;
                    }
                    lay_fresh.setRefreshing(false);
                    showLoading(false);
                    updateEmptyState();
                    // On both success and failure the footer is hidden and isLoading is cleared
                    // last.
                    footerView.setVisibility(View.GONE);
                    isLoading = false;
                  }
                },
                new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    // On failure noMoreData keeps its value, so the next bottom scroll may try
                    // again.
                    lay_fresh.setRefreshing(false);
                    showLoading(false);
                    updateEmptyState();
                    footerView.setVisibility(View.GONE);
                    isLoading = false;
                  }
                });
    disposables.add(disposable);
  }

  private void showLoading(boolean show) {
    // A ViewStub can be inflated only once, so the inflated view is cached and later calls only
    // toggle it. INVISIBLE keeps its layout space.
    if (loadingView == null) {
      loadingView = loadBar.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onRefresh() {
    // Posts message 0 with a 500 ms delay, and finishRefresh then reloads the first page from the
    // query.
    MessageManager.getInstance().pullNow();
    if (handler != null) {
      android.os.Message message = handler.obtainMessage();
      message.what = 0;
      handler.sendMessageDelayed(message, 500);
    }
  }

  // 完成下拉刷新
  private void finishRefresh() {
    // Guards against lay_fresh being null once the view bindings are cleared.
    if (lay_fresh != null) {
      lay_fresh.setRefreshing(false);
    }
    loadLatestMessages();
  }
}
