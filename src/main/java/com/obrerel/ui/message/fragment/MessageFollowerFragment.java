/*
 * Shows the logged-in user's follower messages in a paged list with pull-to-refresh, an empty or
 * logged-out state, and a load-more footer. onCreateView inflates and binds the layout once.
 * initViews then wires the refresh control, scroll listener, adapter and footer, and calls
 * onPageShow, which loads the first page only once and only for a logged-in user. Queries run on
 * an io scheduler and their results are applied on the main thread. loadFirstPage replaces the
 * list, while loadMore, triggered by the scroll listener at the bottom, appends pages keyed by the
 * last message's timestamp. Pull-to-refresh calls pullNow and reloads the first page half a second
 * later through a weakly held handler.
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

import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageFollowersAdapter;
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
public class MessageFollowerFragment extends BaseAdFragment
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  private SourceEvtData sourceEvtData;
  private MessageFollowersAdapter adapter;
  /**
   * Backing list given to the adapter: loadMessagesPage appends to it, while loadFirstPage swaps
   * in the query's list and passes that to the adapter.
   */
  private List<Message> messages = new ArrayList<>();
  private List<Message> cachedMessages = new ArrayList<>();
  private RecyclerView.OnScrollListener scrollListener;

  private BaseActivity activity;
  private FragmentHandler handler;

  /**
   * noMoreData is set when an appended page comes back empty, which stops the scroll listener from
   * loading more; loadingMore keeps a second page request from starting while one is running.
   */
  private boolean noMoreData = false;
  private boolean loadingMore = false;
  /**
   * Set on the first logged-in onPageShow so later page shows do not reload the list.
   */
  private boolean dataRequested;

  /**
   * Paging cursor: the timestamp of the last loaded message, sent as a string to the follower
   * query.
   */
  private long lastMessageTime;
  /**
   * Time in milliseconds of the last accepted load-more attempt, used for the one-second throttle.
   */
  private long lastLoadTime;
  /**
   * True when the most recent onScrolled delta moved the list downward (dy > 0).
   */
  private boolean scrolledDown;

  private LayoutInflater inflater;
  private View loadingView,footerView;
  private View rootView;

  /**
   * Re-arms paging and adds the footer only once; it stays hidden until the scroll listener shows
   * it. It needs adapter and inflater, so initViews calls it after initRecyclerView.
   */
  private void addFooter() {
    noMoreData = false;
    if (footerView != null) {
      return;
    }
    footerView = inflater.from(getActivity()).inflate(R.layout.footview_loading, null);
    adapter.addFooterView(footerView);
    footerView.setVisibility(View.GONE);
  }

  /**
   * Picks one of three states in order: logged out shows the login prompt and disables
   * pull-to-refresh, a non-empty list hides every placeholder, and an empty list shows the
   * no-followers text without the login prompt.
   */
  private void updateEmptyState(){
    if (!UserManager.getInstance().isLoggedIn()){
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      emptyIV.setImageResource(R.drawable.icon_no_followers);
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
    }else if (messages.size() > 0) {
      emptyTx.setText("");
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
    }else {
      emptyIV.setImageResource(R.drawable.icon_no_followers);
      emptyTx.setText(R.string.msg_no_follows);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Depends on onAttach having stored the activity; the activity's source data is forwarded to the
   * adapter only when present.
   */
  private void initRecyclerView() {
    sourceEvtData = activity.getSourceData();
    mRecyclerView.setLayoutManager(
        new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    adapter = new MessageFollowersAdapter(activity, messages);
    if(sourceEvtData != null){
      adapter.setSourceEvtData(sourceEvtData);
    }
    mRecyclerView.setAdapter(adapter);
  }

  private void initViews() {
    handler = new FragmentHandler(this);

    lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
    lay_fresh.setProgressBackgroundColor(R.color.white);
    lay_fresh.setOnRefreshListener(this);

    showLoading(true);
    addScrollListener();

    // The adapter must exist before onPageShow, because the first-page result is handed to it.
    initRecyclerView();
    addFooter();
    onPageShow();
  }

  /**
   * Queries the page after lastMessageTime on an io thread and marks follower messages read. On
   * the main thread it appends the result, or sets noMoreData if the result is null or empty. The
   * success and error paths both stop the spinners, refresh the empty state, hide the footer and
   * clear loadingMore so paging can resume.
   */
  private void loadMessagesPage() {

    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                  @Override
                  public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                    List<Message> msgs = MessageManager.getInstance().queryFollowersMessages(UserManager
                                            .getInstance().getCurrentUid(),
                                        lastMessageTime + "");
                    MessageManager.getInstance()
                        .markAsRead(UserManager.getInstance().getCurrentUid(), "Messages-Followers");
                    emitter.onNext(msgs);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> msgs) throws Exception {
                    // Skips all view work if the fragment was detached, or its activity is
                    // finishing or destroyed, before the query returned.
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                      return;
                    }

                    if (msgs != null && msgs.size() > 0) {
                      noMoreData = false;
                      messages.addAll(msgs);
                        adapter.setList(messages);
                    } else {
                      noMoreData = true;
                    }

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

  private void loadMore() {
    // The cursor is taken from the last message, so a last timestamp of 1700 makes the query
    // receive "1700". An empty list has no cursor, so only the footer is hidden.
    if (messages.size() > 0) {
      lastMessageTime = messages.get(messages.size() - 1).getTimestamp();
      if (loadingMore) {
        return;
      }

      loadingMore = true;
      loadMessagesPage();
    } else {
      footerView.setVisibility(View.GONE);
    }
  }

  public static MessageFollowerFragment newInstance() {
    return new MessageFollowerFragment();
  }

  /**
   * Reached through the handler after a pull; it reloads page one, which discards any appended
   * pages.
   */
  private void reloadMessages() {
    if (lay_fresh != null) {
      lay_fresh.setRefreshing(false);
    }
    loadFirstPage();
  }

  /**
   * Pauses image requests while the list is settling and resumes them when it is dragging or idle.
   * Load-more fires only when all of these hold: the list is idle after a downward scroll, it
   * cannot scroll further down, the last item is fully visible, no load is running, more data may
   * exist, and over a second has passed since the last attempt.
   */
  private void addScrollListener() {
    scrollListener =
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager layoutManager =
                ((LinearLayoutManager) recyclerView.getLayoutManager());
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
              return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                || newState == RecyclerView.SCROLL_STATE_IDLE) {
              ImageLoader.resumeImageRequests();
              if (!scrolledDown) return;

              if (footerView != null) {
                if (!noMoreData) {
                  footerView.setVisibility(View.VISIBLE);
                } else {
                  footerView.setVisibility(View.INVISIBLE);
                }
              }

              if (!loadingMore) {
                boolean switched = newState == RecyclerView.SCROLL_STATE_IDLE;
                if (switched) {
                  if (!recyclerView.canScrollVertically(1)) {
                    long time = System.currentTimeMillis();
                    // throttle load-more requests to one per second
                    if (time - lastLoadTime > 1 * 1000L && footerView != null && !noMoreData) {
                      // Recorded even when the position check below fails, so each accepted
                      // attempt opens a new window: an attempt at 10,000 ms blocks one at 10,600
                      // ms but not one at 11,200 ms.
                      lastLoadTime = time;

                      if ((layoutManager.findLastCompletelyVisibleItemPosition())
                          == layoutManager.getItemCount() - 1 && scrolledDown) {
                        loadMore();
                      } else {
                        footerView.setVisibility(View.GONE);
                      }
                    } else {
                      footerView.setVisibility(View.GONE);
                    }
                  }
                }
              }
            } else {
              ImageLoader.pauseImageRequests();
            }
          }

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the latest delta counts, so a final upward or zero move leaves scrolledDown
            // false and blocks load-more when the list comes to rest.
            scrolledDown = (dy > 0);
          }
        };
    mRecyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * A ViewStub can be inflated only once, so the inflated view is kept and later calls just toggle
   * its visibility.
   */
  private void showLoading(boolean show) {
    if (loadingView == null) {
      loadingView = loadBar.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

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

  /**
   * Queries with Long.MAX_VALUE as the cursor, marks follower messages read, and replaces both the
   * list and the adapter's data with the result. It resets both paging flags but, unlike appended
   * pages, leaves the footer as it is.
   */
  public void loadFirstPage() {

    Disposable disposable =
        Observable.create(
              new ObservableOnSubscribe<List<Message>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                  List<Message> msgs = MessageManager.getInstance().queryFollowersMessages(UserManager
                      .getInstance().getCurrentUid(), Long.MAX_VALUE + "");
                  MessageManager.getInstance()
                          .markAsRead(UserManager.getInstance().getCurrentUid(), "Messages-Followers");
                  emitter.onNext(msgs);
                  emitter.onComplete();
                }
              })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<Message>>() {
                  @Override
                  public void accept(List<Message> msgs) throws Exception {
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                      return;
                    }

                    noMoreData = false;
                    loadingMore = false;

                    messages = msgs;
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
   * The list is reloaded by a message with what 0 that reaches FragmentHandler 500 ms after
   * pullNow; onDestroyView drops that message if the view goes first.
   */
  @Override
  public void onRefresh() {
    MessageManager.getInstance().pullNow();
    // reload the list shortly after triggering the pull
    if (handler != null) {
      android.os.Message msg = handler.obtainMessage();
      msg.what = 0;
      handler.sendMessageDelayed(msg, 500L);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a BaseActivity; any other host fails this cast.
    activity = (BaseActivity) context;
  }

  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.no_login_layout){
      LoginDialogHelper.showLoginDialogForSource(getActivity(), 3);
    }
  }

  /**
   * Holds the fragment weakly so a pending delayed reload does not keep it alive. A message that
   * arrives after the fragment is gone is ignored, and only what 0 triggers a reload.
   */
  private static class FragmentHandler extends Handler {

    private WeakReference<MessageFollowerFragment> fragmentRef;

    public FragmentHandler(MessageFollowerFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      MessageFollowerFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      if (msg.what == 0) {
        fragment.reloadMessages();
      }
    }
  }


  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The root view is kept across view recreation, so binding and initViews run only once per
    // fragment instance.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_msg_followers_layout, container, false);
      ButterKnife.bind(this, rootView);
      this.inflater = inflater;
      emptyLayout.setVisibility(View.GONE);
      noLoginLayout.setVisibility(View.GONE);
      initViews();
    }else {
      // A view can have only one parent, so the kept root is detached from its old container
      // before it is returned again.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      // Re-adds the listener that onDestroyView removed.
      if (mRecyclerView != null && scrollListener != null) {
        mRecyclerView.addOnScrollListener(scrollListener);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Drops any pending delayed reload so it cannot run after the view is torn down.
    if (handler != null) {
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

  /**
   * Logged-out users get the login prompt with refresh disabled, and nothing is queried. A later
   * call after login re-enables refresh and loads the first page if it has not been requested yet.
   */
  @Override
  public void onPageShow() {
    if (!UserManager.getInstance().isLoggedIn()){
      showLoading(false);
      emptyIV.setImageResource(R.drawable.icon_no_followers);
      emptyTx.setText(R.string.message_no_login);
      emptyLayout.setVisibility(View.VISIBLE);
      noLoginLayout.setVisibility(View.VISIBLE);
      lay_fresh.setEnabled(false);
      noLoginLayout.setOnClickListener(this);
      return;
    }

    lay_fresh.setEnabled(true);
    if(!dataRequested){
      dataRequested = true;
      loadFirstPage();
    }
  }
}
