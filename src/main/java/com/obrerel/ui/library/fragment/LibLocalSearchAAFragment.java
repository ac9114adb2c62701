/*
 * Searches the user's locally stored albums or artists by name and lists the matches in a
 * RecyclerView, with a footer and a button that pass the keyword on to online search. The
 * album-or-artist mode and the event source come from the arguments built by newInstance.
 * onViewCreated reads them before it builds the adapter, so it has to run before search, which
 * reads the adapter without a null check. The first search, or a forced one, loads the whole
 * collection on an io thread and keeps it in cachedList. Later searches filter that cache at once
 * on the calling thread, and both paths end in applyResults.
 */
package com.obrerel.ui.library.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.OfflineCollections;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.library.activity.LibraryArtistAlbumSongsActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.image.ImageLoader;

import app.evl.tracking.EvlTracker;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LibLocalSearchAAFragment extends BaseAdFragment implements View.OnClickListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.no_result_layout)
    View mNoResultLayout;
    @BindView(R.id.tv_search_all_bp)
    TextView tvSearchAllBP;

    /**
     * True lists albums, false lists artists. It picks the row layout, the data source and the
     * event labels, and it is read from the "isAlbum" argument.
     */
    private boolean albumMode;
    /**
     * The last keyword given to search. onClick forwards it to the online search screen.
     */
    private String searchKeyword;
    private TrackPointAdapter<OfflineColsInfo> adapter;
    /**
     * The unfiltered collection from the last background load. Once it is set, a search without
     * forceLoad filters it instead of loading again. It is assigned on the io thread.
     */
    private List<OfflineColsInfo> cachedList;
    /**
     * Kept across onCreateView calls so the layout is inflated and bound only once per fragment
     * instance.
     */
    View contentView;
    private View footerView;

    private SourceEvtData sourceData;

    /**
     * Holds the most recent background search so onDestroy can dispose it.
     */
    private Disposable searchDisposable;

    /**
     * Stores the mode and the source under "isAlbum" and "sourceEvtData", the keys that
     * onViewCreated reads back.
     */
    public static LibLocalSearchAAFragment newInstance(boolean isAlbum, SourceEvtData sourceData) {
        LibLocalSearchAAFragment fragment = new LibLocalSearchAAFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAlbum", isAlbum);
        args.putSerializable("sourceEvtData", sourceData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the tracking data of any previous adapter before replacing it. Each branch binds name
     * and content, loads the cover with a placeholder and opens LibraryArtistAlbumSongsActivity
     * with the item, the mode, the source and 2.
     */
    public void createAdapter() {
        if (adapter != null) {
            adapter.clearTrackPointAllViewsData();
        }
        if (albumMode) {
            adapter =
                    new TrackPointAdapter<OfflineColsInfo>(R.layout.item_lib_album_layout, null) {

                        @Override
                        public void convert(BaseViewHolderEx helper, OfflineColsInfo item) {
                            // Registers the row with the tracking adapter at its layout position
                            // before the views are filled.
                            super.convertAddShowView(
                                    helper.itemView(), helper.layoutPosition(), item);
                            helper.setText(R.id.tv_name, item.getName());
                            helper.setText(R.id.tv_size, item.getContent());
                            RoundImageView rivImg = helper.getViewOrNull(R.id.iv_cover);
                            ImageLoader.loadImageWithColor(
                                    rivImg, item.getCoverImg(), R.drawable.default_col_icon);
                            helper.getViewOrNull(R.id.lib_item_album)
                                    .setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LibraryArtistAlbumSongsActivity.start(
                                                            getContext(),
                                                            item,
                                                            albumMode,
                                                            sourceData,
                                                            2);
                                                }
                                            });
                        }
                    };
        } else {
            adapter =
                    new TrackPointAdapter<OfflineColsInfo>(R.layout.item_lib_artist_layout, null) {

                        @Override
                        public void convert(BaseViewHolderEx helper, OfflineColsInfo item) {
                            super.convertAddShowView(
                                    helper.itemView(), helper.layoutPosition(), item);
                            helper.setText(R.id.tv_name, item.getName());
                            helper.setText(R.id.tv_size, item.getContent());
                            int placeholderResId =
                                    "".equals(item.getSex())
                                            ? R.drawable.icon_siger_woman_b
                                            : ("".equals(item.getSex())
                                                    ? R.drawable.icon_siger_group_bg
                                                    : R.drawable.icon_siger_man_b);
                            RoundImageView rivImg = helper.getViewOrNull(R.id.iv_cover);
                            ImageLoader.loadImageWithColor(
                                    rivImg, item.getCoverImg(), placeholderResId);
                            helper.getViewOrNull(R.id.lib_item_artist)
                                    .setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LibraryArtistAlbumSongsActivity.start(
                                                            getContext(),
                                                            item,
                                                            albumMode,
                                                            sourceData,
                                                            2);
                                                }
                                            });
                        }
                    };
        }
    }

    /**
     * Example: if cachedList holds "Blue Nights" and "Red", then search("bl", false) filters
     * synchronously to ["Blue Nights"]. search("bl", true) reloads from storage even when a cache
     * exists. It returns without effect while the fragment is not added.
     */
    public void search(String keyword, boolean forceLoad) {
        if (!isAdded() || this.isDetached()) {
            return;
        }
        // Tracking is paused only when rows are already shown, since those rows are about to be
        // replaced.
        if (adapter.getData().size() > 0) {
            setTrackActive(false);
            setTrackPaused(true);
        }
        searchKeyword = keyword;
        if (cachedList != null && !forceLoad) {
            List<OfflineColsInfo> filtered = filterByName(keyword, cachedList);
            applyResults(keyword, filtered);
            return;
        }
        // The load runs on an io thread and the result is applied on the main thread. The keyword
        // is captured per request, so each result is shown with the keyword that produced it.
        searchDisposable =
                Observable.<List<OfflineColsInfo>>create(emitter -> loadInBackground(keyword, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(list -> onSearchResult(keyword, list), throwable -> {});
    }

    /**
     * Loads the data set in background thread and emits the filtered list
     */
    private void loadInBackground(String keyword, ObservableEmitter emitter) throws Exception {
        // The source depends on the mode: offline albums, or offline artists queried with the
        // "SELECT_ALPHABETICAL" argument.
        List<OfflineColsInfo> offlineLists =
                albumMode
                        ? OfflineCollections.getOfflineAlbums()
                        : DownloadCacheManager.getInstance().getOfflineArtists("SELECT_ALPHABETICAL");
        // The cache is stored before filtering, so the next non-forced search skips this load.
        cachedList = offlineLists;
        List<OfflineColsInfo> filtered = filterByName(keyword, offlineLists);
        emitter.onNext(filtered);
        emitter.onComplete();
    }

    /**
     * Matching is a case-insensitive substring test that keeps the source order. Example: "ROCK"
     * matches "Classic Rock". An empty keyword, or an item without a name, never matches, so an
     * empty keyword yields an empty list.
     */
    private List<OfflineColsInfo> filterByName(
            String keyword, List<OfflineColsInfo> offlineColsInfos) {
        List<OfflineColsInfo> list = new ArrayList<>();
        for (OfflineColsInfo col : offlineColsInfos) {
            if (!TextUtils.isEmpty(col.getName())
                    && !TextUtils.isEmpty(keyword)
                    && col.getName().toLowerCase().contains(keyword.toLowerCase())) {
                list.add(col);
            }
        }

        return list;
    }

    private void onSearchResult(String keyword, List list) throws Exception {
        applyResults(keyword, list);
    }

    /**
     * Updates the visibility first and then replaces the adapter's rows. Without an adapter, only
     * the visibility changes.
     */
    private void applyResults(String keyword, List<OfflineColsInfo> list) {
        updateResultViews(keyword, list.isEmpty());
        if (adapter != null) {
            adapter.setList(list);
        }
    }

    /**
     * There are three states. An empty keyword hides both views even though the list is empty. A
     * keyword with no matches shows the no-result layout. Matches show the footer with its
     * online-search link.
     */
    private void updateResultViews(String keyword, boolean isResultEmpty) {
        if (TextUtils.isEmpty(keyword)) {
            mNoResultLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else if (isResultEmpty) {
            mNoResultLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        } else {
            mNoResultLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached through the ButterKnife binding and through the footer link, which passes
     * tvSearchAllBP so the id case matches. Example: albums with no rows report
     * "LIB_SEARCH_TAB_Albums_BLANKONLINE_CLICK". click_from is "ALBUM" or "ARTIST".
     */
    @Override
    @OnClick(R.id.tv_search_all_bp)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_all_bp:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchContent", this.searchKeyword);
                    bundle.putString("click_from", this.albumMode ? "ALBUM" : "ARTIST");
                    ActivityLauncher.startActivity(
                            this.getContext(), OnLineSearchMainActivity.class, bundle);
                    String evtName =
                            String.format(
                                    adapter.getData().isEmpty()
                                            ? "LIB_SEARCH_TAB_%s_BLANKONLINE_CLICK"
                                            : "LIB_SEARCH_TAB_%s_MOREONLINE_CLICK",
                                    albumMode ? "Albums" : "Artists");
                    EvlTracker.getInstance().reportClick(evtName);
                }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a reused view, it is detached from its old parent, because adding a view that still
        // has a parent throws IllegalStateException.
        if (contentView == null) {
            contentView =
                    inflater.inflate(
                            R.layout.local_search_artist_album_layout, container, false);
            ButterKnife.bind(this, contentView);
        } else {
            ViewGroup p = (ViewGroup) contentView.getParent();
            if (p != null) {
                p.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposing stops a pending result from reaching views after the fragment is
            // destroyed.
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String evtName =
                String.format("LIB_SEARCH_TAB_%s_VISIT", albumMode ? "Albums" : "Artists");
        // Reports a visit each time the fragment resumes, labelled by mode.
        EvlTracker.getInstance().reportVisit(evtName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read here, before createAdapter, so the adapter is built for the right
        // mode and source.
        Bundle b = getArguments();
        if (b != null) {
            albumMode = b.getBoolean("isAlbum");
            sourceData = (SourceEvtData) b.getSerializable("sourceEvtData");
        }
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mNoResultLayout.setVisibility(View.GONE);
        createAdapter();
        // The footer is inflated without a parent and stays hidden until updateResultViews finds
        // matches.
        footerView =
                LayoutInflater.from(view.getContext())
                        .inflate(R.layout.footer_local_music_search, null);
        footerView.setVisibility(View.GONE);
        adapter.addFooterView(footerView);
        tvSearchAllBP.setTextColor(SkinAttribute.bgColor5);
        footerView
                .findViewById(R.id.tv_bottom_search)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LibLocalSearchAAFragment.this.onClick(tvSearchAllBP);
                            }
                        });
        recycler.setAdapter(adapter);
        // Registers the recycler and the adapter with the tracking session under "LIB_SEARCH_TAB"
        // and the mode's tab label.
        getTrackSession().bindSingleAdapter(
                        recycler,
                        adapter,
                        "LIB_SEARCH_TAB",
                        albumMode ? "Albums" : "Artists");
    }

    @Override
    public void onTrackReady() {
        super.onTrackReady();
        if (this.recycler != null) {
            this.recycler.scrollToPosition(0);
        }
    }

}
