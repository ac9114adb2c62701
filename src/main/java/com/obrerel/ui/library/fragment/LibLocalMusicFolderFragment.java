/*
 * Lists folders from DownloadCacheManager in a RecyclerView under a header that shows the folder
 * count. fragmentType chooses the data source: music folders when it ends with "lib_music_folder",
 * otherwise other folders. The first requestLoad starts loading, and later reloads come from
 * media-scanner-finished broadcasts and from cache-change events on LiveEventBus. Each load runs
 * the query on the RxJava io scheduler, delivers the result on the main thread, and applies it
 * only while the fragment is still added. The root view is cached across view recreations.
 */
package com.obrerel.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.library.adapter.LocalMusicFolderAdapter;
import com.obrerel.util.FormatUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

import io.reactivex.functions.Consumer;

import playback.stats.PlaybackStats;

@SuppressLint("ValidFragment")
public class LibLocalMusicFolderFragment extends BaseAdFragment {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.tov_folders)
    LibraryTopOperationView tovFolders;

    /**
     * A new adapter is created with an empty list on each onViewCreated and filled in by
     * loadFolders.
     */
    public LocalMusicFolderAdapter adapter;
    private View rootView;
    /**
     * Set by the first requestLoad. If the view is recreated after that, onViewCreated reloads so
     * the new adapter gets data.
     */
    private boolean dataLoaded;
    /**
     * Must be non-null whenever loadFolders runs, because the subscription calls endsWith on it.
     */
    private String fragmentType;
    private MediaScanReceiver scanReceiver;

    public static LibLocalMusicFolderFragment newInstance(String fragmentType) {
        LibLocalMusicFolderFragment fragment = new LibLocalMusicFolderFragment();
        Bundle args = new Bundle();
        args.putString("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The observer is bound to this fragment's lifecycle, so it is removed when the fragment is
     * destroyed. Every cache-changed event triggers a full reload.
     */
    private void registerCacheObserver() {
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, new Observer<PlaybackStats>() {
            @Override
            public void onChanged(PlaybackStats playbackStats) {
                loadFolders();
            }
        });

    }
    private void loadFolders() {
        Disposable disposable =
                Observable.create(
                        new ObservableOnSubscribe<List<OfflineColsInfo>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<OfflineColsInfo>> e) throws Exception {
                                // For example, "x_lib_music_folder" selects getMusicFolders("All")
                                // and any other value selects getOtherFolders("All").
                                e.onNext(
                                        fragmentType.endsWith("lib_music_folder")
                                                ? DownloadCacheManager.getInstance().getMusicFolders("All")
                                                : DownloadCacheManager.getInstance().getOtherFolders("All"));
                                e.onComplete();
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<OfflineColsInfo>>() {
                            @Override
                            public void accept(List<OfflineColsInfo> list) throws Exception {
                                // The result arrives asynchronously and may land after the
                                // fragment has been removed or its activity destroyed, so it is
                                // dropped in those cases.
                                if (isAdded()
                                        && !isDetached()
                                        && !ImageLoader.isContextDestroyed(getActivity())) {
                                    showTrackCount(list.size());
                                    adapter.setList(list);
                                }
                            }
                        });
        // Tracked so the subscription is disposed with the others. If disposables is null,
        // it is not tracked.
        if (disposables != null) disposables.add(disposable);
    }

    /**
     * Picks between the single and plural folder strings based on the count, then makes the header
     * visible.
     */
    private void showTrackCount(int count) {
        String trackCount =
                FormatUtils.formatPluralTarget(
                        count,
                        getResources().getString(R.string.folders_single_count),
                        getResources().getString(R.string.folders_counts));
        tovFolders.setTvTrackCount(trackCount);
        tovFolders.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestLoad(Object o) {
        super.requestLoad(o);
        // Only the first request triggers a load. Later refreshes come from scan and cache
        // events.
        if (dataLoaded) return;
        // The flag is set before the asynchronous load starts, so a second request made while
        // loading does not start another load.
        dataLoaded = true;
        loadFolders();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver holds this fragment only through a weak reference.
        scanReceiver = new MediaScanReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The scanner-finished broadcast carries a file URI. A filter without a data scheme would
        // not match an intent that has data, so the scheme is required here.
        filter.addDataScheme("file");
        getActivity().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        // Registered in onActivityCreated, after the fragment has a lifecycle owner to bind the
        // observer to.
        registerCacheObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated with no parent, so the layout parameters on the layout's root element are
            // not applied.
            rootView = inflater.inflate(R.layout.fragment_lib_music_folders_layout, null);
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
    public void onDestroyView() {
        super.onDestroyView();
        if (scanReceiver != null) {
            // Pairs with the registration in onActivityCreated. The field is then nulled so a
            // later call does not unregister a second time, which would throw.
            getActivity().unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Produces "LIB_LOCAL_TAB_Folders_VISIT", and reports it on every resume.
        String pageName = String.format("LIB_LOCAL_TAB_%s_VISIT",
                "Folders");
        EvlTracker.getInstance().reportVisit(pageName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getString("fragmentType");
        }
        // Fills in a zero count and then hides the header until the first load finishes and shows
        // it again.
        showTrackCount(0);
        tovFolders.setVisibility(View.GONE);
        adapter = new LocalMusicFolderAdapter(null, fragmentType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (dataLoaded) loadFolders();
    }

    @Override
    public void onTrackReady() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Reloads folders when the media scan finishes. The weak reference keeps the registered
     * receiver from holding the fragment alive, and a reload happens only while the fragment is
     * still attached.
     */
    private static class MediaScanReceiver extends BroadcastReceiver {
        WeakReference<LibLocalMusicFolderFragment> fragmentRef;

        public MediaScanReceiver(LibLocalMusicFolderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached()) {
                fragmentRef.get().loadFolders();
            }
        }
    }
}
