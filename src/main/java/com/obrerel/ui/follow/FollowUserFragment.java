/*
 * Shows a paged list of the users who follow, or are followed by, a target user, fetched 12 at a
 * time from the main API into a single-column RecyclerView. initView reads the arguments, builds
 * the adapter and the empty-state text, then starts the first load either at once (page position
 * 0) or later from onPageShow. Load-more requests send the page index taken from pageCache plus
 * the cursor returned by the previous response. Both fetch paths handle responses the same way:
 * page 0 replaces the list, later pages append, pageCache records each page, and the loading,
 * error and empty views are toggled. An event-bus message or a tap on the error view restarts from
 * page 0 with an empty cursor.
 */
package com.obrerel.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.People;
import com.obrerel.model.net.FollowListBean;
import com.obrerel.model.net.FollowingListBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.profile.adapter.PeopleItemCardAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;

import io.reactivex.disposables.Disposable;

import app.rx.android.MainThreadScheduler;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.Schedulers;

public class FollowUserFragment extends BaseAdFragment implements View.OnClickListener {

  private RecyclerView recyclerView;
  private TextView emptyView;
  private ViewStub loadingStub;
  private ViewStub errorStub;
  private View loadingView;
  private View errorView;
  /**
   * Inflated once and then reused on later onCreateView calls, so initView and its first load run
   * only on the first creation.
   */
  private View rootView;

  BaseQuickAdapter adapter;
  /**
   * Tracks the loaded pages with a size of 12, the same count sent to the API. Its page count
   * gives the next page index, and its total count decides between the full error view and a
   * failed load-more footer.
   */
  private PageWindow<People> pageCache = new PageWindow<>(12);
  /**
   * Overwritten from the "followType" argument in initView; loadData treats any value other than
   * exactly "followers" as the following list.
   */
  private String followType = "followers";
  private Activity activity;

  /**
   * Id returned with the latest page and sent with the next load-more request; reloads from page 0
   * pass an empty string instead.
   */
  private String cursor;
  /**
   * Falls back to the current user's uid when the "afid" argument is absent.
   */
  private String targetUid = "";

  /**
   * When given a non-empty string, finishes the host activity with result code 50 and that uid
   * under "transferUid"; a null string counts as empty and is ignored.
   */
  ActionCallback selectCallback;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the host is not an Activity. The reference is used by
    // the adapter, the callback and the alive checks in every response handler.
    activity = (Activity) context;
  }

  @Override
  public void onClick(View v) {
    // Tapping the error layout shows the spinner, hides the error view and reloads from page 0
    // with an empty cursor.
    if (v.getId() == R.id.error_layout) {
      showLoading(true);
      showError(false);
      loadData(0, "");
    }
  }

  private void initLoadMore() {
    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    // The load-more footer does not fire while the loaded rows do not yet fill the screen.
    adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    adapter.getLoadMoreModule().setOnLoadMoreListener(
        () -> {
          // Once the page window reports the end, the footer switches to its end state and no
          // request is sent.
          if (pageCache.isReachedEnd()) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
          } else {
            // The next page index is the number of pages held so far. For example, if the window
            // reports 2, page 2 is requested with the stored cursor.
            int pageIndex = pageCache.getPageCount();
            loadData(pageIndex, cursor);
          }
        });
  }

  private void initView(View view) {
    Bundle bundle = getArguments();
    // Without arguments, setup stops here: no adapter, no empty text, no first load.
    if (null == bundle) {
      return;
    }
    followType = bundle.getString("followType");

    targetUid = bundle.getString("afid");
    if (targetUid == null) {
      targetUid = UserManager.getInstance().getCurrentUid();
    }

    selectCallback = new ActionCallback() {
      @Override
      public void onAction(Object data) {
        // The cast throws if the callback is given anything other than a String.
        if (!TextUtils.isEmpty((String) data)) {
          String uid = (String) data;
          Intent intent = new Intent();
          intent.putExtra("transferUid", uid);
          activity.setResult(50, intent);
          activity.finish();
        }
      }
    };

    emptyView = (TextView) view.findViewById(R.id.no_content);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_layout);
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false));
    // The adapter starts with a null list and is filled by the first response.
    adapter = new PeopleItemCardAdapter(activity, null, followType);

    recyclerView.setAdapter(adapter);
    // Empty text depends on the list type and on whether the target is the signed-in user. For
    // example, following plus the user's own uid gives no_following_me, and followers plus another
    // uid gives no_followers_other.
    if ("following".equals(followType)) {
      if (!TextUtils.isEmpty(targetUid)
          && UserManager.getInstance() != null
          && targetUid.equals(UserManager.getInstance().getCurrentUid())) {
        emptyView.setText(R.string.no_following_me);
      } else {
        emptyView.setText(R.string.no_following_other);
      }
    } else {
      if (!TextUtils.isEmpty(targetUid)
          && targetUid.equals(UserManager.getInstance().getCurrentUid())) {
        emptyView.setText(R.string.no_followers_me);
      } else {
        emptyView.setText(R.string.no_followers_other);
      }
    }

    loadingStub = (ViewStub) view.findViewById(R.id.loading_progressbar_stub);
    errorStub = (ViewStub) view.findViewById(R.id.network_error_layout_stub);
    // The list stays invisible and the spinner shows until the first response arrives.
    showLoading(true);
    recyclerView.setVisibility(View.INVISIBLE);
    // Only the page at position 0 loads here. Other pages wait for onPageShow, where needLoad
    // makes the initial load run once.
    if (getPosition() == 0) {
      onPageShow();
    }
    initLoadMore();
    observeRefresh();
  }

  private void loadData(int currentPage, String cursor) {
    if (followType.equals("followers")) {
      loadFollowers(currentPage, cursor);
    } else {
      loadFollowing(currentPage, cursor);
    }
  }

  private void loadFollowing(int currentPage, String cursor) {
    // Arguments are the cursor, the page index, a page size of 12 and the target uid. The response
    // is delivered on the main thread.
    ApiClient.getMainApi()
        .getFollowingList(cursor, currentPage, 12, targetUid)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<FollowingListBean>() {

              @Override
              protected void onFailure(ResultException e) {
                // Responses that arrive after the fragment is detached or the activity is
                // finishing are dropped without touching views.
                if (activity == null || activity.isFinishing() || !isAdded()) {
                  return;
                }
                showLoading(false);
                ToastUtils.postToastText(e.getDesc());
                // With nothing loaded yet, the list is hidden and the full error view is shown.
                // Otherwise the loaded rows stay and the footer shows a failed state the user can
                // retry.
                if (pageCache.getTotalCount() <= 0) {
                  recyclerView.setVisibility(View.GONE);
                  showError(true);
                } else {
                  recyclerView.getAdapter().notifyDataSetChanged();
                  adapter.getLoadMoreModule().loadMoreFail();
                }
              }

              @Override
              protected void onData(FollowingListBean followingListBean) {
                if (activity == null || activity.isFinishing() || !isAdded()) {
                  return;
                }
                FollowingListBean.FollowingInfo folllowerBody = followingListBean.getData();
                if (folllowerBody != null) {
                  // The cursor is stored before the adapter and the page window are updated.
                  FollowUserFragment.this.cursor = folllowerBody.getId();
                  // Page 0 replaces the whole list, which also covers refreshes. Later pages
                  // append and reset the footer to idle.
                  if (currentPage == 0) {
                    adapter.setList(folllowerBody.getFollowing());
                  } else {
                    adapter.addData(folllowerBody.getFollowing());
                    adapter.getLoadMoreModule().loadMoreComplete();
                  }
                  // The page is recorded after the adapter update, so an end state set just after
                  // overrides the completed footer.
                  pageCache.loadPage(currentPage, folllowerBody.getFollowing());
                  if (pageCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                  }
                  if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                  }
                  // The empty text shows only when the page window holds no items at all.
                  if (pageCache.getTotalCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                  } else {
                    emptyView.setVisibility(View.GONE);
                  }
                }
                // These run even when the body is null, in which case the list keeps its previous
                // visibility.
                showLoading(false);
                showError(false);
              }

              @Override
              public void onSubscribe(Disposable disposable) {
                // The subscription is added to the inherited disposables container when that
                // container exists.
                if (disposables != null) {
                  disposables.add(disposable);
                }
              }
            });
  }

  private void loadFollowers(int currentPage, String cursor) {
    ApiClient.getMainApi()
        .getFollowerList(cursor, currentPage, 12, targetUid)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<FollowListBean>() {

              @Override
              protected void onFailure(ResultException e) {
                if (activity == null || activity.isFinishing() || !isAdded()) {
                  return;
                }
                showLoading(false);
                ToastUtils.postToastText(e.getDesc());
                if (pageCache.getTotalCount() <= 0) {
                  recyclerView.setVisibility(View.GONE);
                  showError(true);
                } else {
                  recyclerView.getAdapter().notifyDataSetChanged();
                  adapter.getLoadMoreModule().loadMoreFail();
                }
              }

              @Override
              protected void onData(FollowListBean followListBean) {
                if (activity == null || activity.isFinishing() || !isAdded()) {
                  return;
                }
                FollowListBean.FollowerInfo folllowerBody = followListBean.getData();
                if (folllowerBody != null) {
                  // In this path, the page is recorded in pageCache before the cursor and the
                  // adapter change. The end check below then uses the updated window.
                  pageCache.loadPage(currentPage, folllowerBody.getFollowers());
                  FollowUserFragment.this.cursor = folllowerBody.getId();
                  if (currentPage == 0) {
                    adapter.setList(folllowerBody.getFollowers());
                  } else {
                    adapter.addData(folllowerBody.getFollowers());
                    adapter.getLoadMoreModule().loadMoreComplete();
                  }
                  if (pageCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                  }
                  if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                  }
                  if (pageCache.getTotalCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                  } else {
                    emptyView.setVisibility(View.GONE);
                  }
                }
                showLoading(false);
                showError(false);
              }

              @Override
              public void onSubscribe(Disposable disposable) {
                if (disposables != null) {
                  disposables.add(disposable);
                }
              }
            });
  }

  private void observeRefresh() {
    // Bound to this fragment's lifecycle, so messages arrive only while it is active. The string
    // payload is ignored, and any post reloads page 0.
    LiveEventBus.get("refresh_followers_or_following", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String dataBean) {
                loadData(0, "");
              }
            });
  }

  private void showLoading(boolean show) {
    // A ViewStub can be inflated only once, so the inflated view is cached and then only its
    // visibility changes.
    if (loadingView == null) {
      loadingView = loadingStub.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  private void showError(boolean show) {
    if (errorView == null) {
      errorView = errorStub.inflate();
    }
    if (show) {
      errorView.setVisibility(View.VISIBLE);
      // The listener is set again on each show. A tap hides the error, shows the spinner and
      // reloads page 0.
      errorView.setOnClickListener(
          view -> {
            errorView.setVisibility(View.INVISIBLE);
            showLoading(true);
            loadData(0, "");
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The first call inflates and sets everything up. Later calls return the same view after
    // detaching it from its old parent, since a view can have only one parent.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.activity_follow_more, container, false);
      initView(rootView);
    } else {
      ViewGroup viewGroup = (ViewGroup) rootView.getParent();
      if (viewGroup != null) {
        viewGroup.removeView(rootView);
      }
    }
    return rootView;
  }

  /**
   * One-shot flag that lets onPageShow trigger the initial load once.
   */
  boolean needLoad = true;
  Handler handler = new Handler();

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops any pending callbacks and messages posted to this handler.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onPageShow() {
    // Clearing the flag before loading keeps repeated page shows from refetching.
    if (needLoad) {
      needLoad = false;
      loadData(0, "");
    }
  }
}
