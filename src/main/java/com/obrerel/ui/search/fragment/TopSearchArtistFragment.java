/*
 * Shows a vertical list of top-searched artists fetched from the main API, with separate loading,
 * network-error and no-content views. onCreateView inflates the layout once and calls bindViews,
 * which finds the views, builds the adapter over the artists field and starts loadArtists. The
 * request runs on the io scheduler and is handled on the main thread, where the callbacks switch
 * between views through showLoading, showNetworkError and showNoContent.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Col;
import com.obrerel.model.TopSearchArtistData;
import com.obrerel.model.TopSearchArtistInfo;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.adapter.TopSearchArtistListAdapter;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TopSearchArtistFragment extends BaseAdFragment {
    private View rootView;
    private BaseActivity activity;
    private TextView noContentView;
    private ViewStub networkErrorStub;
    private View networkErrorView;
    private ViewStub loadingStub;
    private View loadingView;

    private RecyclerView recyclerView;
    private TopSearchArtistListAdapter adapter;
    /**
     * Starts as an empty list handed to the adapter in initRecyclerView, and is replaced by the
     * response list on each successful load.
     */
    private List<Col> artists = new ArrayList<>();

    /**
     * Shows the loading view before the request; the subscription's Disposable is added to the
     * inherited disposables collection in onSubscribe.
     */
    private void loadArtists() {
        showLoading(true);
        ApiClient.getMainApi()
                .getTopSearchArtists()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<TopSearchArtistData>() {
                            @Override
                            protected void onFailure(ResultException error) {
                                showLoading(false);
                                showNoContent(false);
                                showNetworkError(true);
                            }

                            @Override
                            protected void onData(TopSearchArtistData data) {
                                // Results that arrive after the fragment is detached are dropped
                                // before any view is touched.
                                if (!isAdded()) {
                                    return;
                                }
                                showLoading(false);
                                // This must run before showNoContent, because it inflates the
                                // error stub and showNoContent(true) sets networkErrorView's
                                // visibility.
                                showNetworkError(false);
                                // A null response only hides the loading and error views, and the
                                // list and no-content views keep their previous state.
                                if (data != null) {
                                    TopSearchArtistInfo info = data.getData();
                                    if (info != null) {
                                        artists = info.getArtists();
                                        adapter.setList(artists);
                                        // Example: a null or zero-length artist list shows the
                                        // no-content text and hides the list, while three artists
                                        // show the list.
                                        showNoContent(artists == null || artists.isEmpty());
                                    } else {
                                        showNoContent(true);
                                    }
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                disposables.add(d);
                            }
                        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapter = new TopSearchArtistListAdapter(activity, artists, R.layout.search_top_search__artist_list);
        adapter.setSourceEvtData(activity.getSourceData());
        getTrackSession().bindSingleAdapter(recyclerView, adapter, "SEARCHTAB_RANKING_MORE_ARTISTS", null);
        recyclerView.setAdapter(adapter);
    }

    private void initExtras() {}

    /**
     * The views must be found before initRecyclerView and loadArtists run, because both use
     * recyclerView and the stubs.
     */
    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_layout);
        networkErrorStub = rootView.findViewById(R.id.network_error_layout_stub);
        noContentView = rootView.findViewById(R.id.no_content);
        loadingStub = (ViewStub) rootView.findViewById(R.id.loading_progressbar_stub);
        initExtras();
        initRecyclerView();
        loadArtists();
        initEvents();
    }

    private void initEvents() {
    }

    /**
     * A ViewStub can be inflated only once, so the first call keeps the inflated view and later
     * calls reuse it.
     */
    private void showNetworkError(boolean isNetError) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }

        if (isNetError) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            // Clicking the error view hides it and sends the request again.
            networkErrorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            networkErrorView.setVisibility(View.GONE);
                            loadArtists();
                        }
                    });
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    private void showNoContent(boolean boo) {
        if (boo) {
            noContentView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        } else {
            noContentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden loading view keeps its layout space.
     */
    public void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is kept when the view is recreated, so bindViews and its request run only
        // the first time. A reused view is first detached from its old parent, because Android
        // will not add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_top_search_artist, container, false);
            bindViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
