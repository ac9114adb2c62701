/*
 * Shows the full, paged list behind one group, with the list kind picked by the groupValue string
 * from the intent's "data" bundle. onCreate reads the bundle and then builds the page window, the
 * views and the adapter before starting the first load, in that order because each step uses what
 * the one before set up. Artists, genres, discovery playlists and every other group (fetched as
 * cols, or as people for Peoples) come 12 rows at a time through ApiClient on an io thread and are
 * delivered on the main thread, each page stored in pageCache and then set or appended on the
 * adapter. Recently played is read from the local item cache instead. Network failures go to
 * handleLoadError, which either keeps a partly filled list with a failed load-more footer or swaps
 * in a tap-to-retry error page.
 */
package com.obrerel.ui.home.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.DiscoveryPlaylistDetailBean;
import com.obrerel.model.Item;
import com.obrerel.model.net.ArtistsBean;
import com.obrerel.model.net.ColMoreBean;
import com.obrerel.model.net.GenresBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.artist.adapter.ArtistCardCommonAdapter;
import com.obrerel.ui.chart.adapter.ChartsPlayListAdapter;
import com.obrerel.ui.follow.FollowerSearchActivity;
import com.obrerel.ui.genre.adapter.GenresMoreAdapter;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.ui.home.adapter.RecentPlayedMoreAdapter;
import com.obrerel.ui.profile.adapter.PeopleOtherAdapter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.recyclerview.GridEdgeDecoration;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ColsMoreActivity extends TransBaseActivity implements View.OnClickListener {
    /**
     * grpId is sent with every loadCols request and the visit event, and loadGenres overwrites it
     * with the country group id from the response when one is present.
     */
    private String grpId, categoryId, titleName;
    /**
     * Rows handed in through the intent; when non-empty for a group that reaches loadData's last
     * branch they are shown as is and nothing is fetched.
     */
    private List<Col> cols;
    private long timestamp;
    /**
     * Holds every page loaded so far; its item list is the one given to the adapter constructors,
     * and its page count and end flag drive the next load-more request.
     */
    private PageWindow pageCache;
    /**
     * Raw BaseQuickAdapter so one field can hold any of the per-group adapters; the load-more
     * module and the setList/addData calls are used the same way on each.
     */
    private BaseQuickAdapter adapter;
    private TextView azTextView;
    private RecyclerView recyclerView;
    private View loadingView;//loadBar
    private View errorView;//error page
    private TextView titleView;
    private ImageButton backButton;
    /**
     * Read from the bundle under PlayBarFragment.FRESH_SKIN_KEY and passed to the play bar
     * fragment created in initViews.
     */
    private boolean showPlayBar = false;
    /**
     * Starts as "" and is read with a "" default, so the many groupValue.equals calls never see
     * null; a value matching no branch gets the two-column grid and loadCols.
     */
    private String groupValue = "";
    private String colGrpId;
    /**
     * Only loadArtists assigns it, turning "ALL" into ""; a null or empty value makes the artists
     * header read "AZ".
     */
    private String azLetter;
    private int discoveryContentId;
    private DiscoveriesInfo discoveriesInfo;

    /**
     * Both stubs are bound by ButterKnife in onCreate and inflated once, on first use, by
     * showError and showLoading, which keep the inflated view in errorView and loadingView.
     */
    @BindView(R.id.network_error_layout_stub)
    ViewStub errorLayout;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadbar;

    /**
     * Must run after ButterKnife.bind, since showLoading inflates the bound loadbar stub, and
     * before setupAdapter, which needs recyclerView. The list starts INVISIBLE behind the spinner
     * until a load result arrives; the az header shows only for Artists and the follower search
     * button only for Peoples.
     */
    private void initViews() {
        azTextView = findViewById(R.id.artists_az_tv);

        ImageButton ibSearch = findViewById(R.id.ib_search_follower);
        recyclerView = findViewById(R.id.recycler_layout);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(titleName);
        if (groupValue.equals("Artists")) {
            azTextView.setVisibility(View.VISIBLE);
        } else {
            azTextView.setVisibility(View.GONE);
        }
        if (groupValue.equals("Peoples")) {
            ibSearch.setVisibility(View.VISIBLE);
        } else
            ibSearch.setVisibility(View.GONE);
        ibSearch.setOnClickListener(this);
        showLoading(true);
        recyclerView.setVisibility(View.INVISIBLE);

        // commitAllowingStateLoss lets the replace go through even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar,
                PlayBarFragment.newInstance(showPlayBar), "PlayCtrlBarFragment").commitAllowingStateLoss();
    }

    /**
     * Every branch passes 12, the same count each load call requests per page. Must run before
     * setupAdapter, which reads pageCache.getItems().
     */
    private void initPageCache() {
        if (groupValue.equals("Genres")) {
            pageCache = new PageWindow(12);
        } else if (groupValue.equals("Peoples")) {
            pageCache = new PageWindow<>(12);
        } else if ("discovery_playlist".equals(groupValue)) {
            pageCache = new PageWindow(12);
        } else {
            pageCache = new PageWindow(12);
        }
    }

    /**
     * Chooses the layout manager and adapter for the group.
     */
    private void setupAdapter() {
        // playSource becomes "MH_MUSIC_CAT_" when the source event's play source starts with
        // "MusicHomeMore_", and "" for any other or absent source, then gets titleName + "_MORE":
        // title "Top" from "MusicHomeMore_1" gives "MH_MUSIC_CAT_Top_MORE", from anywhere else
        // "Top_MORE".
        SourceEvtData data = getSourceData();
        String playSource = "";
        if (data != null)
            playSource = getSourceData().getPlaySource();
        if (!TextUtils.isEmpty(playSource)) {
            if (playSource.startsWith("MusicHomeMore_")) {
                playSource = "MH_MUSIC_CAT_";
            } else {
                playSource = "";
            }
        }

        playSource += titleName + "_MORE";
        // Recently played, discovery and the default branch use a two-column grid with edge
        // spacing, Artists a three-column grid, the rest a vertical list. The Peoples and Charts
        // adapters get no track point setup here.
        if (groupValue.equals("GRP_VALUE_RECENTLY_PLAYED")) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            RecentPlayedMoreAdapter rp = new RecentPlayedMoreAdapter(this, pageCache.getItems());
            rp.setSourceEvtData(getSourceData());
            rp.setGroupValue(groupValue);
            rp.initTrackPointData(recyclerView, playSource, null, true);
            rp.groupId = colGrpId;
            adapter = rp;
        } else if (groupValue.equals("Genres")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adapter = new GenresMoreAdapter(this, grpId, pageCache.getItems());
            ((GenresMoreAdapter) adapter).initTrackPointData(recyclerView, playSource, null, true);
        } else if (groupValue.equals("Peoples")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            PeopleOtherAdapter peopleOtherAdapter = new PeopleOtherAdapter(this, pageCache.getItems());
            adapter = peopleOtherAdapter;
            peopleOtherAdapter.observeFollowLiveEvent(this);
        } else if (groupValue.equals("Charts")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adapter = new ChartsPlayListAdapter(this, pageCache.getItems());
        } else if (groupValue.equals("Artists")) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            adapter = new ArtistCardCommonAdapter(this, R.layout.recycle_item_artist_more, pageCache.getItems());
            ((ArtistCardCommonAdapter) adapter).initTrackPointData(recyclerView, playSource, null, true);
        } else if ("discovery_playlist".equals(groupValue)) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            ColAdapter colAdapter = new ColAdapter(this, pageCache.getItems());
            // Picks the image size suffix the adapter uses, from AppUtils2.shouldShowPromptLevel1.
            colAdapter.setImageScene(AppUtils2.shouldShowPromptLevel1() ? "_320_320." : "_200_200.");
            colAdapter.setSourceEvtData(getSourceData());
            colAdapter.setGroupType(groupValue);
            colAdapter.setGroupValue(groupValue);
            colAdapter.setDiscoveriesInfo(discoveriesInfo);
            adapter = colAdapter;
            // Discovery rows get the DiscoveriesInfo from the intent and a null play source name,
            // unlike the other grid branches.
            colAdapter.initTrackPointData(recyclerView, null, null, true);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            ColAdapter colAdapter = new ColAdapter(this, pageCache.getItems());
            colAdapter.setSourceEvtData(getSourceData());
            colAdapter.setGroupValue(groupValue);
            colAdapter.setImageScene(AppUtils2.shouldShowPromptLevel1() ? "_320_320." : "_200_200.");
            // The prefix is added here unless playSource already has it. With title "Hits" every
            // source gives "MH_MUSIC_CAT_Hits_MORE".
            String colSourcePlayListName = playSource.startsWith("MH_MUSIC_CAT_") ? playSource : "MH_MUSIC_CAT_" + playSource;
            colAdapter.initTrackPointData(recyclerView, colSourcePlayListName, null, true);
            colAdapter.groupId = colGrpId;
            adapter = colAdapter;
        }
        // Attached once here; afterwards only onConfigurationChanged replaces it, and only for
        // Artists.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Installs the footer view and the next-page listener on the current adapter's load-more
     * module, so it has to run again whenever adapter is replaced. Each trigger passes
     * pageCache.getPageCount() as the offset, and that same number goes back into
     * pageCache.loadPage when the page arrives. Once the window reports its end, the listener ends
     * load-more instead of requesting more. Peoples and Charts fall to loadCols. Nothing happens
     * once the activity's context is destroyed.
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (ImageLoader.isContextDestroyed(ColsMoreActivity.this)) {
                    return;
                }
                if (pageCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                if (groupValue.equals("Artists")) {
                    loadArtists(pageCache.getPageCount());
                } else if (groupValue.equals("Genres")) {
                    loadGenres(pageCache.getPageCount());
                } else if ("discovery_playlist".equals(groupValue)) {
                    loadDiscoveryPlaylist(pageCache.getPageCount());
                } else {
                    loadCols(pageCache.getPageCount());
                }
            }
        });
    }


    /**
     * Recently played never gets a load-more listener, since its whole list comes from one local
     * read; the network-backed groups install setupLoadMore before their offset-0 request.
     */
    public void loadData() {
        if (groupValue.equals("GRP_VALUE_RECENTLY_PLAYED")) {
            loadRecentlyPlayed();
        } else if (groupValue.equals("Artists")) {
            setupLoadMore();
            loadArtists(0);
        } else if (groupValue.equals("Genres") && TextUtils.isEmpty(categoryId)) {
            setupLoadMore();
            loadGenres(0);
        } else if ("discovery_playlist".equals(groupValue)) {
            setupLoadMore();
            loadDiscoveryPlaylist(0);
        } else {
            // Pre-supplied cols are shown directly; pageCache stays empty and no load-more
            // listener is set, so the list holds exactly what the intent carried.
            if (cols != null && cols.size() > 0) {
                showLoading(false);
                showError(false);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setList(cols);
            } else {
                setupLoadMore();
                loadCols(0);
            }
        }
    }

    /**
     * Requests 12 artists from offset, filtered by azLetter. Offset 0 replaces the adapter's rows
     * and later pages are appended, after the page is stored in pageCache. Each callback returns
     * early once the activity is finishing.
     */
    private void loadArtists(int offset) {
        // "ALL" is sent as "" and stays "", so the header below then reads "AZ".
        azLetter = "ALL".equals(azLetter) ? "" : azLetter;
        ApiClient.getMainApi().getArtists(azLetter, offset, 12).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<ArtistsBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        handleLoadError(e);
                    }

                    @Override
                    protected void onData(ArtistsBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        showError(false);
                        adapter.getLoadMoreModule().loadMoreComplete();
                        pageCache.loadPage(offset, bean.getArtists());
                        if (offset == 0) {
                            adapter.setList(bean.getArtists());
                        } else {
                            adapter.addData(bean.getArtists());
                        }
                        if (TextUtils.isEmpty(azLetter)) {
                            azTextView.setText("AZ");
                        } else {
                            azTextView.setText(azLetter);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to the inherited compositeDisposable so this request is disposed
                        // along with it.
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Same page flow as loadArtists with two extra steps: the genres adapter is given the group
     * id, and once the stored page makes pageCache report its end, the footer is ended right away
     * rather than on the next load-more trigger.
     */
    private void loadGenres(int offset) {
        ApiClient.getMainApi().getGenres(offset, 12).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<GenresBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        handleLoadError(e);
                    }

                    @Override
                    protected void onData(GenresBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        showError(false);
                        if (bean.getColgrpDetail() != null) {
                            grpId = String.valueOf(bean.getColgrpDetail().getCountryGrpID());
                        }
                        ((GenresMoreAdapter) adapter).setGrpId(grpId);

                        adapter.getLoadMoreModule().loadMoreComplete();
                        pageCache.loadPage(offset, bean.getGenres());
                        if (offset == 0) {
                            adapter.setList(bean.getGenres());
                        } else {
                            adapter.addData(bean.getGenres());
                        }
                        if (pageCache.isReachedEnd()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        // Unlike loadArtists, an empty or null azLetter leaves the header text
                        // unchanged, and "ALL" is shown as "AZ".
                        if (TextUtils.isEmpty(azLetter)) {
                            return;
                        }
                        if (azLetter.equals("ALL")) {
                            azTextView.setText("AZ");
                        } else {
                            azTextView.setText(azLetter);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Fetches one page of 12 for grpId and azLetter; Charts, Peoples and any group not handled by
     * another loader come through here.
     */
    private void loadCols(int offset) {
        if (categoryId != null) {
            // result unused; throws NumberFormatException on a non-numeric categoryID
            Integer.parseInt(categoryId);
        }
        ApiClient.getMainApi().getMoreCols(offset, 12, grpId, azLetter, null).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<ColMoreBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        handleLoadError(e);
                    }

                    @Override
                    protected void onData(ColMoreBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        showError(false);
                        adapter.getLoadMoreModule().loadMoreComplete();
                        // the people group's page comes as people, every other group's as cols
                        List items = groupValue.equals("Peoples") ? bean.getPeoples() : bean.getCols();
                        pageCache.loadPage(offset, items);
                        if (offset == 0) {
                            adapter.setList(items);
                        } else {
                            adapter.addData(items);
                        }
                        if (TextUtils.isEmpty(azLetter)) {
                            return;
                        }
                        if (azLetter.equals("ALL")) {
                            azTextView.setText("AZ");
                        } else {
                            azTextView.setText(azLetter);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Reads the valid play history from ItemCache on an io thread and shows it on the main thread.
     * The subscriber has only a success callback, so this path never reaches handleLoadError.
     */
    private void loadRecentlyPlayed() {
        showLoading(true);
        Observable.create(new ObservableOnSubscribe<List<Item>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Item>> emitter) throws Exception {
                emitter.onNext(ItemCache.getInstance().getDataCache().getValidHistory());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new Consumer<List<Item>>() {
            @Override
            public void accept(List<Item> data) throws Exception {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                recyclerView.setVisibility(View.VISIBLE);
                showError(false);
                adapter.getLoadMoreModule().loadMoreComplete();
                // Stored as the single page at offset 0. The list is then filled from
                // pageCache.getItems(), not from data.
                pageCache.loadPage(0, data);
                adapter.setList(pageCache.getItems());
            }
        });
    }


    /**
     * Pages the discovery playlist identified by discoveryContentId, which is 0 when the bundle
     * lacks it. A null body still clears the spinner and error page but stores nothing; when the
     * response carries content, its name replaces the title from the intent.
     */
    private void loadDiscoveryPlaylist(int offset) {
        ApiClient.getMainApi().getDiscoveryPlaylist(offset, 12, discoveryContentId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<DiscoveryPlaylistDetailBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        handleLoadError(e);
                    }

                    @Override
                    protected void onData(DiscoveryPlaylistDetailBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        showError(false);
                        adapter.getLoadMoreModule().loadMoreComplete();

                        if (bean != null) {
                            DiscoveriesInfo content = bean.getContent();
                            if (content != null) {
                                titleView.setText(content.getContentName());
                            }
                            pageCache.loadPage(offset, bean.getList());
                            if (offset == 0) {
                                adapter.setList(bean.getList());
                            } else {
                                adapter.addData(bean.getList());
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Handles back, the follower search button, and a view with id error_layout, which reloads
     * from offset 0 with the same group choice as setupLoadMore.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.error_layout:
                showError(false);
                showLoading(true);
                if (groupValue.equals("Artists")) {
                    loadArtists(0);
                } else if (groupValue.equals("Genres")) {
                    loadGenres(0);
                } else if ("discovery_playlist".equals(groupValue)) {
                    loadDiscoveryPlaylist(0);
                } else {
                    loadCols(0);
                }
                break;
            case R.id.ib_search_follower:
                // A negative request code means Android delivers no result back to this activity,
                // so this behaves as a plain start.
                startActivityForResult(new Intent(this, FollowerSearchActivity.class), -1);
                break;
        }
    }

    /**
     * The stub is inflated on the first call only, because a ViewStub can be inflated just once;
     * the kept view is then toggled between VISIBLE and INVISIBLE.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadbar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Also drives the list: showing the error page makes recyclerView GONE, and hiding it makes
     * recyclerView VISIBLE, so every caller that hides the error also reveals the list. Each show
     * sets a fresh tap listener that hides the page, shows the spinner and reloads the first page
     * for the group.
     */
    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (show) {
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    if (groupValue.equals("Artists")) {
                        loadArtists(0);
                    } else if (groupValue.equals("Genres")) {
                        loadGenres(0);
                    } else if ("discovery_playlist".equals(groupValue)) {
                        loadDiscoveryPlaylist(0);
                    } else {
                        loadCols(0);
                    }
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every error code except 2 is toasted with its description. If pageCache already holds rows,
     * the list stays up and the footer is put in its failed state; with nothing loaded yet, the
     * full error page replaces the list.
     */
    private void handleLoadError(ResultException e) {
        if (isFinishing()) {
            return;
        }
        if (2 != e.getCode()) {
            ToastUtils.postToastText(e.getDesc());
        }
        showLoading(false);
        if (pageCache != null && pageCache.getTotalCount() > 0) {
            showError(false);
            recyclerView.getAdapter().notifyDataSetChanged();
            adapter.getLoadMoreModule().loadMoreFail();
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            showError(true);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        if (groupValue.equals("Artists")) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            adapter = new ArtistCardCommonAdapter(this, R.layout.recycle_item_artist_more, pageCache.getItems());
            recyclerView.setAdapter(adapter);
            setupLoadMore();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The intent must carry a "data" bundle. After reading it the order matters: initPageCache
     * gives setupAdapter its item list, initViews finds recyclerView and shows the spinner,
     * setupAdapter creates adapter, and loadData then uses adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_more);
        ButterKnife.bind(this);
        Bundle data = getIntent().getBundleExtra("data");
        grpId = data.getString("grpID");
        categoryId = data.getString("categoryID");
        titleName = data.getString("titleName");
        showPlayBar = data.getBoolean(PlayBarFragment.FRESH_SKIN_KEY, false);
        groupValue = data.getString("groupValue", "");
        // Unchecked cast of the serialized list; null when the key is absent, which loadData
        // treats like an empty list.
        cols = (List<Col>) data.getSerializable("cols");
        colGrpId = data.getString("colGrpID", "");
        discoveryContentId = data.getInt("discovery_content_id", 0);
        discoveriesInfo = (DiscoveriesInfo) data.getSerializable("discovery_data");
        timestamp = 0;
        initPageCache();
        initViews();
        setupAdapter();
        loadData();
    }

    @Override
    public void setTrackPointActive(boolean active) {
        TrackPointAdapter trackAdapter = null;
        if (adapter instanceof TrackPointAdapter) {
            trackAdapter = (TrackPointAdapter) adapter;
        }
        if (trackAdapter != null && trackAdapter.mVisibilityTracker != null) {
            if (active)
                trackAdapter.mVisibilityTracker.checkAll();
            else
                trackAdapter.mVisibilityTracker.checkAuto();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the visibility tracker of whichever adapter is current, after the base class
        // has torn down.
        if (adapter != null && adapter instanceof TrackPointAdapter && ((TrackPointAdapter) adapter).mVisibilityTracker != null) {
            ((TrackPointAdapter) adapter).mVisibilityTracker.release();
        }
    }

    @Override
    public void resetTrackView(boolean init) {
        TrackPointAdapter trackAdapter = null;
        if (adapter instanceof TrackPointAdapter) {
            trackAdapter = (TrackPointAdapter) adapter;
        }
        if (trackAdapter != null) {
            trackAdapter.resetTrackView(init);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a visit event on every resume, not only the first; with title "Hits" the key is
        // "MH_MUSIC_CAT_Hits_MORE_VISIT", paired with grpId, which loadGenres may have replaced.
        sendPageEvent(buildVisitKey(titleName), grpId);
    }

    /**
     * The first parameter receives the full visit key from buildVisitKey; the event also records
     * the current network state.
     */
    private void sendPageEvent(String titleName, String grpID) {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(grpID);
        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData(titleName, evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    private String buildVisitKey(String colGroupName) {
        return "MH_MUSIC_CAT_" + colGroupName + "_MORE_VISIT";
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }
}
