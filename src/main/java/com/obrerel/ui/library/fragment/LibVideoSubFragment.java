/*
 * Shows the locally stored videos of the library screen as a list inside a
 * LibraryLocalMusicNewActivity host, which the fragment casts to on attach and uses for its sort,
 * filter and permission dialogs. refreshVideos runs queryVideoFiles on an io scheduler, then
 * onVideosLoaded fills the shared videos list on the main thread and updates the adapter, empty
 * view and top bar. The loading flag gates both repeated loads and the media-scan, cache and
 * download listeners, which call resetLoading before requestLoad to force a fresh query. A letter
 * side bar scrolls to the first matching name and is shown only for the alphabetical sort.
 */
package com.obrerel.ui.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.permission.PhonePermissionTipView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.VideoMultiSelectDialog;
import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.ui.comment.adapter.VideoListCommentAdapter;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.video.activity.VideoActivity;
import com.obrerel.util.PermissionUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.widget.VideoCountFormatter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import playback.stats.PlaybackStats;

import java.util.ArrayList;
import java.util.List;

public class LibVideoSubFragment extends BaseAdFragment implements View.OnClickListener ,
        LibraryTopOperationView.ChildBtnClickListener {

    private LinearLayoutManager layoutManager;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    /**
     * Backing list shared with the adapter and the multi-select dialog; it is cleared and refilled
     * in place on each load, never replaced.
     */
    private List<Video> videos = new ArrayList<>();
    @BindView(R.id.slideView)
    SlideView slideView;
    @BindView(R.id.tov_video)
    LibraryTopOperationView tovVideo;

    public VideoListCommentAdapter adapter;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    @BindView(R.id.empty_layout)
    View emptyLayout;
    @BindView(R.id.bt_empty_tx)
    TextView btEmptyTx;
    @BindView(R.id.empty_tx)
    TextView emptyTx;
    @BindView(R.id.vs_phone_permission)
    ViewStub vsPhonePermission;
    private PhonePermissionTipView phonePermissionTip;

    /**
     * Makes requestPhonePermission fire at most once per fragment instance.
     */
    private boolean permissionRequested;
    /**
     * Set when a load starts and cleared only by resetLoading, not when results arrive. Until
     * resetLoading runs, later refreshVideos calls return early, while the event listeners react
     * only while it is true.
     */
    private boolean loading;

    View rootView;

    LibraryLocalMusicNewActivity activity;
    private boolean firstCreateTab;
    private Disposable disposable;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any other activity; every later
        // use of activity relies on this cast.
        activity = ((LibraryLocalMusicNewActivity) context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default sort is by date added, so queryVideoFiles takes its second branch unless the
        // user picked alphabetical.
        sortType = PreferenceUtils.getString("offline_saves_video_sort_select_result", "SELECT_DATA_ADDED");
        // When the activity reports the video filter as enabled, the stored filter is ignored and
        // the tab starts unfiltered with "All".
        filterType = !activity.isVideoFilterEnabled() ? PreferenceUtils.getString("filter_select_video_result", "All") : "All";
        emptyTx.setText(R.string.library_local_no_video_tip);
        btEmptyTx.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        adapter = new VideoListCommentAdapter(getActivity(), videos, null, false);
        adapter.setSourceEvtData(new SourceEvtData("Lib_Local_Videos", null));
        adapter.setRecyclerView(recyclerView);
        // slideView is reassigned here from the view even though the binding already set it; both
        // point at the same id.
        adapter.setSelectStatusAll(true);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        slideView = view.findViewById(R.id.slideView);
        slideView.setOnItemClickListener(new SlideView.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                int position = findPositionForLetter(letter);
                scrollToPosition(position);
            }
        });
        tovVideo.setOnChildBtnClickListener(this);
        tovVideo.setVisibility(View.GONE);
        // Starts with a count of zero, which hides the side bar and the right-hand buttons until
        // the first load finishes.
        updateTopBar(0);
    }

    /**
     * 申请手机权限
     */
    private void requestPhonePermission() {
        // Skips when a request was already made or the fragment is not attached; 713 is the same
        // type code passed to PermissionUtils in onResume and to the tip view.
        if (permissionRequested || activity == null) return;
        activity.handleStoragePermission(713);
        permissionRequested = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so ButterKnife binds only once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_sub_layout, null);
            ButterKnife.bind(this, rootView);
        } else {
            // A cached view may still sit in its previous container, and a view can have only one
            // parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private int findPositionForLetter(String selected) {
        // "#" matches the first name whose first character is not a letter; any other letter
        // matches a case-insensitive prefix. For names "apple", "1 clip", "Bob", "#" gives 1 and
        // "b" gives 2.
        if ("#".equals(selected)) {
            int index = 0;
            for (Video vi : videos) {
                char[] chars = vi.getName().toCharArray();
                if (chars.length > 0 && !Character.isLetter(chars[0])) {
                    return index;
                }
                index++;
            }
        } else {
            int index = 0;
            for (Video vi : videos) {
                if (!TextUtils.isEmpty(vi.getName()) && vi.getName().toUpperCase().startsWith(selected.toUpperCase())) {
                    return index;
                }
                index++;
            }
        }
        // Returned when nothing matches; scrollToPosition ignores negative positions.
        return -1;
    }

    private String filterType;
    private String sortType;

    private BroadcastReceiver mediaScanReceiver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            firstCreateTab = arguments.getBoolean("isFirstCreateTab");
        }
        // The receiver and the two observers are set up only once per instance, even if this
        // method runs again for a retained fragment.
        if (mediaScanReceiver == null) {
            mediaScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignored until some load has started, so a tab that never loaded is not
                    // loaded by a scan broadcast.
                    if (!loading) return;
                    resetLoading();
                    requestLoad(null);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme("file");
            activity.registerReceiver(mediaScanReceiver, intentFilter, Context.RECEIVER_EXPORTED);

            Observer<PlaybackStats> playbackStatsObserver = new Observer<PlaybackStats>() {
                @Override
                public void onChanged(PlaybackStats playbackStats) {
                    // With filter "All" every cache change reloads; "Other Sources" reloads only
                    // when the stats report ads, and any other filter only when they report skips.
                    if (!loading) return;
                    //不过滤
                    if ("All".equals(filterType)) {
                        resetLoading();
                        requestLoad(null);
                        //过滤Other Sources
                    } else if ("Other Sources".equals(filterType) && playbackStats.hasAds()) {
                        resetLoading();
                        requestLoad(null);
                    } else if (!"Other Sources".equals(filterType) && playbackStats.hasSkips()) {
                        resetLoading();
                        requestLoad(null);
                    }
                }
            };
            // Tied to this fragment's lifecycle, so the observer is removed automatically on
            // destroy.
            LiveEventBus.get("LOCAL_VIDEO_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, playbackStatsObserver);

            Observer<DownloadStatus> downloadStatusObserver = new Observer<DownloadStatus>() {
                @Override
                public void onChanged(DownloadStatus downloadStatus) {
                    if (!loading) return;
                    if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                        resetLoading();
                        requestLoad(null);
                    }
                }
            };
            DownloadStatusNotifier.observe(this, downloadStatusObserver);
        }

        // Only the tab created first loads here. Other tabs load when requestLoad is called on
        // them.
        if (firstCreateTab) {
            requestLoad(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from the same activity used for registration; a failure, for example
            // when nothing was registered, is swallowed.
            activity.unregisterReceiver(mediaScanReceiver);
        } catch (Exception e) {

        }
    }


    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_empty_tx) {
            String itemName = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_CLICK", "Videos");
            EvlTracker.getInstance().reportClick(itemName);
            // The library activity is closed before the video screen is launched from it.
            activity.finish();
            ActivityLauncher.startActivity(activity, VideoActivity.class);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Cancels a load still in flight so onVideosLoaded does not touch views that are going
            // away.
            if (null != disposable && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void requestLoad(Object loadType) {
        super.requestLoad(loadType);
        // Every external load request reuses the current filter, so only the query reruns and
        // nothing stored changes.
        refreshVideos(1, filterType);
    }

    /**
     * type 1 updates the source filter, type 2 the sort order.
     */
    public void refreshVideos(int type, String value) {
        // A second call while loading is still set only hides the spinner; callers must call
        // resetLoading first to get a new query.
        if (loading) {
            showLoading(false);
            return;
        }
        loading = true;
        showLoading(true);
        // Any type other than 1 or 2 changes neither field and just reloads with the current
        // settings.
        if (type == 1) {
            filterType = value;
        } else if (type == 2) {
            sortType = value;
        }
        // The query runs on an io thread and the result is delivered on the main thread, where the
        // views can be updated; no error handler is attached.
        disposable = Observable.create((ObservableOnSubscribe<List<VideoFile>>) emitter -> {
            emitVideoFiles(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(songFiles -> {
                    onVideosLoaded(songFiles);
                });
    }

    private void emitVideoFiles(ObservableEmitter emitter) throws Exception {
        List<VideoFile> videoFiles = queryVideoFiles();
        emitter.onNext(videoFiles);
        emitter.onComplete();
    }

    private void onVideosLoaded(List videoFiles) throws Exception {
        // Results that arrive after the fragment left its activity, or after that activity was
        // destroyed, are dropped without hiding the spinner.
        if (!isAdded() || isDetached() || ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        showLoading(false);
        videos.clear();
        videos.addAll(videoFiles);
        adapter.setList(videos);
        emptyLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        updateTopBar(videos.size());
        tovVideo.setVisibility(View.VISIBLE);
        // An impression is reported each time a load ends with an empty list.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            String itemName = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_IMPRESS", "Videos");
            EvlTracker.getInstance().reportImpress(itemName);
        }
        // Asked only after the first load completes, so the list is shown before any permission
        // prompt.
        requestPhonePermission();
    }

    private List<VideoFile> queryVideoFiles() {
        // The sort setting picks which cache query runs, each given the current filter; an
        // unrecognised sort value yields an empty list and thus the empty layout.
        if ("SELECT_ALPHABETICAL".equals(sortType)) {
            return DownloadCacheManager.getInstance().getVideoByStatus0(filterType);
        } else if ("SELECT_DATA_ADDED".equals(sortType)) {
            return DownloadCacheManager.getInstance().getVideoByStatus2(filterType);
        }
        return new ArrayList<>();
    }

    private void scrollToPosition(int position) {
        if (position < 0) return;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Targets at or above the first visible row are brought in with scrollToPosition.
        if (position <= firstVisibleItemPosition) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisibleItemPosition) {
            // For a visible target the child index is relative to the first visible row; with
            // first 3 and target 5, child 2's top offset is scrolled away so the row lands at the
            // top.
            int top = recyclerView.getChildAt(position - firstVisibleItemPosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public static LibVideoSubFragment newInstance(boolean isFirstCreateTab) {
        LibVideoSubFragment fragment = new LibVideoSubFragment();
        Bundle bundle = new Bundle();
        // Read back in onActivityCreated to decide whether this tab loads immediately.
        bundle.putBoolean("isFirstCreateTab", isFirstCreateTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View loadingView;

    private void showLoading(boolean loading) {
        // The stub is inflated on first use and the inflated view is kept, since a ViewStub can be
        // inflated only once.
        if (loadingView == null && loadBar != null) loadingView = loadBar.inflate();
        if (loadingView == null) return;
        // INVISIBLE rather than GONE keeps the progress view's layout space when hidden.
        loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick(int index) {
        boolean isEmptyData = videos == null || videos.isEmpty();
        long newTime = System.currentTimeMillis();
        // ignore taps within 700 ms of the previous one
        if ((newTime - lastClickTime) > 0 && (newTime - lastClickTime) < 700) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (index) {
            // Button 0 opens multi-select, 1 the sort dialog, 2 the filter dialog; the first two
            // need at least one video, the filter dialog is always allowed.
            case 0:
                if (!isEmptyData) {
                    VideoMultiSelectDialog.showSelectDialog((BaseActivity) getActivity(), videos);
                }
                break;
            case 1:
                if (!isEmptyData) {
                    activity.showSortDialog();
                }
                break;
            case 2:
                activity.showFilterDialog();
                break;
            default:
                break;
        }
    }

    private void updateTopBar(int count) {
        if (count > 0) {
            // The letter side bar is useful only when the list is in alphabetical order, so it is
            // shown only for that sort.
            if ("SELECT_ALPHABETICAL".equals(sortType)) {
                slideView.setVisibility(View.VISIBLE);
            } else {
                slideView.setVisibility(View.GONE);
            }
            tovVideo.setIbRightFirstVisibility(View.VISIBLE);
            tovVideo.setIbRightSecondVisibility(View.VISIBLE);
            tovVideo.setTvTrackCount(VideoCountFormatter.getVideoCountText(count));
        } else {
            slideView.setVisibility(View.GONE);
            tovVideo.setIbRightFirstVisibility(View.GONE);
            tovVideo.setIbRightSecondVisibility(View.GONE);
            tovVideo.setTvTrackCount(null);
        }

    }

    /**
     * Lets the next refreshVideos call start a query and re-arms the event listeners' guard.
     */
    public void resetLoading() {
        loading = false;
    }

    public void showPhonePermissionTip(boolean show) {
        // Hides the tip when asked to, or when the user has closed it before as recorded in
        // preferences; it is never inflated just to be hidden.
        if (!show || PreferenceUtils.getBoolean("phone_permission_tip_closed_713", false)) {
            if (phonePermissionTip != null) phonePermissionTip.setVisibility(View.GONE);
            return;
        }

        if (phonePermissionTip == null) {
            // Inflated lazily on first display and configured once with the same 713 type code.
            phonePermissionTip = (PhonePermissionTipView) vsPhonePermission.inflate();
            phonePermissionTip.setPermissionInfo(713, R.string.phone_permission_use_tip_video);
        }
        phonePermissionTip.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        String perm = PermissionUtils.getStoragePermissionByType(713);
        // Once the permission is granted, any visible tip is hidden; the tip is never shown from
        // here.
        if (PermissionUtils.hasPermission(MusicApplication.getInstance(), perm))
            showPhonePermissionTip(false);
        String itemName = String.format("LIB_LOCAL_TAB_%s_VISIT", "Videos");
        EvlTracker.getInstance().reportVisit(itemName);
    }
}
