/*
 * Shows one tab of podcast groups, fetched from the main API by tab id and listed in a
 * RecyclerView. The inflated root view is kept across view recreation, and the tab id and tracking
 * data are read from the arguments that newInstance stores. The request is made only on the first
 * onPageShow; it runs on the io scheduler and reports on the main thread, either to showData or to
 * handleError. Loading, network-error and no-result panels are ViewStubs inflated on first use, so
 * the show methods rely on initArguments having found the stubs. Subscriptions are collected in a
 * CompositeDisposable created in onAttach and disposed in onDestroy.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DiscoverPodcastGroup;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.PodcastTab;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.activity.DiscoverPodcastActivity;
import com.obrerel.ui.search.adapter.DiscoverPodcastAdapter;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPodcastFragment extends BaseAdFragment {
    private View rootView;
    /**
     * Set on the first onPageShow so later page shows do not refetch; a retry from the
     * network-error panel calls loadData directly and leaves this flag alone.
     */
    private boolean dataRequested = false;
    private DiscoverPodcastActivity activity;
    private RecyclerView recyclerView;
    private int tabId;
    private DiscoverPodcastAdapter adapter;
    private SourceEvtData sourceEvtData;
    private TrackExtraBean trackExtra;
    private ViewStub loadingStub;
    private ViewStub networkErrorStub;
    private ViewStub noResultStub;
    private View loadingView;
    private View networkErrorView;
    private View noResultView;
    /**
     * Holds the request subscription while the fragment is added, so onDestroy can cut off a
     * response that is still pending.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DiscoverPodcastActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (DiscoverPodcastActivity) context;
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused when the view is recreated; it is first detached from its old
        // parent, because Android throws if a view that still has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.online_search_child_fragment, container, false);
            // Runs only on first inflation, since the view lookups it stores belong to this
            // rootView.
            initArguments();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // Keys match those written in newInstance; a missing tab id falls back to 0.
        tabId = bundle.getInt("tabID", 0);
        trackExtra = (TrackExtraBean) bundle.getSerializable("trackParam");
        sourceEvtData = (SourceEvtData) bundle.getSerializable("SOURCE_EVTDATA_KEY");

        recyclerView = rootView.findViewById(R.id.pull_to_refresh_listview);

        loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);
        networkErrorStub = rootView.findViewById(R.id.network_error_layout_stub);
        noResultStub = rootView.findViewById(R.id.no_result_layout_stub);
    }

    /**
     * Every callback returns early once the fragment is no longer added, so no view is touched
     * after detach.
     */
    private void loadData() {
        showLoading(true);
        ApiClient.getMainApi().getDiscoverPodcasts(tabId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException eb) {
                        if (!isAdded()) {
                            return;
                        }
                        showLoading(false);
                        handleError(eb);
                    }

                    @Override
                    protected void onData(JsonObject data) {
                        if (!isAdded()) {
                            return;
                        }
                        showLoading(false);
                        // Clears an error panel left over from an earlier failed attempt.
                        showNetworkError(false);
                        showData(data);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // When the fragment is already detached, the disposable is not added to
                        // the composite, and the isAdded checks above drop the result instead.
                        if (!isAdded()) {
                            return;
                        }
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Only the tab's label id goes into the arguments; position is handed to setPosition rather
     * than stored in the bundle.
     */
    public static DiscoverPodcastFragment newInstance(int position, PodcastTab tab, TrackExtraBean
            trackExtra, SourceEvtData data) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabID", tab.getLabelID());
        bundle.putSerializable("trackParam", trackExtra);
        bundle.putSerializable("SOURCE_EVTDATA_KEY", data);
        DiscoverPodcastFragment fragment = new DiscoverPodcastFragment();
        fragment.setPosition(position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        if (this.rootView != null) {
            // Dropping the cached root means the next onCreateView inflates a fresh layout and
            // runs initArguments again.
            this.rootView = null;
        }
    }

    @Override
    public void onPageShow() {
        if (!dataRequested) {
            dataRequested = true;
            loadData();
        }
    }

    private void handleError(ResultException eb) {
        showLoading(false);
        // Code 2 gets the tappable retry panel; any other code shows the empty panel and toasts
        // the description the exception carries.
        if (eb.getCode() == 2) {    //Network error
            showNetworkError(true);
            showNoResult(false);
        } else {
            showNetworkError(false);
            showNoResult(true);
            ToastUtils.postToastText(eb.getDesc());
        }
    }

    /**
     * Expects a JSON object whose "data" member is an array of groups; a null object or a missing
     * or JSON-null "data" shows the empty panel and leaves the list as it was.
     */
    private void showData(JsonObject data) {
        if (data == null) {
            showNoResult(true);
            return;
        }
        JsonElement element = data.get("data");
        if (element == null || element.isJsonNull()) {
            showNoResult(true);
            return;
        }
        JsonArray items = element.getAsJsonArray();
        Gson gson = new Gson();
        List<DiscoverPodcastGroup> itemList = gson.fromJson(items, new TypeToken<List<DiscoverPodcastGroup>>() {
        }
                .getType());

        // The list, header and caches are set up once; a later successful load, such as after a
        // retry, only replaces the adapter's data.
        if (adapter == null) {
            //set layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            adapter = new DiscoverPodcastAdapter(activity, new ArrayList<>(), tabId, trackExtra, sourceEvtData);
            //add header
            View headerView = new View(activity);
            // A blank 15 dp spacer row is added as a header above the first group.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(activity, 15.0F)));
            adapter.addHeaderView(headerView);
            recyclerView.setAdapter(adapter);
            adapter.setSourceEvtData(sourceEvtData);
            getTrackSession().bindMultiAdapter(recyclerView, adapter,
                    null,
                    null);
            //set cache
            recyclerView.setItemViewCacheSize(4);
            // Tells RecyclerView that adapter changes never resize the list itself, so it can skip
            // relayout of its own bounds.
            recyclerView.setHasFixedSize(true);
            // Gives this list its own pool, not shared with other tabs.
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            recyclerView.setRecycledViewPool(recycledViewPool);
        }

        // The whole tab arrives in one response, so load-more is marked complete and then switched
        // off.
        adapter.setList(itemList);
        adapter.getLoadMoreModule().loadMoreComplete();
        adapter.getLoadMoreModule().setEnableLoadMore(false);

        // An empty "data" array still installs the adapter, but shows the empty panel over it.
        if (itemList == null || itemList.isEmpty()) {
            showNoResult(true);
        } else {
            showNoResult(false);
        }

        // Calls the override below, which scrolls the list back to the top after new data.
        onTrackReady();
    }

    @Override
    public void onTrackReady() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void showLoading(boolean loading) {
        if (loadingView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused on
            // later calls.
            loadingView = loadingStub.inflate();
        }
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showNetworkError(boolean networkError) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }
        if (networkError) {
            networkErrorView.setVisibility(View.VISIBLE);
            // The listener is set again on each display; a tap hides the panel, shows loading and
            // refetches without changing dataRequested.
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadData();
                }
            });
        } else {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoResult(boolean noResult) {
        if (noResultView == null) {
            noResultView = noResultStub.inflate();
        }
        if (noResult) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.INVISIBLE);
        }
    }

}
