/*
 * Shows the user's offline albums or artists in a vertical list, choosing which by the "isAlbum"
 * argument, with a sort button, an A–Z index, an empty-state header and a recommendation footer.
 * onViewCreated reads the arguments and the saved sort key and builds the adapter over the shared
 * items list. requestLoad queries DownloadCacheManager on the io scheduler, then on the main
 * thread refills items, updates the count, header and index, and calls loadRecommendCols.
 * LibraryRecommendHelper answers through recommendCallback, which fills the footer and hides the
 * spinner. The loaded flag lets only one load run until resetLoaded clears it; cache-change and
 * download-finished events clear it and reload.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.home.adapter.RecommendColsAdapter;
import com.obrerel.ui.library.activity.LibraryArtistAlbumSongsActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.library.helper.LibraryRecommendHelper;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import playback.stats.PlaybackStats;

/**
 * Serves as the click listener for the empty-state button and as the child-button listener of the
 * top operation view, whose right button opens the sort dialog.
 */
public class LibLocalArtistAlbumFragment extends BaseAdFragment implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {


    @BindView(R.id.tov_artist_album)
    LibraryTopOperationView tovArtistAlbum;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.slideView)
    SlideView slideView;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    /**
     * Inflated from loadBar on the first showLoading call and reused afterwards; null until then.
     */
    private View loadingView;
    View rootView;

    /**
     * Set to true when a load starts, not when it finishes, so repeated requestLoad calls are
     * ignored until resetLoaded clears it.
     */
    private boolean loaded;
    private boolean isAlbum;
    /**
     * Sort key handed to DownloadCacheManager; the letter index is shown only when it equals
     * "SELECT_ALPHABETICAL".
     */
    private String sortType;
    private LinearLayoutManager layoutManager;
    private LibraryLocalMusicNewActivity activity;
    private TrackPointAdapter<OfflineColsInfo> adapter;

    /**
     * Same list instance the adapter was built with, so loads clear and refill it in place rather
     * than replacing it.
     */
    private List<OfflineColsInfo> items;
    /**
     * Time of the last accepted sort-button click, used to drop clicks less than 700 ms apart.
     */
    private long lastClickTime = 0;
    private SourceEvtData sourceEvtData;
    private RecommendColsAdapter recommendAdapter;
    View headerView;
    View footerView;
    /**
     * Display height in pixels, read in onCreate; at 854 or less the empty-state image is hidden.
     */
    int screenHeight = 0;

    /**
     * Returns the index of the first item whose name starts with the letter, ignoring case, or -1
     * if none does. "#" instead matches the first name whose first character is not a letter.
     * Example: names ["abba", "Beatles"] with "b" give 1; names ["1975", "abba"] with "#" give 0.
     */
    private int getPositionForLetter(String letter) {
        if (letter.equals("#")) {
            int index = 0;
            for (OfflineColsInfo track : items) {
                char[] chars = track.name.toCharArray();
                if (chars.length > 0 && !Character.isLetter(chars[0])) {
                    return index;
                }
                index++;
            }
        } else {
            int index = 0;
            for (OfflineColsInfo track : items) {
                String trackName = track.name;
                if (!TextUtils.isEmpty(trackName) && trackName.toUpperCase().startsWith(letter.toUpperCase())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Moves the matched row to the top of the list where possible. A row above the viewport, or
     * the first visible one, is reached with scrollToPosition. A visible row is scrolled by its
     * child's top offset; the child index is relative to the first visible row, so position 12
     * with row 10 first visible reads child 2. A row below the viewport only goes through
     * scrollToPosition, which brings it into view.
     */
    private void scrollToLetterPosition(int position) {
        if (position < 0) return;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisibleItemPosition) {
            recycler.scrollToPosition(position);
        } else if (position <= lastVisibleItemPosition) {
            int top = recycler.getChildAt(position - firstVisibleItemPosition).getTop();
            recycler.scrollBy(0, top);
        } else {
            recycler.scrollToPosition(position);
        }
    }

    /**
     * The two argument keys are read back in onViewCreated.
     */
    public static LibLocalArtistAlbumFragment newInstance(boolean isAlbum, SourceEvtData sourceEvtData) {
        LibLocalArtistAlbumFragment fragment = new LibLocalArtistAlbumFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAlbum", isAlbum);
        args.putSerializable("sourceEvtData", sourceEvtData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both observers are bound to this fragment's lifecycle. They reload only if a load already
     * ran. requestLoad(null) keeps the current sortType, because null is not a String.
     */
    private void registerLiveEvents() {
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
                .observe(this, new Observer<PlaybackStats>() {
                    @Override
                    public void onChanged(PlaybackStats object) {
                        if (isAdded() && !isDetached() && loaded) {
                            resetLoaded();
                            requestLoad(null);
                        }
                    }
                });

        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                // The constant comes first, so a null action just fails the check.
                if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction()) && isAdded() && !isDetached()) {
                    if (loaded) {
                        resetLoaded();
                        requestLoad(null);
                    }
                }

            }
        });
    }

    /**
     * The stub can be inflated only once, so the inflated view is kept and its visibility toggled
     * from then on.
     */
    private void showLoading(boolean show) {
        if (loadingView == null)
            loadingView = loadBar.inflate();
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A non-empty list shows the "you may also like" footer. The footer view, its horizontal
     * layout manager and its adapter are created once. Later calls only push the new list through
     * setList. A null or empty list removes the footer if it was ever inflated.
     */
    private void showRecommendFooter(List<Col> cols) {
        if (cols != null && cols.size() > 0) {
            if (footerView == null) {
                footerView = View.inflate(getActivity(), R.layout.footer_you_may_also_like, null);
            }
            // Keeps the same footer from being added to the adapter twice.
            if (adapter.getFooterLayoutCount() == 0) {
                adapter.addFooterView(footerView);
            }
            RecyclerView recommendRecyclerView = footerView.findViewById(R.id.recyclerViewAlsoLike);
            if (recommendRecyclerView.getLayoutManager() == null) {
                recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            }
            int colsWidthNum = isAlbum ? 5 : 2;
            if (recommendAdapter == null) {
                // Album and artist recommendations are reported under different source names.
                SourceEvtData foowerSourceEvtData;
                if (isAlbum) {
                    foowerSourceEvtData =
                            new SourceEvtData("Lib_Local_Albums_YMAL", "Lib_Local_Albums_YMAL");
                } else {
                    foowerSourceEvtData =
                            new SourceEvtData("Lib_Local_Artists_YMAL", "Lib_Local_Artists_YMAL");
                }
                recommendAdapter = new RecommendColsAdapter(getActivity(), cols, colsWidthNum);
                recommendAdapter.setInHeaderOrFooter(true);
                recommendAdapter.setSourceEvtData(foowerSourceEvtData);
                recommendRecyclerView.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.setList(cols);
            }
            recommendRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (footerView != null) {
                adapter.removeFooterView(footerView);
            }
        }
    }

    /**
     * Shows or hides the top bar and the index by count, then writes the count label. Example: 3
     * albums give "(3 albums)", 1 gives "(1 album)", with the resource strings lowercased. A count
     * of 0 hides the bar, and no text is set.
     */
    private void updateTrackCount(int size) {
        if (size > 0) {
            slideView.setVisibility("SELECT_ALPHABETICAL".equals(sortType) ? View.VISIBLE : View.GONE);
            tovArtistAlbum.setVisibility(View.VISIBLE);
        } else {
            slideView.setVisibility(View.GONE);
            tovArtistAlbum.setVisibility(View.GONE);
        }
        // Skips setting the label when the bar was just hidden by an empty list.
        if (tovArtistAlbum.getVisibility() != View.VISIBLE) return;
        if (isAlbum) {
            if (size > 1) {
                tovArtistAlbum.setTvTrackCount("(" + size + " " + getResources().getString(R.string.albums).toLowerCase() + ")");
            } else {
                tovArtistAlbum.setTvTrackCount("(" + size + " " + getResources().getString(R.string.album).toLowerCase() + ")");
            }
        } else {
            if (size > 1) {
                tovArtistAlbum.setTvTrackCount("(" + size + " " + getResources().getString(R.string.artists).toLowerCase() + ")");
            } else {
                tovArtistAlbum.setTvTrackCount("(" + size + " " + getResources().getString(R.string.artist).toLowerCase() + ")");
            }
        }
    }

    /**
     * super.requestLoad runs before the loaded check, so the base class sees every call. The query
     * runs on the io scheduler and the result is delivered on the main thread.
     */
    @Override
    public void requestLoad(Object arg) {
        super.requestLoad(arg);
        if (loaded) return;
        loaded = true;

        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<OfflineColsInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<OfflineColsInfo>> emitter) throws Exception {
                        // A String argument, such as a newly chosen sort key, replaces sortType
                        // before the query. Other arguments leave it as it is.
                        if (arg instanceof String) sortType = (String) arg;
                        if (isAlbum) {
                            emitter.onNext(DownloadCacheManager.getInstance().getOfflineMusicSorted(sortType));
                        } else {
                            emitter.onNext(DownloadCacheManager.getInstance().getOfflineArtists(sortType));
                        }
                        emitter.onComplete();

                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<List<OfflineColsInfo>>() {

                    @Override
                    public void accept(List<OfflineColsInfo> offlineMusics) throws Exception {

                        //检查状态，如果不满足条件直接返回不刷新页面
                        if (!isAdded() || isDetached()
                                || null == activity
                                || activity.isFinishing()
                                || activity.isDestroyed()) {
                            return;
                        }

                        // Refilled in place because the adapter holds this same list.
                        items.clear();
                        items.addAll(offlineMusics);
                        updateTrackCount(items.size());
                        adapter.notifyDataSetChanged();
                        // An empty result shows the empty-state header with its "discover" button;
                        // a non-empty one removes it.
                        if (items == null || items.size() <= 0) {
                            if (headerView == null) {
                                headerView = View.inflate(getActivity(), R.layout.header_you_mal_also_like_empty, null);
                                headerView.findViewById(R.id.error_img).setVisibility(screenHeight <= 854 ? View.GONE : View.VISIBLE);
                                headerView.findViewById(R.id.bt_empty_tx).setOnClickListener(LibLocalArtistAlbumFragment.this);
                                TextView emptyTx = (TextView) headerView.findViewById(R.id.empty_tx);
                                emptyTx.setText(R.string.library_local_no_music_tip);
                            }
                            // The impression is reported only when the header is actually added,
                            // e.g. "LIB_LOCAL_TAB_Albums_BUT_DISCOVERY_IMPRESS", not on every
                            // empty reload.
                            if (adapter.getHeaderLayoutCount() == 0) {
                                adapter.addHeaderView(headerView);
                                String tag = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_IMPRESS", isAlbum ? "Albums" : "Artists");
                                EvlTracker.getInstance().reportImpress(tag);
                            }
                        } else {
                            if (headerView != null) {
                                adapter.removeHeaderView(headerView);
                            }
                        }
                        // Recommendations are requested after every load, whether the list is
                        // empty or not.
                        loadRecommendCols();
                    }
                });
        // disposables comes from the base class; when it is null, the subscription is not tracked.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Both result callbacks feed the footer, and onFinish hides the spinner. The field is cleared
     * in onDestroy.
     */
    private LibraryRecommendHelper.RecommendCallback<Col> recommendCallback = new LibraryRecommendHelper.RecommendCallback<Col>() {
        @Override
        public void onItems(List<Col> data) {
            showRecommendFooter(data);
        }

        @Override
        public void onRecommend(List<Col> data) {
            showRecommendFooter(data);
        }

        @Override
        public void onFinish() {
            showLoading(false);
        }
    };
    /**
     * Set when a networked recommendation request starts; while true, loadRecommendCols returns at
     * once.
     */
    private boolean recommendLoading;

    /**
     * Without a network it hides the spinner, loads local collections and leaves recommendLoading
     * unset. With a network it sets the flag, shows the spinner and waits for onFinish to hide it.
     * The count passed to the helper is 1 for albums and 2 for artists.
     */
    public void loadRecommendCols() {
        if (recommendLoading) {
            return;
        }

        int number;
        if (isAlbum()) {
            number = 1;
        } else {
            number = 2;
        }

        if (!AppUtils3.isNetworkConnected()) {
            showLoading(false);
            LibraryRecommendHelper.loadLocalCols(disposables, recommendCallback, number);
            return;
        }

        recommendLoading = true;
        showLoading(true);
        LibraryRecommendHelper.loadRecommendCols(disposables, recommendCallback, number);
    }

    /**
     * Clears the track-point data of any earlier adapter and drops the footer view, so the new
     * adapter inflates its own footer. Album and artist rows use different layouts. Both open
     * LibraryArtistAlbumSongsActivity with this fragment's isAlbum and sourceEvtData.
     */
    public void initAdapter() {
        if (adapter != null)
            adapter.clearTrackPointAllViewsData();
        footerView = null;
        if (isAlbum) {
            adapter = new TrackPointAdapter<OfflineColsInfo>(R.layout.item_lib_album_layout, items) {
                @Override
                public void convert(BaseViewHolderEx holder, OfflineColsInfo item) {
                    super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
                    holder.setText(R.id.tv_name, item.getName());
                    holder.setText(R.id.tv_size, item.getContent());
                    ImageLoader.loadImageWithColor((RoundImageView) holder.getViewOrNull(R.id.iv_cover), item.getCoverImg(), R.drawable.default_col_icon);
                    holder.getViewOrNull(R.id.lib_item_album).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LibraryArtistAlbumSongsActivity.start(getContext(), item, LibLocalArtistAlbumFragment.this.isAlbum,
                                    LibLocalArtistAlbumFragment.this.sourceEvtData, 1);
                        }
                    });
                }
            };
        } else {
            adapter = new TrackPointAdapter<OfflineColsInfo>(R.layout.item_lib_artist_layout, items) {
                @Override
                public void convert(BaseViewHolderEx holder, OfflineColsInfo item) {
                    super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
                    holder.setText(R.id.tv_name, item.getName());
                    holder.setText(R.id.tv_size, item.getContent());
                    // Fallback drawable handed to ImageLoader along with the cover URL.
                    int drawable = R.drawable.icon_siger_man_b;
                    if ("".equals(item.getSex())) {
                        drawable = R.drawable.icon_siger_woman_b;
                    } else if ("".equals(item.getSex())) {
                        drawable = R.drawable.icon_siger_group_bg;
                    }
                    ImageLoader.loadImageWithColor((RoundImageView) holder.getViewOrNull(R.id.iv_cover), item.getCoverImg(), drawable);
                    holder.getViewOrNull(R.id.lib_item_artist).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LibraryArtistAlbumSongsActivity.start(getContext(), item, LibLocalArtistAlbumFragment.this.isAlbum,
                                    LibLocalArtistAlbumFragment.this.sourceEvtData, 1);
                        }
                    });
                }
            };
        }
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    /**
     * Allows the next requestLoad to run a query again.
     */
    public void resetLoaded() {
        this.loaded = false;
    }

    @Override
    public void onLeftClick() {

    }

    /**
     * Ignores clicks while the list is empty and clicks within 700 ms of the last accepted one.
     * Example: clicks at 1000 ms and 1500 ms give diff 500, so the second is dropped. A zero or
     * negative diff passes.
     */
    @Override
    public void onRightClick(int type) {
        if (items == null || items.isEmpty()) return;
        long diff = System.currentTimeMillis() - lastClickTime;
        if (diff > 0 && diff < 700L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        activity.showSortDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, so the observers follow the fragment's lifecycle.
        registerLiveEvents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be LibraryLocalMusicNewActivity, or this cast throws ClassCastException;
        // the sort dialog and finish calls rely on it.
        activity = (LibraryLocalMusicNewActivity) context;
    }

    /**
     * The empty-state button reports a click, closes the host activity and posts 0 on the
     * "Jump_to_the_home_key" event.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_empty_tx) {
            String tag = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_CLICK", isAlbum ? "Albums" : "Artists");
            EvlTracker.getInstance().reportClick(tag);
            activity.finish();
            LiveEventBus.get("Jump_to_the_home_key").post(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and bound once and then reused. On later calls it is first
        // detached from its old parent, because a view that still has a parent cannot be added to
        // another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.local_artist_album_layout, container, false);
            ButterKnife.bind(this, rootView);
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
        // Dropped so the helper's pending work no longer reaches this fragment.
        recommendCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        String tag = String.format("LIB_LOCAL_TAB_%s_VISIT", isAlbum ? "Albums" : "Artists");
        EvlTracker.getInstance().reportVisit(tag);
    }

    /**
     * Arguments are read here, so isAlbum and sourceEvtData are unset before the view exists. The
     * sort key comes from preferences, defaulting to "SELECT_DATA_ADDED". Each call creates a new
     * items list and adapter, then hides the top bar and the index until data arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAlbum = bundle.getBoolean("isAlbum");
            sourceEvtData = (SourceEvtData) bundle.getSerializable("sourceEvtData");
        }
        if (isAlbum) {
            sortType = PreferenceUtils.getString("offline_saves_album_sort_select_result", "SELECT_DATA_ADDED");
        } else {
            sortType = PreferenceUtils.getString("offline_saves_artist_sort_select_result", "SELECT_DATA_ADDED");
        }
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        initAdapter();
        recycler.setAdapter(adapter);
        tovArtistAlbum.setOnChildBtnClickListener(this);
        tovArtistAlbum.setVisibility(View.GONE);
        updateTrackCount(0);
        // Maps a tapped index letter to the first matching row and scrolls there; a letter with no
        // match returns -1, which scrollToLetterPosition ignores.
        slideView.setOnItemClickListener(new SlideView.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                int position = getPositionForLetter(letter);
                scrollToLetterPosition(position);
            }
        });
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // Guards against calls made before the view is bound.
        if (recycler != null) {
            recycler.scrollToPosition(0);
        }
    }
}
