/*
 * Shows the current user's "likes" messages in a paged, pull-to-refresh list. The view is inflated
 * once and cached, and its first creation wires the refresh layout, scroll listener, adapter and
 * footer, then starts the first load. Both loads query MessageManager on the io scheduler, mark
 * the "Messages-Likes" category read, and handle the result on the main thread. loadMessages
 * replaces the list using Long.MAX_VALUE as the cursor, while loadMoreMessages appends the page
 * after the last item's timestamp. The flags loadingMore and noMoreData, shared by the scroll
 * listener and both loads, decide whether a bottom scroll may fetch another page.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageLikesAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MessageLikesFragment extends BaseAdFragment
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
  /**
   * Holds the fragment through a WeakReference so a delayed refresh message does not keep a
   * destroyed fragment reachable; a message with what 0 runs finishRefresh.
   */
  private static class RefreshHandler extends Handler {
    private WeakReference<MessageLikesFragment> fragmentRef;

    public RefreshHandler(MessageLikesFragment fragment) {
      fragmentRef = new WeakReference<MessageLikesFragment>(fragment);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      MessageLikesFragment fragment = fragmentRef.get();
      // The fragment was already collected, so the message is dropped.
      if (fragment == null) return;
      if (msg.what == 0) {
        fragment.finishRefresh();
      }
    }
  }

  /**
   * Assigned in onAttach by casting the context, so the host must be a BaseActivity or attach
   * throws ClassCastException.
   */
  private BaseActivity activity;
  /**
   * Direction of the most recent onScrolled; only a downward scroll shows the footer or triggers
   * paging.
   */
  private boolean scrolledDown;
  /**
   * True while a next-page query is in flight; both callbacks of either load reset it, so a stuck
   * true value would block all further paging.
   */
  private boolean loadingMore = false;
  /**
   * Makes loadData start the initial query at most once per fragment instance.
   */
  private boolean dataRequested;

  @BindView(R.id.recycler)
  RecyclerView mRecyclerView;

  @BindView(R.id.empty_layout)
  RelativeLayout emptyLayout;

  @BindView(R.id.empty_icon)
  ImageView emptyIV;

  @BindView(R.id.empty_tx)
  TextView emptyTx;

  @BindView(R.id.lay_refresh)
  SwipeRefreshLayout lay_fresh;

  @BindView(R.id.no_login_layout)
  TextView noLoginLayout;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  private View loadingView;
  private MessageLikesAdapter adapter;
  /**
   * The same list instance is handed to the adapter; loadMessages swaps in the query result, and
   * loadMoreMessages appends to whatever list is current.
   */
  private List<Message> messages = new ArrayList<Message>();
  private List<Message> pendingMessages = new ArrayList<Message>();
  /**
   * Paging cursor taken from the last message's timestamp; it is read on the io thread by
   * loadMoreMessages.
   */
  private long lastTimestamp;
  private View footerView;
  /**
   * Set when an appended page comes back empty and cleared by a non-empty page or a full reload;
   * while set, the footer is not shown and no paging starts.
   */
  private boolean noMoreData = false;
  private View rootView; // 缓存Fragment view
  private RecyclerView.OnScrollListener scrollListener;
  private RefreshHandler refreshHandler;
  private LayoutInflater layoutInflater;
  private SourceEvtData sourceEvtData;
  /**
   * Time of the last paging attempt, used to ignore bottom hits within 1000 ms of each other.
   */
  private long lastLoadTime;

  /**
   * Resets noMoreData on every call but adds the footer only once; it starts GONE and the scroll
   * listener shows it.
   */
  private void initFooter() {
    noMoreData = false;
    if (footerView != null) return;
    footerView =
        LayoutInflater.from(getActivity())
            .inflate(R.layout.footview_loading, null);
    adapter.addFooterView(footerView);
    footerView.setVisibility(View.GONE);
  }

  /**
   * Picks one of three states: logged out (prompt shown, swipe refresh disabled), messages present
   * (empty views hidden), or logged in with no messages.
   */
  private void updateEmptyState() {
    if (!UserManager.getInstance().isLoggedIn()) {
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      emptyIV.setImageResource(R.drawable.icon_no_likes);
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
    } else if (messages.size() > 0) {
      emptyTx.setText("");
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
    }else {
      emptyIV.setImageResource(R.drawable.icon_no_likes);
      emptyTx.setText(R.string.msg_no_likes);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Needs activity from onAttach; the adapter receives the fragment's messages list itself, and
   * source data is forwarded only when the host provides it.
   */
  private void initRecyclerView() {
    sourceEvtData = activity.getSourceData();
    RecyclerView.LayoutManager layoutManager =
        new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    mRecyclerView.setLayoutManager(layoutManager);
    adapter = new MessageLikesAdapter(activity, messages);
    if (sourceEvtData != null){
      adapter.setSourceEvtData(sourceEvtData);
    }
    mRecyclerView.setAdapter(adapter);

  }

  public static MessageLikesFragment newInstance() {
    return new MessageLikesFragment();
  }

  /**
   * Order matters: initFooter calls adapter.addFooterView, so initRecyclerView must run first, and
   * loadData comes last because it touches the bound views and ends in a query whose result goes
   * to the adapter.
   */
  private void initView() {
    refreshHandler = new RefreshHandler(this);
    lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
    lay_fresh.setProgressBackgroundColor(R.color.white);
    lay_fresh.setOnRefreshListener(this);
    showLoading(true);
    initScrollListener();
    initRecyclerView();
    initFooter();
    loadData();
  }

  /**
   * Runs from the handler 500 ms after a pull; it stops the spinner and then reloads the first
   * page.
   */
  private void finishRefresh() {
    if (lay_fresh != null) {
      lay_fresh.setRefreshing(false);
    }
    loadMessages();
  }

  private void initScrollListener() {
    scrollListener =
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy means the content moved up, i.e. the user is scrolling toward the
            // bottom.
            scrolledDown = dy > 0;
          }

          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
            // Scroll events are ignored once the host activity is gone or going away.
            if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) {
              return;
            }

            // Image requests pause during a fling (SETTLING) and resume on IDLE or DRAGGING; a
            // fling returns early and never triggers paging.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              ImageLoader.resumeImageRequests();
            } else {
              ImageLoader.pauseImageRequests();
              return;
            }

            if (!scrolledDown) {
              return;
            }

            // While scrolling down, the footer is VISIBLE if more data may exist, otherwise
            // INVISIBLE so its space is kept.
            if (footerView != null) {
              if (!noMoreData) {
                footerView.setVisibility(View.VISIBLE);
              } else {
                footerView.setVisibility(View.INVISIBLE);
              }
            }

            if (loadingMore) return;
            // canScrollVertically(1) is false only when the list cannot move further down, i.e.
            // the bottom is reached.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                && !recyclerView.canScrollVertically(1)) {
              long now = System.currentTimeMillis();
              // Throttle example: a previous attempt at 10,000 ms and now at 10,800 ms gives 800 ≤
              // 1000, so the footer is hidden and nothing loads; at 11,200 ms the gap is 1200 and
              // paging continues.
              if (now - lastLoadTime <= 1000 || footerView == null || noMoreData) {
                footerView.setVisibility(View.GONE);
                return;
              }
              lastLoadTime = now;

              // Paging starts only when the final adapter item is fully on screen.
              if (layoutManager.findLastCompletelyVisibleItemPosition()
                      == layoutManager.getItemCount() - 1
                  && scrolledDown) {
                loadNextPage();
              } else {
                footerView.setVisibility(View.GONE);
              }
            }
          }
        };
    mRecyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * Updates the cursor from the current last item before the loadingMore check; with an empty list
   * there is nothing to page after, so only the footer is hidden.
   */
  private void loadNextPage() {
    if (this.messages.size() > 0) {
      lastTimestamp = messages.get(messages.size() - 1).getTimestamp();
      if (loadingMore) {
        return;
      }
      loadingMore = true;

      loadMoreMessages();
    } else {
      footerView.setVisibility(View.GONE);
    }
  }

  /**
   * Appends one page: the query and the read-marking run on the io scheduler, and the result is
   * merged on the main thread; the subscription goes into disposables.
   */
  private void loadMoreMessages() {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                  @Override
                  public void subscribe(
                      ObservableEmitter<List<Message>> emitter) throws Exception {
                    List<Message> result =
                        MessageManager.getInstance()
                            .queryLikesMessages(
                                UserManager.getInstance().getCurrentUid(), "" + lastTimestamp);
                    MessageManager.getInstance()
                        .markAsRead(
                            UserManager.getInstance().getCurrentUid(),
                            "Messages-Likes");
                    emitter.onNext(result);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> result) throws Exception {
                    // The result is dropped if the fragment is detached or its activity is ending,
                    // because the views may no longer be usable.
                    if (!isAdded()
                        || getActivity() == null
                        || getActivity().isFinishing()
                        || getActivity().isDestroyed()) {
                      return;
                    }
                    // A null or empty page sets noMoreData, which stops the scroll listener from
                    // paging again.
                    if (result != null && result.size() > 0) {
                      noMoreData = false;
                      messages.addAll(result);
                      adapter.setList(messages);
                    } else {
                      noMoreData = true;
                    }
                    // Success and error end with the same cleanup, and clearing loadingMore lets
                    // the next bottom scroll page again.
                    lay_fresh.setRefreshing(false);
                    showLoading(false);
                    updateEmptyState();
                    footerView.setVisibility(View.GONE);
                    loadingMore = false;
                  }
                },
                new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    lay_fresh.setRefreshing(false);
                    showLoading(false);
                    updateEmptyState();
                    footerView.setVisibility(View.GONE);
                    loadingMore = false;
                  }
                });
    disposables.add(disposable);
  }

  /**
   * A ViewStub can be inflated only once, so the inflated view is cached in loadingView and later
   * calls just toggle VISIBLE or INVISIBLE.
   */
  private void showLoading(boolean show) {
    if (loadingView == null) {
      loadingView = loadBar.inflate();
    }

    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Full reload: Long.MAX_VALUE as the cursor asks for the newest page, and both paging flags are
   * reset whether the query succeeds or fails.
   */
  public void loadMessages() {
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                  @Override
                  public void subscribe(
                      ObservableEmitter<List<Message>> emitter) throws Exception {
                    List<Message> result =
                        MessageManager.getInstance()
                            .queryLikesMessages(
                                UserManager.getInstance().getCurrentUid(), Long.MAX_VALUE + "");
                    MessageManager.getInstance()
                        .markAsRead(
                            UserManager.getInstance().getCurrentUid(),
                            "Messages-Likes");
                    emitter.onNext(result);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> result) throws Exception {
                    if (!isAdded()
                        || getActivity() == null
                        || getActivity().isFinishing()
                        || getActivity().isDestroyed()) {
                      return;
                    }
                    noMoreData = false;
                    loadingMore = false;
                    // From here messages refers to the result list, so later appends from
                    // loadMoreMessages go into that list.
                    messages = result;
                    adapter.setList(messages);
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
                    loadingMore = false;
                    showLoading(false);
                    updateEmptyState();
                  }
                });

    if (disposables != null) {
      disposables.add(disposable);
    }
  }

  /**
   * Asks MessageManager to pull new data, then posts what 0 with a 500 ms delay; the list reload
   * happens in finishRefresh, not here.
   */
  @Override
  public void onRefresh() {
    MessageManager.getInstance().pullNow();
    if (refreshHandler != null) {
      android.os.Message msg = refreshHandler.obtainMessage();
      msg.what = 0;
      refreshHandler.sendMessageDelayed(msg, 500);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (BaseActivity) context;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Tapping the logged-out prompt opens the login dialog.
      case R.id.no_login_layout:
        LoginDialogHelper.showLoginDialogForSource(getActivity(), 3);
        break;

      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The cached rootView is reused across view recreation, so binding and initView run only on
    // the first call.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_msg_likes_layout, container, false);
      ButterKnife.bind(this, rootView);
      layoutInflater = inflater;
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
      initView();
    } else {
      // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      // Re-adds the listener that onDestroyView removed, so a reused view keeps its scroll and
      // paging behaviour.
      if (mRecyclerView != null && scrollListener != null) {
        mRecyclerView.addOnScrollListener(scrollListener);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Drops pending refresh messages so finishRefresh cannot run after the view is torn down.
    if (refreshHandler != null) refreshHandler.removeCallbacksAndMessages(null);
    if (mRecyclerView != null && scrollListener != null) {
      mRecyclerView.removeOnScrollListener(scrollListener);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Logged out, it shows the login prompt and skips any query; logged in, it loads only on the
   * first call because of dataRequested.
   */
  public void loadData() {
    if (!UserManager.getInstance().isLoggedIn()) {
      showLoading(false);
      emptyIV.setImageResource(R.drawable.icon_no_likes);
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
      return;
    }
    if (!dataRequested) {
      dataRequested = true;
      loadMessages();
    }
  }
}
