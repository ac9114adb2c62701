/*
 * Shows one tab of the artist list as a paged RecyclerView. onAttach keeps the host activity and a
 * fresh CompositeDisposable, and onCreateView inflates the layout once, then reads the arguments
 * and view references. The first onPageShow reads the tab's cached artists on an io thread and
 * shows them or a loading view. It then requests page 0 from the network, and a non-empty page 0
 * response is written back to the cache. Each non-empty batch goes through showArtists into
 * pagedList, which feeds the adapter, and the adapter's load-more callback asks loadArtistsPage
 * for further pages until paging stops; onDestroy disposes the requests held in
 * requestDisposables.
 */
package app.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.net.ArtistListBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.artist.activity.AllArtistActivity;
import com.obrerel.ui.artist.adapter.ArtistsBottomAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ArtistsListFragment extends BaseAdFragment {

    /**
     * Holds every page shown so far, in order; the 50 given here equals the page size sent with
     * each request in loadArtistsPage.
     */
    private LinkedPageCache<Col> pagedList = new LinkedPageCache<>(50);
    private AllArtistActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private ViewStub loadingStub;
    private View loadingView;
    private ViewStub errorStub;
    private View errorView;
    private TextView emptyView;
    private ArtistsBottomAdapter adapter;
    private String tabId;
    private String tabName;
    private SourceEvtData sourceEvtData;
    private String groupType;
    private int contentId;
    private int contentType;
    /**
     * Set by the first onPageShow, so the cache read and the first network request happen once per
     * fragment instance.
     */
    private boolean loaded = false;
    /**
     * Page index of the last batch shown; the load-more listener uses it to hide the end footer
     * when only page 0 was ever loaded.
     */
    private int loadPosition = 0;
    /**
     * Created in onAttach and disposed in onDestroy; holds the cache read and each network request
     * subscribed while the fragment is added.
     */
    private CompositeDisposable requestDisposables;

    /**
     * Copies the arguments written by newInstance into fields and looks up the list, stub and
     * empty views in rootView, so it must run after rootView is inflated. With no arguments Bundle
     * it returns before the view lookups, leaving those view fields unset.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        tabId = bundle.getString("tabID");
        tabName = bundle.getString("tabName");
        sourceEvtData = (SourceEvtData) bundle.getSerializable("sourceEvtData");
        groupType = bundle.getString("groupType");
        // Both ids fall back to -1 when absent, the same default newInstance uses when reading the
        // launching Intent.
        contentId = bundle.getInt("discovery_content_id", -1);
        contentType = bundle.getInt("contentType", -1);
        recyclerView = rootView.findViewById(R.id.recycler_layout);
        loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);
        errorStub = rootView.findViewById(R.id.network_error_layout_stub);
        emptyView = rootView.findViewById(R.id.no_content);
    }

    private void loadCachedArtists() {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Col>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Col>> emitter) throws Exception {
                // Runs on the io scheduler; a null cache result becomes an empty list because
                // RxJava 2 rejects null values in onNext.
                List<Col> cachedList = ItemCache.getInstance().loadArtists(tabId);
                emitter.onNext(cachedList == null ? new ArrayList<>() : cachedList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new Consumer<List<Col>>() {
                @Override
                public void accept(List<Col> cachedList) throws Exception {
                    // A non-empty cache is shown at once as page 0; otherwise the loading view is
                    // shown. Page 0 is requested from the network in both cases, and its response
                    // replaces the cached items because showArtists clears pagedList for page 0.
                    if (cachedList != null && !cachedList.isEmpty()) {
                        showArtists(0, cachedList);
                    } else {
                        setLoadingVisible(true);
                    }
                    loadArtistsPage(0);
                }
            });
        requestDisposables.add(disposable);
    }

    private void loadArtistsPage(int page) {
        ApiClient.getMainApi().getArtistList(page, 50, tabId)
            .doOnNext(new Consumer<ArtistListBean>() {
                @Override
                public void accept(ArtistListBean response) throws Exception {
                    // Only a non-empty page 0 is cached, so an empty page or a later page never
                    // overwrites the stored list for this tab; this runs before observeOn, so it
                    // is off the main thread.
                    if (page == 0 && response != null
                        && response.getData() != null
                        && !response.getData().isEmpty()) {

                        ItemCache.getInstance().saveArtists(response.getData(), tabId);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new ErrorObserver<ArtistListBean>() {
                @Override
                protected void onFailure(ResultException e) {
                    // A result arriving after the fragment is detached must not touch its views or
                    // activity, so it is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    showLoadError(e, page);
                }

                @Override
                protected void onData(ArtistListBean bean) {
                    if (!isAdded()) {
                        return;
                    }
                    // Any success hides both the loading view and the error view, even when the
                    // page is empty.
                    setLoadingVisible(false);
                    setErrorVisible(false);
                    if (bean.getData() != null && !bean.getData().isEmpty()) {
                        showArtists(page, bean.getData());
                    } else {
                        // An empty page 0 turns load-more off; an empty later page ends paging,
                        // and loadMoreEnd(false) keeps the end footer shown.
                        if (adapter != null) {
                            if (page == 0) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.getLoadMoreModule().setEnableLoadMore(false);
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd(false);
                            }
                        }
                    }
                    // The empty view follows the total in pagedList, not this page, so an empty
                    // later page keeps the list on screen.
                    if (pagedList.getItems().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // A request subscribed while detached is not added to requestDisposables, so
                    // onDestroy does not dispose it.
                    if (!isAdded()) {
                        return;
                    }
                    requestDisposables.add(d);
                }
            });
    }

    /**
     * The intent must be non-null because its extras are read here; missing int extras are stored
     * as -1. The position goes to the base fragment through setPosition.
     */
    public static ArtistsListFragment newInstance(int position, String tabId, String tabName,SourceEvtData sourceEvtData, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("tabID", tabId);
        bundle.putString("tabName", tabName);
        bundle.putSerializable("sourceEvtData", sourceEvtData);
        bundle.putString("groupType", intent.getStringExtra("groupType"));
        bundle.putInt("discovery_content_id", intent.getIntExtra("discovery_content_id", -1));
        bundle.putInt("contentType", intent.getIntExtra("contentType", -1));
        ArtistsListFragment fragment = new ArtistsListFragment();
        fragment.setPosition(position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When page 0 fails with nothing shown, code 2 shows the tappable error view and any other
     * code shows its description in the empty view. Otherwise the visible list stays, the
     * description is toasted unless the code is 2, and the load-more footer is marked failed.
     * Example: page 0 fails with code 2 while cached items are shown; pagedList is not empty, so
     * there is no toast and only loadMoreFail runs.
     */
    private void showLoadError(ResultException e, int page) {
        if (page == 0 && pagedList.size() == 0) {
            setLoadingVisible(false);
            if (e.getCode() == 2) {
                setErrorVisible(true);
                emptyView.setVisibility(View.GONE);
            } else {
                setErrorVisible(false);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(e.getDesc());
            }
        } else {
            if (e.getCode() != 2) {
                ToastUtils.postToastText(e.getDesc());
            }
            if (adapter != null) {
                adapter.getLoadMoreModule().loadMoreFail();
            }
        }
    }

    /**
     * Builds the adapter on the first non-empty batch, whether it comes from the cache or the
     * network, then merges the batch into pagedList and hands the whole list to the adapter.
     */
    private void showArtists(int page, List<Col> items) {
        loadPosition = page;
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            adapter = new ArtistsBottomAdapter(activity,R.layout.artist_bottom_item, new ArrayList<>());
            // 添加头部空白View
            View headerView = new View(activity);
            // A 12dp blank header, converted to pixels for the screen's density.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 12.0F)));
            adapter.addHeaderView(headerView);
            adapter.setImageScene("_120_120.");
            adapter.setType(groupType);
            adapter.setContentId(contentId);
            adapter.setContentType(contentType);
            adapter.setContentName(tabName);
            adapter.observeFollowLiveEvent(this);
            adapter.setHasAlphaLabel();
            recyclerView.setAdapter(adapter);
            adapter.setSourceEvtData(sourceEvtData);
            adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
            adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Paging stops when pagedList reports its end or holds more than 200 items.
                    // With full pages of 50, four pages give 200, which still asks for a fifth;
                    // after it, 250 exceeds 200 and loading ends.
                    if (pagedList.isReachedEnd() || pagedList.size() > 200) {
                        // loadMoreEnd(true) hides the footer when only page 0 was loaded; after
                        // later pages the end footer stays visible.
                        if (loadPosition == 0) {
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd(false);
                        }

                    } else {
                        // The next page index is the number of pages pagedList holds.
                        loadArtistsPage(pagedList.getPageCount());
                    }
                }
            });
            adapter.initTrackPointData(recyclerView, "A", null, null, tabName, false);
        }
        // Page 0 starts over, so a network page 0 or a retried first load replaces cached items
        // instead of appending to them.
        if (page == 0) {
            pagedList.clear();
        }
        pagedList.appendPage(page, items);
        // The adapter always receives the full accumulated list, not just the new batch.
        adapter.setList(pagedList.getItems());
        // Reaching the end on page 0 turns load-more off, and reaching it on a later page leaves
        // the load-more state as it is; a list not at its end has load-more turned on.
        if (pagedList.isReachedEnd()) {
            if (page == 0) {
                adapter.getLoadMoreModule().loadMoreComplete();
                adapter.getLoadMoreModule().setEnableLoadMore(false);
            }
        } else {
            adapter.getLoadMoreModule().setEnableLoadMore(true);
        }
    }

    private void setLoadingVisible(boolean visible) {
        // Each stub is inflated on first use and the inflated view is kept, because a ViewStub can
        // be inflated only once. INVISIBLE keeps the view's layout space.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setErrorVisible(boolean visible) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }

        if (visible) {
            errorView.setVisibility(View.VISIBLE);
            // Tapping the error view hides it, shows the loading view and retries page 0; the
            // listener is set again each time the view is shown.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    setLoadingVisible(true);
                    loadArtistsPage(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AllArtistActivity; otherwise this cast throws ClassCastException.
        activity = (AllArtistActivity) context;
        // A fresh CompositeDisposable is needed on each attach, because a disposed composite at
        // once disposes anything added to it later.
        requestDisposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated; readArguments runs
        // only that first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.all_artist_list, container, false);
            readArguments();
        } else {
            // A reused root view may still sit in its old parent, and a view can have only one
            // parent, so it is detached first.
            ViewGroup parent = ((ViewGroup) rootView.getParent());
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Clears the adapter's tracking data before the adapter is released.
            adapter.clearTrackPointAllViewsData();
            adapter = null;
        }
        if (requestDisposables != null) {
            // Cancels the cache read and every network request added while attached.
            requestDisposables.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visit event carrying the tab name is sent on every resume, not just the first.
        EvtData evtData = new EvtData();
        evtData.setTabName(tabName);
        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData("ARTISTSLIST_TAB_VISIT", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    @Override
    public void onPageShow() {
        // onPageShow can fire each time the page is shown; the flag limits loading to the first
        // time.
        if (!loaded) {
            loaded = true;
            loadCachedArtists();
        }
    }

    @Override
    public void setTrackPaused(boolean paused) {
        if (adapter != null) {
            adapter.resetTrackView(paused);
        }
    }

    @Override
    public void onTrackReady() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void setTrackActive(boolean isActive) {
        // Both tracker calls are skipped until the adapter and its visibility tracker exist.
        if (adapter != null && adapter.mVisibilityTracker != null) {
            if (isActive) {
                adapter.mVisibilityTracker.checkAll();
            } else {
                adapter.mVisibilityTracker.checkAuto();
            }
        }
    }
}
