/*
 * Lists a group's people, taken from the "grpID" argument, in pages of 12 in a vertical
 * RecyclerView, starting with page 0 when the view is created. loadPeople runs each request off
 * the main thread and applies the result on it. The result updates the adapter, the shared
 * pageState window and the loading, empty and error views together. The load-more listener asks
 * pageState which page comes next and whether to stop. Tapping the error layout restarts from page
 * 0.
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
import com.obrerel.ui.profile.adapter.PeopleVerifiedAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.core.TrackedFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

public class MorePeopleVerifiedFragment extends TrackedFragment implements View.OnClickListener {

  @BindView(R.id.search_recycler)
  RecyclerView mRecyclerView;

  @BindView(R.id.error_layout)
  RelativeLayout errorLayout;

  /**
   * Main-thread handler whose pending callbacks and messages are all cleared in onDestroy.
   */
  Handler handler = new Handler();
  private PeopleVerifiedAdapter adapter;
  private TextView noResultView;

  /** Group id read from the "grpID" argument. */
  private String groupId;

  /**
   * Static, so one value is shared by every instance of this fragment and outlives each of them.
   */
  private static int listType;

  private PageWindow<People> pageState;
  private SourceEvtData sourceEvtData;

  /**
   * Builds the adapter with the verified_user_item layout and no initial items. The load-more
   * listener closes the footer once pageState reports the end; otherwise it requests the page
   * numbered by pageState.getPageCount().
   */
  private void initAdapter() {
    adapter = new PeopleVerifiedAdapter(getActivity(), R.layout.verified_user_item, null);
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

  private void loadPeople(int page) {
    // With listType at its default of 0 the request type is "V"; any other value gives "N".
    String tp = listType == 0 ? "V" : "N";
    ApiClient.getMainApi()
        .getGroupPeoples(groupId, tp, page, 12, null, null)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<GetColBean>() {
              @Override
              protected void onFailure(ResultException e) {
                // A response arriving after detachment would touch stale views, so it is ignored.
                if (!isAdded()) {
                  return;
                }
                // Code 2 fails silently; any other code shows its description as a toast.
                if (2 != e.getCode()) {
                  ToastUtils.postToastText(e.getDesc());
                }

                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.setVisibility(View.VISIBLE);
                showLoading(false);
                // With no people loaded yet, the error layout takes the list's place. Otherwise
                // the footer marks the failed page so that scrolling can retry it.
                if (pageState.getTotalCount() <= 0) {
                  errorLayout.setVisibility(View.VISIBLE);
                  mRecyclerView.setVisibility(View.INVISIBLE);
                  noResultView.setVisibility(View.GONE);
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
                mRecyclerView.setVisibility(View.VISIBLE);
                adapter.getLoadMoreModule().loadMoreComplete();
                // Page 0 replaces the list, both on first load and on retry from the error layout.
                // Later pages are appended unless the page is null.
                if (page == 0) {
                  adapter.setList(bean.getPeoples());
                } else {
                  if (bean.getPeoples() != null) adapter.addData(bean.getPeoples());
                }

                // pageState is updated before the end test so that this page counts toward it.
                pageState.loadPage(page, bean.getPeoples());
                if (pageState.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                }

                errorLayout.setVisibility(View.GONE);
                // true only when the window holds at least one person; it chooses whether the
                // no-result text shows.
                boolean result = pageState.getTotalCount() > 0;
                if (result) {
                  noResultView.setVisibility(View.GONE);
                } else {
                  noResultView.setVisibility(View.VISIBLE);
                }
              }

              @Override
              public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Adds the subscription to the inherited disposables collection.
                disposables.add(d);
              }
            });
  }

  public MorePeopleVerifiedFragment() {}

  public static MorePeopleVerifiedFragment newInstance(
      String id, final PageWindow<People> pageState, SourceEvtData evtData) {
    MorePeopleVerifiedFragment fragment = new MorePeopleVerifiedFragment();
    fragment.sourceEvtData = evtData;
    Bundle args = new Bundle();
    args.putString("grpID", id);
    fragment.setArguments(args);
    // Holds the caller's own PageWindow object, so paging progress is shared with that caller.
    fragment.pageState = pageState;
    return fragment;
  }

  private void showLoading(boolean isShow) {
    // ViewStub.inflate works only once, so the result is cached and reused. INVISIBLE keeps the
    // indicator's space when hidden.
    if (loadingView == null) loadingView = loadBar.inflate();

    loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only the error layout uses this listener; it hides itself and reloads from page 0.
      case R.id.error_layout:
        errorLayout.setVisibility(View.INVISIBLE);
        loadPeople(0);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      groupId = bundle.getString("grpID");
    }
    // Views must be bound before initAdapter uses mRecyclerView, and noResultView found before any
    // response handler touches it.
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
