/*
 * Runs the music tab of the discover screen. It is a pull-to-refresh list whose header holds a
 * horizontal row of up to six recently played items, followed by server groups and an in-feed
 * native ad group. On the first page show it paints groups from the local cache, then requests
 * fresh groups from the API, saving them to the cache before the adapter is updated on the main
 * thread. The ad is requested on the first scroll past the touch slop or on a pull refresh. It is
 * placed as a group valued "AD" at index 1 and removed again on failure, on close, or when the
 * placement is VIP-blocked. Shared fields such as paused, viewAttached and skipAttachRestore let
 * lifecycle callbacks, list listeners and the ad player's attach listener agree on when the ad
 * video is paused, reset or resumed.
 */
package com.obrerel.ui.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.kit.function.AutoSwipeRefreshLayout;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Group;
import com.obrerel.model.Item;
import com.obrerel.model.net.GetMusicHomeBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.HistoryCache;
import com.obrerel.storage.cache.HistoryPlaylistCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.home.adapter.RecentPlayedAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.RoyalHostManager;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.TrackedFragment;
import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.AnchorAdController;
import app.ads.ExposureTracker;
import app.ads.InterstitialAdManager;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recyclerview.FirstLastSpacingDecoration;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import prefs.PreferenceUtils;
import skin.SkinManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 發現 - 音樂 Tab 首頁。
 *
 * <p>展示「最近播放」、後端分組與廣告。
 */
public class MusicHomeFragment extends TrackedFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private AutoSwipeRefreshLayout refreshLayout;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private View loadingView;
    public MusicHomeAdapter musicHomeAdapter;
    private View rootView;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    View recentPlayedView;
    RecentPlayedAdapter recentPlayedAdapter;
    /**
     * Set by the host through setPendingRefresh when the page should load before its view exists;
     * onCreateView consumes it by calling onPageShow once initViews has built the adapter, and
     * loadHomeData clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * Flips to true on the first onPageShow so the cached-then-network load runs once; the stale
     * check in onResume and onTrackReady only act after it is set.
     */
    private boolean dataLoaded = false;
    private MainActivity mainActivity;
    private boolean paused = false;
    /**
     * Millisecond timestamp set on view creation, on every loadHomeData call and on onPause;
     * onResume compares the current time with it to decide whether the list is stale.
     */
    private long lastLoadTime = 0;
    /**
     * Page size sent with every music-home request.
     */
    private int pageSize = 12;
    /**
     * Mirrors whether the ad video player is attached to a window; setTrackActive(false) passes it
     * to resumeAdVideo.
     */
    private boolean viewAttached;
    private View.OnAttachStateChangeListener attachStateListener;
    /**
     * Adapter of the ad currently shown; it is released through releaseProcess whenever it is
     * replaced, cleared or the fragment is destroyed.
     */
    private AdAdapter adRequest;
    private ImageView voiceButton;
    private ExposureTracker adTracker;
    private BPAdNativeInfo.BPAdBean adBean;
    private BPJZVideoPlayer videoPlayer;
    /**
     * One-shot flag. refreshPlayingState sets it so the next attach of the ad player does not
     * resume the ad video, and that attach clears it; while it is set, detaching the player also
     * skips the reset. onRefresh and refreshRecentPlayed clear it.
     */
    private boolean skipAttachRestore;
    private AdView adView;
    /**
     * Receives updateTopAlpha calls with the list after scrolls and on resume; the host sets it
     * through setExposureListener.
     */
    private MusicHomeFragment2 exposureListener;
    /**
     * Skin color and theme name captured when the view was built; onResume compares them with the
     * current skin to decide whether to repaint.
     */
    private int skinColor;
    private String skinKey;
    /**
     * Cleared by the first downward scroll of at least the touch slop, which starts the one ad
     * load that scrolling can trigger.
     */
    private boolean firstScroll = true;
    /**
     * Placeholder group with value "AD" that marks the ad's position; insertAdGroup puts this same
     * instance back after a network refresh replaces the list.
     */
    private Group adGroup = null;
    private Disposable disposable;
    /**
     * Handle of the pending display request from startDisplayDefault; it is released before each
     * new request and on destroy.
     */
    private AdLoader2 adLoadHandle;
    private View errorView;
    /**
     * Header view of the adapter, built once in addHeaderLayout; showRecentPlayed adds the
     * recently played row into it.
     */
    LinearLayout headerLayout;

    private boolean firstEnterMusicHome;
    /**
     * Handles message 1, which onResume posts, so the top alpha update runs from the message queue
     * after the resume work rather than inside it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (exposureListener != null)
                    exposureListener.updateTopAlpha(recyclerView);
            }

        }
    };

    /**
     * Removes every group valued "AD" from the list the adapter returns. Only when something was
     * removed does it detach the ad view and redraw the list.
     */
    private void clearAd() {
        if (musicHomeAdapter == null) return;
        List<Group> groups = musicHomeAdapter.getData();
        boolean removed = false;
        if (groups.size() > 0) {
            // Deleting through the iterator rather than the list keeps the loop valid while
            // entries are removed.
            Iterator<Group> it = groups.iterator();
            while (it.hasNext()) {
                Group group = it.next();
                if (group != null && "AD".equals(group.getValue())) {
                    it.remove();
                    removed = true;
                }
            }

            if (removed) {
                musicHomeAdapter.setAdView(null);
                musicHomeAdapter.notifyDataSetChanged();
            }
        }
        // The ad adapter, exposure tracker and placeholder are released and nulled even when no AD
        // group was found.
        AdcManager.getInstance().releaseProcess(adRequest);
        ExposureTracker.stop(adTracker);
        adGroup = null;
        adRequest = null;
        adTracker = null;
    }

    /**
     * Receives the outcome of the music placement's ad request and the close clicks of the shown
     * ad. It reaches the fragment through a weak reference, and each callback returns early once
     * that fragment is gone or no longer added.
     */
    private class AdCallbackListener implements AdRequestListener, View.OnClickListener {

        private WeakReference<MusicHomeFragment> fragmentRef;

        public AdCallbackListener(com.obrerel.ui.home.fragment.MusicHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRequestFailed() {
            MusicHomeFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) return;
            fragment.clearAd();
        }

        @Override
        public void onAdLoaded(AdResult result) {
            MusicHomeFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            Context context = fragment.getContext();
            if (context == null) return;
            // A loaded ad is discarded here when the placement is VIP-blocked; onResume separately
            // clears one that is already on screen.
            if (AdcManager.getInstance().isVipBlocked("lite-discover-music-1")) return;

            // Works on a copy of the adapter's groups, so the adapter only changes through the
            // later setList; with three groups or fewer no ad is placed.
            List<Group> groups =
                    new ArrayList<>(fragment.musicHomeAdapter.getData());
            if (groups.size() <= 3) return;
            Iterator<Group> it = groups.iterator();
            while (it.hasNext()) {
                Group group = it.next();
                if (group != null && "AD".equals(group.getValue())) {
                    it.remove();
                }
            }

            // The placeholder is created even when the cleaned list is too short to hold it, so
            // insertAdGroup can still place it after a later refresh. Example: five groups
            // including an old AD entry pass the size check, shrink to four, and the new
            // placeholder goes in at index 1, giving five again.
            fragment.adGroup = new Group();
            fragment.adGroup.setValue("AD");
            if (groups.size() > 2) {
                groups.add(1, fragment.adGroup);
            }
            if (fragment.musicHomeAdapter == null) return;
            // The previous ad adapter is released before the new one replaces it. The new ad is
            // then shown under the placement tag, and its view, video player and voice button are
            // captured for playback control.
            AdcManager.getInstance().releaseProcess(fragment.adRequest);
            fragment.adRequest = result.getAdapter();
            result.getAdapter().showWithTag(fragment.getActivity(), "lite-discover-music-1");
            fragment.adView = result.getAdapter().getView();
            if (fragment.adView != null) {
                fragment.videoPlayer = fragment.adView.getVideoPlayer();
                fragment.voiceButton = fragment.adView.getVideoVoiceBt();
                // Hooks attach and detach handling onto the new player; loadAd removes this
                // listener before the next request.
                fragment.attachAdVideoListener();
                // Both the ad's close listener and its close view route to onClick below.
                fragment.adView.setCloseListener(this);
                View closeView = fragment.adView.getCloseView();
                if (closeView != null)
                    closeView.setOnClickListener(this);
            }

            // The adapter gets the ad view first and then the list that holds the placeholder.
            fragment.musicHomeAdapter.setAdView(fragment.adView);
            fragment.musicHomeAdapter.setList(groups);

            // The tracker of any previous ad is stopped before exposure tracking starts for this
            // result.
            ExposureTracker.stop(fragment.adTracker);
            fragment.adTracker = ExposureTracker.startForAd(result);
        }

        @Override
        public void onClick(View v) {
            MusicHomeFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) return;
            AdEventReporter.onAdViewClosed(fragment.adView, fragment.adRequest);
            clearAd();
        }
    }

    /**
     * Inflates the loading stub on first use only, since a ViewStub can be inflated once; hiding
     * uses INVISIBLE, so the view keeps its layout space.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Uses the same lazy inflation as the loading view, so even a hide call inflates the stub.
     * Showing the error view also installs a tap-to-retry handler that hides it, shows the loading
     * view and reloads without the refresh flag.
     */
    private void setErrorVisible(boolean visible) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.INVISIBLE);
                            setLoadingVisible(true);
                            loadHomeData(false);
                        }
                    });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Installs an attach-state listener on the ad video player and keeps it in attachStateListener
     * so loadAd and onDestroy can remove it.
     */
    private void attachAdVideoListener() {
        if (videoPlayer != null) {
            videoPlayer.addOnAttachStateChangeListener(
                    attachStateListener =
                            new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    viewAttached = true;
                                    // Acts only when the player's source contains its own current
                                    // URL and its screen value is not 1. Reattaching then resumes
                                    // the ad video with the latest ad data, unless
                                    // skipAttachRestore is set; in that case this one attach is
                                    // skipped and the flag is cleared.
                                    if (videoPlayer != null
                                            && videoPlayer.jzDataSource != null
                                            && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
                                            && videoPlayer.screen != 1) {
                                        if (!skipAttachRestore) {
                                            if (adView != null) {
                                                adBean = adView.getBpAdData();
                                            }
                                            AdUtils.resumeAdVideo(
                                                    videoPlayer, voiceButton, true, adBean);
                                        } else {
                                            skipAttachRestore = false;
                                        }
                                    }
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    viewAttached = false;
                                    if (videoPlayer != null
                                            && videoPlayer.jzDataSource != null
                                            && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
                                            && videoPlayer.screen != 1) {
                                        // Detaching resets the ad player, except while
                                        // skipAttachRestore is set; the flag is left for the
                                        // following attach to clear.
                                        if (!skipAttachRestore) {
                                            AdUtils.resetAdPlayer(videoPlayer);
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Saves server groups to ItemCache, which loadCachedGroups and the discover refresh event read
     * back; an empty or missing list leaves the earlier cache in place.
     */
    private void cacheGroups(GetMusicHomeBean item) {
        List<Group> groups = item.getGrps();
        if (groups != null && groups.size() > 0) {
            ItemCache.getInstance().saveGroups(groups);
        }
    }

    /**
     * The observer is bound to the fragment's lifecycle. When the ad video leaves full screen, the
     * ad view's mute state and voice button are resynced from the player's muted flag.
     */
    private void observeAdVideoExit() {
        LiveEventBus.get(
                "notification_broadcast_action_ad_video_exit_fullScreen",
                Integer.class)
                .observe(
                        this,
                        new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer statusType) {
                                if (adView != null && videoPlayer != null) {
                                    adView.setVideoMute(videoPlayer.muted);
                                    adView.setVideoVoiceBtStatus();
                                }
                            }
                        });
    }

    /**
     * On the discover refresh event, the adapter is refilled from the cached groups rather than
     * from the network.
     */
    private void observeDiscoverRefresh() {
        LiveEventBus.get("refresh.update.discover.data", String.class)
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                List<Group> groups = ItemCache.getInstance().loadGroups();
                                musicHomeAdapter.setList(groups);
                            }
                        });
    }

    /**
     * Creates the header container once, with 13dp top padding, and registers it with the adapter;
     * the recently played row is added into it later.
     */
    private void addHeaderLayout(){
        if (headerLayout == null){
            headerLayout = new LinearLayout(mainActivity);
            headerLayout.setPadding(0, DensityUtils.dpToPx(mainActivity, 13.0F), 0, 0);
            musicHomeAdapter.addHeaderView(headerLayout);
        }
    }

    /**
     * Wires the refresh layout, list, stubs and adapter. It must run after onAttach because the
     * header uses mainActivity as its context.
     */
    private void initViews(View rootView) {
        refreshLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.lay_refresh);
        refreshLayout.setColorSchemeColors(SkinAttribute.imgColor2_02);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadingStub = (ViewStub) rootView.findViewById(R.id.loading_progressbar_stub);
        errorStub = (ViewStub) rootView.findViewById(R.id.error_layout_stub);
        musicHomeAdapter = new MusicHomeAdapter(getActivity(), musicLoadingCallback);
        // The adapter is bound to the tracking session before it is attached to the list.
        getTrackSession().bindMultiAdapter(recyclerView, musicHomeAdapter, null, null);
        addHeaderLayout();
        recyclerView.setAdapter(musicHomeAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Keeps three off-screen rows cached and uses a pool of its own. Change animations are
        // turned off so notifyDataSetChanged rebinds rows without the change cross-fade.
        recyclerView.setItemViewCacheSize(3);
        recyclerView.setHasFixedSize(true);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        observeAdVideoExit();

        scrollListener =
                new RecyclerView.OnScrollListener() {

                    // Touch slop is read once when the listener is created; it is the smallest dy
                    // that counts as a real scroll for the ad trigger.
                    final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Image pause and resume are skipped once the host activity is finishing
                        // or destroyed.
                        if (mainActivity == null
                                || mainActivity.isFinishing()
                                || mainActivity.isDestroyed()) return;

                        // Image requests continue while the list is idle or under the finger, and
                        // pause only while it settles after a fling.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            ImageLoader.resumeImageRequests();
                        } else {
                            ImageLoader.pauseImageRequests();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The first scroll of at least touchSlop pixels starts the ad load; small
                        // or upward moves do not. Because firstScroll is never set back, scrolling
                        // starts it once per fragment instance.
                        if (firstScroll && dy >= touchSlop) {
                            firstScroll = false;
                            loadAd();
                        }
                        // Top alpha updates are skipped while setTrackActive(true) has paused the
                        // page or the activity is gone.
                        if (!paused && exposureListener != null && !ImageLoader.isContextDestroyed(getActivity()))
                            exposureListener.updateTopAlpha(recyclerView);
                    }
                };

        childAttachListener =
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                        // When a row detaches while a global Jzvd player exists, and that row's
                        // video_player holds the current player's URL outside screen value 1, all
                        // videos are released. Rows without a video_player are ignored.
                        if (Jzvd.CURRENT_JZVD != null) {
                            Jzvd player = view.findViewById(R.id.video_player);
                            if (player == null) return;
                            if (player.jzDataSource != null
                                    && Jzvd.CURRENT_JZVD.jzDataSource != null
                                    && player.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())
                                    && Jzvd.CURRENT_JZVD.screen != 1) {
                                Jzvd.releaseAllVideos();
                            }
                        }
                    }
                };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);

        // Errors from subscribing to the event bus are swallowed so the view still builds.
        try {
            observeDiscoverRefresh();
        } catch (Exception ignored) {
        }
    }

    /**
     * Casts the host to MainActivity; any other host throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    /**
     * Reuses the first inflated root on later calls. The saved view is detached from its old
     * parent before being returned, since a view that has a parent cannot be added to another
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // firstEnterMusicHome keeps the value stored before this visit; the preference is then
            // set to true, so later creations read true.
            firstEnterMusicHome = PreferenceUtils.getBoolean("first_enter_music_home_key", false);
            if (!firstEnterMusicHome) {
                PreferenceUtils.putBoolean("first_enter_music_home_key", true);
            }
            lastLoadTime = System.currentTimeMillis();
            rootView = inflater.inflate(R.layout.music_home_classic_fragment, container, false);
            // Skin state is captured here for the repaint check in onResume.
            skinColor = SkinAttribute.imgColor2;
            skinKey = SkinManager.getInstance().getThemeName();

            initViews(rootView);

            // A refresh requested before the view existed runs now that the adapter is ready.
            if (pendingRefresh) {
                pendingRefresh = false;
                onPageShow();
            }

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Detaches the list listeners and releases videos along with the ad player's listener. Then it
     * releases the ad display handle, the ad adapter and the exposure tracker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        }

        if (videoPlayer != null && attachStateListener != null) {
            Jzvd.releaseAllVideos();
            videoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adLoadHandle);
        AdcManager.getInstance().releaseProcess(adRequest);
        ExposureTracker.stop(adTracker);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the stored subscription if one is held and still live; errors from dispose are
        // ignored.
        try {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Recording the pause time makes the staleness check in onResume measure the time spent away
     * from the page.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queues message 1 so the handler updates the top alpha.
        handler.sendEmptyMessage(1);
        // 1000 * 60 * 10 is 600000 ms. Example: paused at t and resumed at t + 700000 passes the
        // check, so the list scrolls to the top and the refresh animation starts; resuming at t +
        // 300000 does neither.
        if (dataLoaded
                && System.currentTimeMillis() - lastLoadTime
                > 1000 * 60 * 10) { //If the last refresh exceeds the specified time, reload the data
            if (recyclerView != null) recyclerView.scrollToPosition(0);
            if (refreshLayout != null) refreshLayout.startRefreshAnimation();
        }

        // Removing each listener before adding it again keeps a single registration of each, even
        // when onResume runs repeatedly.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
            recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
        }

        // Because && binds tighter than ||, a repaint happens when a known theme name changed, or
        // whenever the icon color changed regardless of the name. The stored values are updated
        // first, then the adapters, the header and the recently played title row are repainted.
        if (!TextUtils.isEmpty(skinKey)
                && !skinKey.equals(SkinManager.getInstance().getThemeName())
                || skinColor != SkinAttribute.imgColor2) {
            skinColor = SkinAttribute.imgColor2;
            skinKey = SkinManager.getInstance().getThemeName();
            if (musicHomeAdapter != null) musicHomeAdapter.refreshSkin();
            if (recentPlayedAdapter != null) {
                recentPlayedAdapter.notifyDataSetChanged();
                musicHomeAdapter.getHeaderLayout().invalidate();
            }

            if (headerLayout != null) headerLayout.invalidate();
            if (recentPlayedView != null) {
                TextView tvGroupName = recentPlayedView.findViewById(R.id.tvGroupName);
                TextView tvMore = recentPlayedView.findViewById(R.id.tvMore);
                ImageView ivMore = recentPlayedView.findViewById(R.id.ivMore);
                SkinManager.getInstance().setTextColor2(tvGroupName, SkinAttribute.textColor4);
                SkinManager.getInstance().setTextColor2(tvMore, SkinAttribute.textColor1);
                SkinManager.getInstance().setImageTint(ivMore, SkinAttribute.imgColor2);
            }

        }

        // An ad already on screen is removed once the placement becomes VIP-blocked.
        if (AdcManager.getInstance().isVipBlocked("lite-discover-music-1")) clearAd();
        // A MUSIC_VISIT event is sent on every resume.
        onResumeTrack();
        reportMusicVisit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Only the first call loads: dataLoaded is set before loadCachedGroups, so later calls return
     * at once.
     */
    @Override
    public void onPageShow() {
        if (!dataLoaded) {
            dataLoaded = true;
            loadCachedGroups();
        }
    }


    /**
     * Reapplies the spinner color for the current skin; does nothing before the view is built.
     */
    @Override
    public void onResumeTrack() {
        if (recyclerView == null) return;
        refreshLayout.setColorSchemeColors(SkinAttribute.imgColor2_02);
    }

    /**
     * Requests groups with the cache's data version and country code. Groups are saved to the
     * cache in doOnNext, before results switch to the main thread. The observer joins disposables
     * on subscribe and is removed when it fails or delivers data.
     */
    public void loadHomeData(final boolean refresh) {
        lastLoadTime = System.currentTimeMillis();
        pendingRefresh = false;
        int locRev = ItemCache.getInstance().getNowDataVersion();
        String countryCode = ItemCache.getInstance().getCacheCountryCode();
        ApiClient.getMainApi().getMusicHome(refresh, pageSize, locRev, countryCode)
                .doOnNext(
                        new Consumer<GetMusicHomeBean>() {
                            @Override
                            public void accept(GetMusicHomeBean getMusicHomeBean) throws Exception {
                                cacheGroups(getMusicHomeBean);
                            }
                        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<GetMusicHomeBean>() {
                            Disposable subscription;

                            @Override
                            protected void onFailure(ResultException exception) {
                                // Stops the spinner and the loading view. The error view appears
                                // only when both the cache and the adapter are empty, and a
                                // failure with code 2 also sends an error alarm.
                                if (!isAdded()) return;

                                if (disposables != null) disposables.remove(subscription);
                                subscription = null;
                                refreshLayout.setRefreshing(false);
                                setLoadingVisible(false);
                                List<Group> groups = ItemCache.getInstance().loadGroups();
                                if ((groups == null || groups.size() == 0)
                                        && (musicHomeAdapter.getData() == null
                                        || musicHomeAdapter.getData().size() == 0)) {

                                    if (exception.getCode() == 2) {
                                        EvlEventFactory.sendErrorAlarm(4);
                                    }
                                    setErrorVisible(true);
                                }
                            }

                            @Override
                            protected void onData(GetMusicHomeBean item) {
                                // Results that arrive after the fragment was removed or its
                                // activity began finishing are ignored.
                                if (!isAdded()) return;
                                if (getActivity() == null || getActivity().isFinishing()) return;

                                if (disposables != null) disposables.remove(subscription);
                                subscription = null;
                                List<Group> groups = item.getGrps();

                                // Example: no groups, no recent items and an empty adapter show
                                // the error view; no groups with an already filled adapter changes
                                // nothing. No groups while recent items exist, or a non-empty
                                // list, hides the error, switches tracking, and only in the
                                // non-empty case replaces the adapter's groups.
                                if ((groups == null || groups.size()
                                        <= 0) && (recentPlayedAdapter == null ||
                                        recentPlayedAdapter.getItemCount() <= 0)) {
                                    if (musicHomeAdapter == null || musicHomeAdapter.getItemCount() == 0) {
                                        setErrorVisible(true);
                                    }
                                } else {
                                    setErrorVisible(false);
                                    setTrackActive(false);
                                    setTrackPaused(true);
                                    if (groups != null && groups.size()
                                            > 0) {
                                        musicHomeAdapter.setList(groups);
                                    }
                                }
                                refreshLayout.setRefreshing(false);
                                recyclerView.setVisibility(View.VISIBLE);

                                setLoadingVisible(false);
                                // setList may have replaced the list without the ad, so the saved
                                // placeholder is put back.
                                insertAdGroup();
                                // Royal hosts from the response are stored with their version when
                                // present.
                                if (item.getRoyalHosts() != null) {
                                    RoyalHostManager.getInstance().setRoyalHosts(item.getRoyalHostVersion(), item.getRoyalHosts());
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                subscription = d;
                                disposables.add(d);
                            }
                        });
    }

    /**
     * Puts the saved placeholder back at index 1 only when an ad view exists, the placement is not
     * VIP-blocked, the list holds more than two groups and the placeholder is not already in it.
     * Example: three groups become four with the ad second; two groups are left alone.
     */
    private void insertAdGroup() {
        if (adRequest != null && adRequest.getView() != null && adGroup != null && !AdcManager.getInstance().isVipBlocked("lite-discover-music-1")) {
            List<Group> groups = musicHomeAdapter.getData();
            if (groups != null && groups.size() > 2) {
                if (adGroup != null && groups != null && !groups.contains(adGroup)) {
                    groups.add(1, adGroup);
                    musicHomeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the loading view and reads cached groups on the io scheduler, turning null into an
     * empty list. On the main thread it loads the recent row, shows non-empty cached groups, then
     * starts a network load.
     */
    private void loadCachedGroups() {
        setLoadingVisible(true);
        Observable.create(
                new ObservableOnSubscribe<List<Group>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Group>> emitter)
                            throws Exception {
                        List<Group> caches = ItemCache.getInstance().loadGroups();
                        emitter.onNext(caches == null ? new ArrayList<Group>() : caches);
                        emitter.onComplete();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new Consumer<List<Group>>() {
                            @Override
                            public void accept(List<Group> groups) throws Exception {
                                loadRecentPlayed();
                                if (groups != null && groups.size() > 0) {
                                    musicHomeAdapter.setList(groups);
                                }
                                loadHomeData(false);
                            }
                        });
    }

    /**
     * Builds the recent list on the io scheduler and shows it on the main thread unless the
     * activity is gone; the subscription goes into disposables.
     */
    private void loadRecentPlayed() {
        Disposable disposable =
                Observable.create(
                        new ObservableOnSubscribe<List<Item>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<Item>> emitter)
                                    throws Exception {
                                emitter.onNext(queryRecentItems());
                                emitter.onComplete();
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<List<Item>>() {
                                    @Override
                                    public void accept(List<Item> item) throws Exception {
                                        if (ImageLoader.isContextDestroyed(mainActivity)) return;
                                        showRecentPlayed(item);
                                    }
                                });
        if (disposables != null) disposables.add(disposable);
    }

    /**
     * Returns at most the first six valid history items, and an empty list when either cache is
     * missing or the playlist history is empty. Example: nine valid items give items 0 to 5.
     */
    private List<Item> queryRecentItems() {
        HistoryCache historyCahce = ItemCache.getInstance().getDataCache();
        List<Item> items = new ArrayList<>();

        if (historyCahce != null) {
            HistoryPlaylistCache hisPlisCache = ItemCache.getInstance().getHistoryPlaylistCache();
            if (hisPlisCache != null
                    && hisPlisCache.getHistory() != null
                    && !hisPlisCache.getHistory().isEmpty()) {
                List<Item> tempItems = historyCahce.getValidHistory();
                if (tempItems != null) {
                    if (tempItems.size() > 6) {
                        items.addAll(tempItems.subList(0, 6));
                    } else {
                        items.addAll(tempItems);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Removes the old player's attach listener and releases the previous display request before
     * starting a new request for the music placement; results arrive in AdCallbackListener.
     */
    private void loadAd() {
        if (videoPlayer != null && attachStateListener != null) {
            videoPlayer.removeOnAttachStateChangeListener(attachStateListener);
            attachStateListener = null;
        }
        AdcManager.getInstance().releaseDisplay(adLoadHandle);
        adLoadHandle = AdcManager.getInstance().startDisplayDefault("lite-discover-music-1", new AdCallbackListener(this));
    }

    /**
     * Handles three cases. An empty list clears and hides the row; the first non-empty list builds
     * the row inside headerLayout; later lists show the row again and update it. The main adapter
     * is notified in each case.
     */
    private void showRecentPlayed(List<Item> items) {
        if (items.isEmpty()) {
            if (recentPlayedAdapter != null) {
                recentPlayedAdapter.setList(items);
            }
            if (recentPlayedView != null) {
                recentPlayedView.setVisibility(View.GONE);
            }
            musicHomeAdapter.notifyDataSetChanged();
            return;
        }

        if (recentPlayedView == null) {
            recentPlayedView =
                    View.inflate(mainActivity, R.layout.music_home_group_list, null);
            final TextView groupName = recentPlayedView.findViewById(R.id.tvGroupName);
            groupName.setText(R.string.recently_played);
            RecyclerView forClassicalChildRecyclerView =
                    recentPlayedView.findViewById(R.id.innerRecyclerView);
            recentPlayedView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Relies on headerLayout, which initViews creates before any load starts.
            headerLayout.addView(recentPlayedView);

            recentPlayedAdapter = new RecentPlayedAdapter(mainActivity, items);
            recentPlayedAdapter.setOnMusicsLoadingCallback(musicLoadingCallback);
            recentPlayedAdapter.setInHeaderOrFooter(true);
            // Exposure tracking is registered on the whole header, and the row adapter becomes the
            // main adapter's head adapter.
            musicHomeAdapter.mVisibilityTracker.trackExposure(headerLayout, -1, new Group(), 2);
            musicHomeAdapter.setHeadAdapter(recentPlayedAdapter);
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(
                            mainActivity, LinearLayoutManager.HORIZONTAL, false);
            // The spacing decoration gets the visible count capped at six, matching the cap in
            // queryRecentItems.
            int count = Math.min(items.size(), 6);
            forClassicalChildRecyclerView.setLayoutManager(layoutManager);
            forClassicalChildRecyclerView.addItemDecoration(
                    new FirstLastSpacingDecoration(mainActivity, count));
            forClassicalChildRecyclerView.setAdapter(recentPlayedAdapter);

            // The arrow icon forwards its tap to the More text so both share one handler.
            recentPlayedView
                    .findViewById(R.id.ivMore)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    recentPlayedView.findViewById(R.id.tvMore).performClick();
                                }
                            });

            View.OnClickListener listener =
                    new View.OnClickListener() {
                        // Example: if the title reads "Recent", the key is
                        // "MH_MUSIC_CAT_Recent_MORE_VISIT".
                        private StringBuilder buildKey() {
                            StringBuilder keyBuilder = new StringBuilder();
                            keyBuilder
                                    .append("MH_MUSIC_CAT")
                                    .append("_")
                                    .append(groupName.getText().toString())
                                    .append("_")
                                    .append("MORE_VISIT");
                            return keyBuilder;
                        }

                        private void sendVisitEvent() {
                            String evtKey = buildKey().toString();
                            EvtData evtData = new EvtData();
                            evtData.setNetworkState();
                            EvlEvent evlEvent =
                                    EvlEventFactory.buildVisitEventWithData(evtKey, evtData);
                            EvlTracker.getInstance().sendEvent(evlEvent);
                        }

                        @Override
                        public void onClick(View v) {
                            // Opens the collection list for the recently played group with a
                            // title, a group value and source data; the title is empty if the
                            // fragment is no longer added.
                            Intent intent = new Intent(mainActivity, ColsMoreActivity.class);
                            Bundle bd = new Bundle();
                            bd.putString(
                                    "titleName",
                                    isAdded() ? getString(R.string.recently_played) : "");
                            bd.putString(
                                    "groupValue",
                                    "GRP_VALUE_RECENTLY_PLAYED");
                            SourceEvtData sourceEvtData =
                                    new SourceEvtData(
                                            "Recent_Play_More",
                                            "Recent_Play_More");
                            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                            intent.putExtra("data", bd);
                            // A negative request code means no result is delivered back to this
                            // fragment.
                            startActivityForResult(intent, -1);
                            // After navigating, a visit event is sent and an interstitial trigger
                            // is raised.
                            sendVisitEvent();
                            InterstitialAdManager.getInstance().triggerInterstitial(2);
                        }
                    };
            recentPlayedView.findViewById(R.id.tvMore).setOnClickListener(listener);
        } else {
            recentPlayedView.setVisibility(View.VISIBLE);
            // The spacing decoration is rebuilt only when the item count changed and a decoration
            // exists, replacing the one at index 0. Example: going from three to eight items
            // installs one for six.
            if (recentPlayedAdapter.getItemCount() != items.size()) {
                if (recentPlayedAdapter.getRecyclerView().getItemDecorationCount() > 0) {
                    RecyclerView recyclerView = recentPlayedAdapter.getRecyclerView();
                    recyclerView.removeItemDecorationAt(0);
                    int count = Math.min(items.size(), 6);
                    recyclerView.addItemDecoration(
                            new FirstLastSpacingDecoration(mainActivity, count));
                }
            }
            recentPlayedAdapter.setList(items);
        }
        musicHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads only the recent row and clears skipAttachRestore so the next ad player attach
     * resumes normally; it is a no-op before the view exists.
     */
    public void refreshRecentPlayed() {
        if (musicHomeAdapter == null) return;
        skipAttachRestore = false;
        loadRecentPlayed();
    }

    /**
     * Re-reads the player from the ad view and changes mute only while that player is playing; the
     * ad view's flag, the voice button and the player are updated together.
     */
    public void muteAdVideo(boolean isMute) {
        if (adView != null) {
            videoPlayer = adView.getVideoPlayer();
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                adView.setVideoMute(isMute);
                adView.setVideoVoiceBtStatus();
                AdUtils.setMute(videoPlayer, isMute);
            }
        }
    }

    public void setExposureListener(MusicHomeFragment2 fragment) {
        this.exposureListener = fragment;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void reportMusicVisit() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData("MUSIC_VISIT", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * A field initializer, so it already exists when initViews passes it to the adapters. It shows
     * the loading view when loading starts and hides it when loading finishes.
     */
    PlayerTrackUtils.OnTrackChangeListener musicLoadingCallback =
            new PlayerTrackUtils.OnTrackChangeListener() {

                @Override
                public void onLoadingStarted() {
                    MusicHomeFragment.this.setLoadingVisible(true);
                }

                @Override
                public void onLoadingFinished(boolean success) {
                    MusicHomeFragment.this.setLoadingVisible(false);
                }
            };
    /**
     * Pull to refresh clears skipAttachRestore, asks the server with the refresh flag and requests
     * a new ad.
     */
    @Override
    public void onRefresh() {
        skipAttachRestore = false;
        loadHomeData(true);
        loadAd();
    }

    public BPJZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Forwards only when this fragment is the activity's current fragment or there is none, and
     * never after the activity is destroyed.
     */
    @Override
    public void setTrackPaused(boolean isPaused) {
        if (ImageLoader.isContextDestroyed(mainActivity)) return;
        if (mainActivity.getCurrentFragment() == null
                || this == mainActivity.getCurrentFragment()) {
            super.setTrackPaused(isPaused);
        }
    }

    public void refreshPlayingState() {
        // Rebinds both adapters to show the playing state. skipAttachRestore is set first so an ad
        // player re-attach during this rebind does not resume the ad video.
        if (musicHomeAdapter == null || PalmMusicPlayer.getInstance().getPlaylist() == null) return;
        skipAttachRestore = true;
        musicHomeAdapter.notifyDataSetChanged();
        if (recentPlayedAdapter != null) recentPlayedAdapter.notifyDataSetChanged();
    }

    /**
     * Once data has loaded, returns to the top of the list and starts the refresh animation.
     */
    @Override
    public void onTrackReady() {
        if (recyclerView != null && dataLoaded) {
            recyclerView.scrollToPosition(0);
            refreshLayout.startRefreshAnimation();
        }
    }

    public void notifyAdapterChanged() {
        if (musicHomeAdapter != null) musicHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same gate as setTrackPaused. true pauses ad playback, resets the player, reports 0
     * to the ad web view, pauses exposure and releases videos unless an anchor ad video is
     * playing. false undoes this and resumes with the attach state held in viewAttached.
     */
    @Override
    public void setTrackActive(boolean isActive) {
        if (ImageLoader.isContextDestroyed(mainActivity)) return;
        if (mainActivity.getCurrentFragment() == null
                || this == mainActivity.getCurrentFragment()) {
            super.setTrackActive(isActive);
            if (isActive) {//Hide, suspend
                paused = true;
                AdPlaybackUtil.pause(adRequest);
                AdUtils.resetAdPlayer(videoPlayer);
                if (adView != null && adView.getBpWebView() != null) adView.getBpWebView().adVisibleChange(0);
                ExposureTracker.pause(adTracker);
                if (videoPlayer != null && !AnchorAdController.getInstance().isVideoPlaying(mainActivity)) {
                    Jzvd.releaseAllVideos();
                }
            } else {//show
                paused = false;
                if (adView != null) {
                    adBean = adView.getBpAdData();
                }
                AdPlaybackUtil.resume(adRequest);
                AdUtils.resumeAdVideo(videoPlayer, voiceButton, viewAttached, adBean);
                if (adView != null && adView.getBpWebView() != null) adView.getBpWebView().adVisibleChange(1);
                ExposureTracker.resume(adTracker);
            }
        }
    }
}
