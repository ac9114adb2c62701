/*
 * Lists a group's people page by page in a vertical RecyclerView. Page 0 is requested when the
 * view is created, and further pages are requested when the adapter's load-more module reaches its
 * footer. Each request goes through loadPeople, which runs the call off the main thread and
 * applies the result on it. The result keeps the adapter, the shared pageState window and the
 * loading, empty and error views in step. pageState decides both which page to ask for next and
 * when to stop, so it must be set before the first response or load-more request arrives.
 */
package com.obrerel.ui.artist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.People;
import com.obrerel.model.net.GetColBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.profile.adapter.PeopleOtherAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.core.TrackedFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

/**
 * Shows a group's people in pages of 12, requested with type "N". The group id comes from the
 * "grpID" argument. pageState and sourceEvtData are set by newInstance, not read from arguments;
 * after a restore, pageState starts anew.
 */
public class MorePeopleOtherFragment extends TrackedFragment implements View.OnClickListener {

  @BindView(R.id.search_recycler)
  RecyclerView mRecyclerView;

  @BindView(R.id.error_layout)
  RelativeLayout errorLayout;

  /**
   * Main-thread handler whose pending callbacks and messages are all cleared in onDestroy.
   */
  Handler handler = new Handler();
  private PeopleOtherAdapter adapter;
  private TextView noResultView;

  /** Group id read from the "grpID" argument. */
  private String groupId;

  private PageWindow<People> pageState;
  private SourceEvtData sourceEvtData;

  /**
   * Builds the adapter with no initial items and wires paging through pageState. The page number
   * asked for next is whatever pageState.getPageCount() returns, so the window's own count drives
   * the sequence of requests.
   */
  private void initAdapter() {
    adapter = new PeopleOtherAdapter(getActivity(), null);
    adapter.observeFollowLiveEvent(this);
    adapter.setSourceEvtData(sourceEvtData);
    mRecyclerView.setLayoutManager(
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    mRecyclerView.setAdapter(adapter);

    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    adapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                // Once the window reports the end, the footer is closed instead of sending another
                // request.
                if (pageState.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  int page = pageState.getPageCount();
                  loadPeople(page);
                }
              }
            });
  }

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  private View loadingView;

  /**
   * Requests one page of 12 people of type "N" for groupId. subscribeOn and observeOn run the call
   * on the IO scheduler and deliver both callbacks on the main thread, where views may be touched.
   */
  private void loadPeople(int page) {
    ApiClient.getMainApi()
        .getGroupPeoples(groupId, "N", page, 12, null, null)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<GetColBean>() {
              @Override
              protected void onFailure(ResultException e) {
                // A response can arrive after the fragment is detached, when its views are stale,
                // so it is dropped.
                if (!isAdded()) {
                  return;
                }
                // A failure with code 2 is silent; every other code shows its description as a
                // toast.
                if (2 != e.getCode()) {
                  ToastUtils.postToastText(e.getDesc());
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.setVisibility(View.VISIBLE);
                showLoading(false);
                // If nothing has been loaded yet, the list is hidden and the tappable error layout
                // shown in its place. Once people are listed, only the footer reports the failure
                // so the user can retry that page.
                if (pageState.getTotalCount() <= 0) {
                  noResultView.setVisibility(View.GONE);
                  errorLayout.setVisibility(View.VISIBLE);
                  mRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                  adapter.getLoadMoreModule().loadMoreFail();
                }
              }

              @Override
              protected void onData(GetColBean bean) {
                if (!isAdded()) {
                  return;
                }
                showLoading(false);

                errorLayout.setVisibility(View.GONE);
                adapter.getLoadMoreModule().loadMoreComplete();
                // Page 0 replaces the list, which covers both the first load and a retry from the
                // error layout. Later pages are appended, and a null page is skipped rather than
                // added.
                if (page == 0) {
                  adapter.setList(bean.getPeoples());
                } else {
                  if (bean.getPeoples() != null) adapter.addData(bean.getPeoples());
                }

                // The window is updated before isReachedEnd is checked, so the end test already
                // counts this page.
                pageState.loadPage(page, bean.getPeoples());
                if (pageState.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                // The no-result text appears only when pageState holds no people at all.
                if (pageState.getTotalCount() > 0) {
                  noResultView.setVisibility(View.GONE);
                } else {
                  noResultView.setVisibility(View.VISIBLE);
                }
              }

              @Override
              public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Registers the subscription with the inherited disposables collection.
                disposables.add(d);
              }
            });
  }

  public MorePeopleOtherFragment() {}

  public static MorePeopleOtherFragment newInstance(
      String id, final PageWindow<People> pageState, SourceEvtData sourceEvtData) {
    MorePeopleOtherFragment fragment = new MorePeopleOtherFragment();
    fragment.sourceEvtData = sourceEvtData;
    Bundle args = new Bundle();
    args.putString("grpID", id);
    fragment.setArguments(args);
    // The same PageWindow object the caller passed is kept, so paging progress is visible to
    // whoever holds that reference.
    fragment.pageState = pageState;
    return fragment;
  }

  private void showLoading(boolean isShow) {
    // A ViewStub can be inflated only once, so the inflated view is cached and later calls just
    // toggle it. Hiding uses INVISIBLE, so the view keeps its space.
    if (loadingView == null) loadingView = loadBar.inflate();

    loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only the error layout registers this listener; hiding it and reloading page 0 is a full
      // retry.
      case R.id.error_layout:
        errorLayout.setVisibility(View.INVISIBLE);
        loadPeople(0);
        break;
    }
  }

  /**
   * The order matters here: views are bound before initAdapter uses mRecyclerView, and
   * noResultView is found before loadPeople's callbacks can touch it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      groupId = bundle.getString("grpID");
    }
    View view = inflater.inflate(R.layout.newui_fragment_artist_video_layout, null);
    ButterKnife.bind(this, view);
    // After a restore, the page window that newInstance handed in is gone; paging starts over in
    // a new one.
    if (savedInstanceState != null && pageState == null) {
      pageState = new PageWindow<>(12);
    }

    noResultView = view.findViewById(R.id.tv_no_result);
    noResultView.setText(R.string.no_result);
    noResultView.setVisibility(View.GONE);
    errorLayout.setOnClickListener(this);

    initAdapter();
    showLoading(true);
    loadPeople(0);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && noResultView != null) {
      mRecyclerView.getAdapter().notifyDataSetChanged();
    }
  }
}
