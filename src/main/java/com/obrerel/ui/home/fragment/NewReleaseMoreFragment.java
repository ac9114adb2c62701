/*
 * Shows album collections for one new-release tab in a two-column grid. It loads 20 items per page
 * from the main API and appends more pages as the user scrolls. onCreateView inflates once and
 * reuses rootView, and initViews reads the tab and group from the arguments. The first load runs
 * through onPageShow, at most once per instance, and is called directly for the tab at index 0.
 * Each response's "data" array is parsed and passed to onPageLoaded. On its first data,
 * onPageLoaded creates the adapter with tracking and load-more; after that it refreshes the list.
 */
package com.obrerel.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TrackedFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recyclerview.GridEdgeDecoration;

import io.reactivex.disposables.Disposable;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Col;
import com.obrerel.model.net.NewSongOrReleaseTabBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class NewReleaseMoreFragment extends TrackedFragment {
  private int tabId;
  private Activity activity;
  private ViewStub loadingStub;
  private ViewStub errorStub;
  private View loadingView;
  private View errorView;
  private RecyclerView recyclerView;
  private ColAdapter adapter;
  private View rootView;
  /**
   * Cache of loaded items. It is created on the first page-0 result and read by the load-more
   * listener.
   */
  private LinkedPageCache<Col> dataCache;
  private String tabName;
  /**
   * Ensures onPageShow starts the first load only once.
   */
  private boolean hasLoaded = false;
  private String groupId;
  private String groupName;

  private void initLoadMore() {
    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    adapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                // Stops once the cache reports the end or holds 1000 items. Otherwise it asks for
                // the page index equal to the cache's page count.
                if (dataCache.isReachedEnd() || dataCache.getItems().size() >= 1000) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  loadData(dataCache.getPageCount());
                }
              }
            });
  }

  private String buildTrackTag() {
    // Example: groupName "Pop" and tabName "Albums" give "MH_MUSIC_CAT_Pop_MORE_TAB_Albums".
    return "MH_MUSIC_CAT_" + groupName + "_MORE_TAB_" + tabName;
  }

  private void onPageLoaded(int pageIndex, List<Col> items) {
    // A page-0 result hides the loading and error views and empties the cache, so a retry or
    // reload starts from scratch.
    if (pageIndex == 0) {
      showLoading(false);
      showError(false);
      if (dataCache == null) {
        dataCache = new LinkedPageCache<>(20);
      }
      dataCache.clear();
    }
    // Null items leave the cache unchanged, but the adapter below is still updated.
    if (items != null) dataCache.appendPage(pageIndex, items);

    // The adapter, grid decoration, tracking binding and load-more are set up once, on the first
    // result.
    if (null == adapter) {
      adapter = new ColAdapter(getContext(), dataCache.getItems());
      SourceEvtData sourceEvtData = new SourceEvtData("New_Releases_" + tabName, "New_Releases_" + tabName);
      adapter.setSourceEvtData(sourceEvtData);
      adapter.setNewRelease(true);
      recyclerView.setAdapter(adapter);
      recyclerView.addItemDecoration(new GridEdgeDecoration(activity, 2));
      getTrackSession().bindSingleAdapterWithGroup(recyclerView, adapter, buildTrackTag(), null, groupId);

      initLoadMore();
    } else {
      adapter.getLoadMoreModule().loadMoreComplete();
      adapter.setList(dataCache.getItems());
    }
    // If the first page already hits the end, the load-more footer shows its end state straight
    // away.
    if (pageIndex == 0 && dataCache.isReachedEnd()) {
      adapter.getLoadMoreModule().loadMoreEnd(true);
    }
  }

  private void initViews() {
    recyclerView = rootView.findViewById(R.id.recycler_view);
    loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);
    errorStub = rootView.findViewById(R.id.error_layout_stub);
    recyclerView = rootView.findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(
        new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));

    // Arguments come from newInstance. With a null bean, tabID falls back to 0 and tabName is
    // null.
    Bundle b = getArguments();
    tabId = b.getInt("tabID");
    tabName = b.getString("tabName");
    groupId = b.getString("groupId");
    groupName = b.getString("groupName");
    setPosition(b.getInt("fragmentIndex", 0));
    // The tab at index 0 starts loading as soon as its views exist.
    if (getPosition() == 0) {
      onPageShow();
    }
  }

  private void loadData(int pageIndex) {
    if (pageIndex == 0) {
      showLoading(true);
    }

    // Requests "ALBUM" items for this tab, page pageIndex, 20 per page. The work runs on the IO
    // scheduler, and callbacks arrive on the main thread.
    ApiClient.getMainApi()
        .getNewItems(tabId, "ALBUM", pageIndex, 20)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<JsonObject>() {
              @Override
              protected void onFailure(ResultException re) {
                // Results are dropped once the activity is gone or the fragment is detached.
                if (null == activity
                    || activity.isFinishing()
                    || activity.isDestroyed()
                    || !isAdded()) return;
                // Once data exists, a failure marks load-more as failed in the footer. Before any
                // data, the full error view is shown instead.
                if (adapter != null) {
                  adapter.getLoadMoreModule().loadMoreFail();
                } else {
                  showLoading(false);
                  showError(true);
                }
                // Errors with code 2 produce no toast.
                if (2 != re.getCode()) {
                  ToastUtils.postToastText(re.getDesc());
                }
              }

              @Override
              protected void onData(JsonObject data) {
                if (null == activity
                    || activity.isFinishing()
                    || activity.isDestroyed()
                    || !isAdded()) return;

                JsonArray jArrayArrary = data.getAsJsonArray("data");
                java.lang.reflect.Type type = new TypeToken<List<Col>>() {}.getType();
                List<Col> items = new Gson().fromJson(jArrayArrary, type);
                onPageLoaded(pageIndex, items);
              }

              @Override
              public void onSubscribe(Disposable d) {
                // The subscription joins the fragment's disposables when that collection exists.
                if (null != disposables) disposables.add(d);
              }
            });
  }

  public static NewReleaseMoreFragment newInstance(
      int position, NewSongOrReleaseTabBean bean, String groupId, String groupName) {
    NewReleaseMoreFragment newFragment = new NewReleaseMoreFragment();
    Bundle bundle = new Bundle();
    // tabID and tabName are only stored when a bean is given.
    if (null != bean) {
      bundle.putInt("tabID", bean.getTabID());
      bundle.putString("tabName", bean.getName());
    }
    bundle.putInt("fragmentIndex", position);
    bundle.putString("groupId", groupId);
    bundle.putString("groupName", groupName);
    newFragment.setArguments(bundle);
    return newFragment;
  }

  private void showLoading(boolean show) {
    if (null == loadingView) {
      // Each ViewStub is inflated on first use only; later calls just toggle visibility. INVISIBLE
      // keeps the view's layout space.
      loadingView = loadingStub.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  private void showError(boolean show) {
    if (null == errorView) {
      errorView = errorStub.inflate();
    }
    if (show) {
      errorView.setVisibility(View.VISIBLE);
      // Tapping the error view hides it, shows loading and reloads from page 0.
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              errorView.setVisibility(View.INVISIBLE);
              showLoading(true);
              loadData(0);
            }
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context is cast to Activity; the load callbacks check it before touching views.
    activity = (Activity) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The first onCreateView inflates and initializes. Later calls return the same rootView, so
    // state and the loaded list survive view recreation.
    if (null == rootView) {
      rootView = inflater.inflate(R.layout.new_more, container, false);
      initViews();
    } else {
      // 缓存的rootView需要判断是否已经被加过parent，
      // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onPageShow() {
    // Later calls do nothing, so returning to the tab does not reload.
    if (!hasLoaded) {
      hasLoaded = true;
      loadData(0);
    }
  }
}
