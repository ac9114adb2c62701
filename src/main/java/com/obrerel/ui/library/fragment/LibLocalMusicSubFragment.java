/*
 * Shows the songs of the local library as one list, with three category tabs, a chosen sort order,
 * an A–Z jump bar, a recommendation card and native ad rows placed among the songs. A load starts
 * in loadSelection, which records the filter, sort or display choice and runs loadLocalFiles off
 * the main thread. loadMusicFiles then hands the result to the adapter, refreshes the tips, jump
 * bar and empty header, and calls loadRecommendations. That call places the RecommendMusicGroup
 * and the MusicAdBean placeholders in musicList. Ad rows get a LibraryAdHelper, created when the
 * row is attached to the window and kept in adHelpers under its musicList index. The isLoading
 * flag gates new loads, so most callers clear it before they ask for a reload.
 */
package com.obrerel.ui.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.download.utils.DownloadPermissionChecker;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.permission.PhonePermissionTipView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.FilterDialogHelper;
import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.kit.widget.boomkit.RewardedSubTipView;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Music;
import com.obrerel.model.MusicAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.model.RecommendMusicGroup;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.library.helper.LibraryAdHelper;
import com.obrerel.ui.library.helper.LibraryRecommendHelper;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.BPLinearLayoutManager;
import com.obrerel.util.LocalMediaScanner;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import ads.AdResult;
import ads.waterfall.AdRequestListener;

import app.ads.AdEventReporter;
import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.manager.ActivityStack;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import prefs.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import playback.stats.PlaybackStats;

@SuppressLint("ValidFragment")
public class LibLocalMusicSubFragment extends BaseAdFragment
        implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {

    @BindView(R.id.vs_phone_permission)
    ViewStub vsPhonePermission;
    @BindView(R.id.tv_cate_all)
    TextView tvCateAll;

    @BindView(R.id.tv_cate_downloads)
    TextView tvCateDownloads;
    @BindView(R.id.tv_cate_local)
    TextView tvCateLocal;
    @BindView(R.id.slideView)
    SlideView slideView;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.v_reward_sub_tip)
    RewardedSubTipView vRewardSubTip;
    @BindView(R.id.tov_music)
    LibraryTopOperationView tovMusic;
    /**
     * Inflated once and kept, so onCreateView can hand the same view back when the fragment's view
     * is rebuilt.
     */
    private View rootView;
    @BindView(R.id.horizon_scroll_view)
    View mHorizonScrollView;
    /**
     * Screen height in pixels, read in onActivityCreated; updateEmptyHeader hides the empty-state
     * image when it is 854 or less.
     */
    int screenHeight;
    private BroadcastReceiver receiver;
    private List<TextView> categoryViews;
    private LocalMusicCommonAdapter adapter;
    private String sortOrder; // 排序选择
    private String filterSelection;// 过滤选择
    /**
     * Boxed so that null means setPermissionTipVisible was never called; updatePermissionTip acts
     * only on a stored true.
     */
    private Boolean permissionTipNeeded;
    private PhonePermissionTipView permissionTipView;
    /**
     * Set when the storage-permission request had to wait because another activity was on top or
     * an ad was showing; onResume consumes it.
     */
    private boolean pendingPermissionCheck;
    /**
     * Index in musicList where the recommendation card goes once the list has more than three
     * entries.
     */
    private final int recommendPosition = 3;
    private RecommendMusicGroup recommendGroup;
    SourceEvtData sourceEvtData;
    /**
     * Set by loadSelection and cleared only by clearLoadingFlag, so it stays true after a load
     * finishes. While it is true, loadSelection refuses new loads; the cache-change and download
     * observers only reload while it is true.
     */
    private boolean isLoading;
    /**
     * Shared by onLeftClick and onRightClick, so a tap on either button also debounces the other.
     */
    private long lastClickTime = 0;
    private Disposable sortDisposable;
    private Disposable loadDisposable;
    private Disposable recommendDisposable;
    private Disposable adDisposable;
    private View loadingView;
    private long songMixesId;
    private boolean isFirstCreateTab;
    private List<Music> musicList = new ArrayList<>();
    /**
     * Keyed by the musicList index of each ad placeholder. The adapter receives this map to draw
     * ad rows, and closing an ad removes its entry.
     */
    private final SparseArray<LibraryAdHelper> adHelpers = new SparseArray<>();
    private View emptyHeaderView;

    public LibLocalMusicSubFragment() {

    }

    /**
     * Called with the number of loaded files. For zero, it inflates the empty header on first use,
     * adds it only when the adapter has no header, and reports an impression on each such call.
     * For any other size, it removes the header again. A second empty load therefore does not add
     * the header twice.
     */
    private void updateEmptyHeader(int size) {
        if (size == 0) {
            if (emptyHeaderView == null) {
                emptyHeaderView = View.inflate(activity, R.layout.header_you_mal_also_like_empty, null);
                View emptyImg = emptyHeaderView.findViewById(R.id.error_img);
                TextView btExp = emptyHeaderView.findViewById(R.id.bt_empty_tx);
                TextView emptyTx = emptyHeaderView.findViewById(R.id.empty_tx);
                emptyImg.setVisibility(screenHeight <= 854 ? View.GONE : View.VISIBLE);
                emptyTx.setText(R.string.library_local_no_music_tip);
                btExp.setText(R.string.discover);
                btExp.setOnClickListener(this);
            }

            if (adapter.getHeaderLayoutCount() == 0) {
                adapter.addHeaderView(emptyHeaderView);
            }

            // 素材pv曝光事件

            String eventId = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_IMPRESS", "Songs");
            EvlTracker.getInstance().reportImpress(eventId);
        } else {
            if (emptyHeaderView != null) {
                adapter.removeHeaderView(emptyHeaderView);
            }
        }
    }

    /**
     * Asks the host activity for storage permission with request code 712, but only when this
     * fragment's activity is LibraryLocalMusicNewActivity. If another activity is on top or an ad
     * is on screen, the request is put off until the next onResume.
     */
    private void requestPhonePermissionTip() {
        if (!(activity instanceof LibraryLocalMusicNewActivity)) {
            return;
        }
        if (ActivityStack.getInstance().getTopActivity() instanceof LibraryLocalMusicNewActivity
                && !AppAdUtils.getInstance().isAdShowing()) {
            LibraryLocalMusicNewActivity activity = (LibraryLocalMusicNewActivity) this.activity;
            activity.handleStoragePermission(712);
        } else {
            pendingPermissionCheck = true;
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Lets every ad helper resume its playback or refresh while the tab is shown. SparseArray is
     * walked by valueAt because its keys are not contiguous.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        int size = adHelpers.size();
        for (int i = 0; i < size; i++) {
            adHelpers.valueAt(i).resume();
        }
    }

    /**
     * Mirror of onVisible: pauses each ad helper when the tab goes out of view.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        int size = adHelpers.size();
        for (int i = 0; i < size; i++) {
            adHelpers.valueAt(i).pause();
        }
    }

    /**
     * Maps the filter to a tab index: "All" is 0, "Downloaded_And_Purchased" is 1, and any other
     * value, null included, selects tab 2. The selected tab gets the skin's highlight colours and
     * the others get the normal ones. Each tab background must be a GradientDrawable or the cast
     * fails.
     */
    private void updateCategoryTabs() {
        int selectedIndex;
        if ("All".equals(filterSelection)) {
            selectedIndex = 0;
        } else if ("Downloaded_And_Purchased".equals(filterSelection)) {
            selectedIndex = 1;
        } else {
            selectedIndex = 2;
        }
        // Apply skin colors and selection state to tabs
        for (int i = 0; i < categoryViews.size(); i++) {
            GradientDrawable category = (GradientDrawable) categoryViews.get(i).getBackground();
            if (i == selectedIndex) {
                category.setColor(SkinAttribute.imgColor2);
                categoryViews.get(i).setTextColor(SkinAttribute.bgColor5);
            } else {
                category.setColor(SkinAttribute.imgColor4);
                categoryViews.get(i).setTextColor(SkinAttribute.textColor6);
            }
        }
    }

    /**
     * Counts the songs for which DownloadPermissionChecker.checkPermission returns -3 and passes
     * the count to the reward tip. The count stays 0 under "Other Sources". updatePermissionTip
     * runs afterwards because the permission tip is shown only while the reward tip is hidden.
     */
    private void updateRewardTip() {
        int vipMusicCount = 0;
        if (!"Other Sources".equals(filterSelection) && musicList != null && !musicList.isEmpty()) {
            // 需要检查是否有VIP限制的音乐
            for (Music music : musicList) {
                if (DownloadPermissionChecker.checkPermission(music) == -3) {
                    vipMusicCount++;
                }
            }
        }
        vRewardSubTip.setVipMusicCount(getLifecycle(), vipMusicCount);
        updatePermissionTip(); // 刷新引导区显示状态
    }

    /**
     * Takes the number of loaded files rather than musicList.size(), so recommendation and ad
     * entries do not count.
     */
    private void updateSlideVisibility(int musicListSize) {
        // 显示/隐藏侧边栏：有数据时才显示
        if (musicListSize > 0) {
            // 只在按字母排序时显示slideView
            if ("SELECT_ALPHABETICAL".equals(sortOrder)) {
                slideView.setVisibility(View.VISIBLE);
            } else {
                slideView.setVisibility(View.GONE);
            }
            // 显示右侧按钮
            tovMusic.setIbRightFirstVisibility(View.VISIBLE);
        } else {
            // 无数据时隐藏
            slideView.setVisibility(View.GONE);
            tovMusic.setIbRightFirstVisibility(View.GONE);
        }
    }

    /**
     * In refresh mode, only the inner adapter of the card already on screen is updated. The card's
     * row is found from the position stored by the "change batch" click plus the header count, and
     * its button and spinner are restored. If that row is no longer laid out, nothing changes.
     */
    private void applyRecommendGroup(RecommendMusicGroup group, boolean isRefresh) {
        if (group == null) {
            return;
        }
        if (isRefresh) {
            int index = group.getPosition() + adapter.getHeaderLayoutCount();
            ImageView imgChangeBatch = (ImageView) adapter.getViewByPosition(index, R.id.imgChangeBatch);
            ProgressBar progressBar = (ProgressBar) adapter.getViewByPosition(index, R.id.proBarChangeBatch);
            if (imgChangeBatch != null && progressBar != null) {
                imgChangeBatch.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                adapter.getInnerRecommendAdapter().setList(group.getMusics());
            }
            return;
        }
        // Otherwise the group goes at index 3 when the list has more than 3 entries, for example
        // size 10 inserts it between the third and fourth entries. For 1 to 3 entries it goes at
        // the end. In both cases it replaces a group already sitting in that slot, so the card is
        // not duplicated.
        int size = musicList.size();
        if (size > recommendPosition) {
            if (musicList.get(recommendPosition) instanceof RecommendMusicGroup) {
                musicList.set(recommendPosition, group);
            } else {
                musicList.add(recommendPosition, group);
            }
        } else if (size > 0) {
            if (musicList.get(size - 1) instanceof RecommendMusicGroup) {
                musicList.set(size - 1, group);
            } else {
                musicList.add(group);
            }
        } else {
            musicList.add(group);
        }

        // Ad placeholders are added after the card is placed, because insertAdPlaceholders skips
        // card and ad entries when it counts song positions.
        insertAdPlaceholders();
        adapter.setList(musicList);
        requestPhonePermissionTip();
    }

    /**
     * Reuses one RecommendMusicGroup for the fragment's lifetime, so a refresh swaps its songs and
     * keeps the position recorded for the card row.
     */
    private void applyRecommendMusics(List<Music> musics, boolean isRefresh) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        if (recommendGroup == null) {
            recommendGroup = new RecommendMusicGroup();
        }
        recommendGroup.setMusics(musics);
        applyRecommendGroup(recommendGroup, isRefresh);
    }

    // 更新引导区可见性（vRewardSubTip可见时不显示引导区）
    public void setPermissionTipVisible(boolean show) {
        // The request is stored even when the tip cannot show yet, so updatePermissionTip can show
        // it later. The stub is inflated on the first real show, and the tip is skipped while the
        // reward tip is visible or once the user has closed it (stored preference).
        permissionTipNeeded = show;
        if (show
                && vRewardSubTip.getVisibility() != View.VISIBLE
                && !PreferenceUtils.getBoolean("phone_permission_tip_closed_712", false)) {
            if (permissionTipView == null) {
                permissionTipView = (PhonePermissionTipView) vsPhonePermission.inflate();
                permissionTipView.setPermissionInfo(712, R.string.phone_permission_use_tip_audio);
            }
            permissionTipView.setVisibility(View.VISIBLE);
        } else if (permissionTipView != null) {
            permissionTipView.setVisibility(View.GONE);
        }
    }

    // 当引导区要显示，而vRewardSubTip不可见时，自动显示引导区
    private void updatePermissionTip() {
        // Only re-shows a tip view that already exists; first inflation happens in
        // setPermissionTipVisible.
        if (permissionTipNeeded != null && permissionTipNeeded) {
            if (vRewardSubTip.getVisibility() != View.VISIBLE) {
                if (permissionTipView != null) {
                    permissionTipView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Releases each helper before clearing the map. Ad rows that come back into view later start
     * with new helpers.
     */
    private void releaseAdHelpers() {
        int size = adHelpers.size();
        for (int i = 0; i < size; i++) {
            adHelpers.valueAt(i).release();
        }
        adHelpers.clear();
    }

    /**
     * Picks the cache query by sort order under the current filter. An unknown or null sort order
     * falls back to name order.
     */
    private List<MusicFile> loadLocalFiles() {
        if ("SELECT_ALPHABETICAL".equals(sortOrder)) {
            // 按字母排序
            return DownloadCacheManager.getInstance().getMusicSortedByName(filterSelection);
        } else if ("SELECT_DATA_ADDED".equals(sortOrder)) {
            // 按添加时间排序
            return DownloadCacheManager.getInstance().getMusicSortedByDateAdded(filterSelection);
        } else if ("SELECT_PLAYS".equals(sortOrder)) { // 按播放次数排序
            return DownloadCacheManager.getInstance().getMusicSortedByPlays(filterSelection);
        }
        return DownloadCacheManager.getInstance().getMusicSortedByName(filterSelection);
    }

    /**
     * Called once from onActivityCreated, guarded by receiver being null. The media-scanner
     * receiver calls loadMusicFiles directly, which skips the isLoading gate and the spinner. The
     * LiveEventBus observers are bound to this fragment's lifecycle. The broadcast receiver is
     * registered on the activity and is unregistered in onDestroy.
     */
    private void registerListeners() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMusicFiles(true);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // ACTION_MEDIA_SCANNER_FINISHED is sent with a file: URI, so the filter must name the
        // "file" scheme or the broadcast would not match.
        filter.addDataScheme("file");
        activity.registerReceiver(receiver, filter,
                Context.RECEIVER_EXPORTED);
        LiveEventBus.get("sub_status_change", Integer.class).observe(this, this::onSubStatusChanged);
        LiveEventBus.get("local_music_display_files_type", Boolean.class)
                .observe(this,
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean o) {
                                // true forces a reload with the current filter, through
                                // requestLoad.
                                if (o) {
                                    clearLoadingFlag();
                                    requestLoad(null);
                                }
                            }
                        });
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
                .observe(this,
                        new Observer<PlaybackStats>() {
                            @Override
                            public void onChanged(PlaybackStats playbackStats) {
                                if (!isLoading) {
                                    return;
                                }
                                // Reloads only when the change can affect the rows on screen: any
                                // change under "All", follow or share activity under "Other
                                // Sources", and play counts under "Downloaded_And_Purchased".
                                if ("All".equals(filterSelection)
                                        || ("Other Sources".equals(filterSelection) && playbackStats.hasFollowOrShare())
                                        || ("Downloaded_And_Purchased".equals(filterSelection) && playbackStats.hasAnyPlays())) {
                                    clearLoadingFlag();
                                    requestLoad(null);
                                }
                            }
                        });
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                if (!isLoading) {
                    return;
                }
                // A finished download can only add rows to the download-backed filters, so "Other
                // Sources" is left alone.
                if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                    if (!"Other Sources".equals(filterSelection)) {
                        clearLoadingFlag();
                        requestLoad(null);
                    }
                }
            }
        });

        LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause", Boolean.class).observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // Applies the player's play/pause state as the mute flag of every ad
                        // helper, so ad video sound does not play over music.
                        int size = adHelpers.size();
                        for (int i = 0; i < size; i++) {
                            adHelpers.valueAt(i).setMuted(aBoolean);
                        }
                    }
                });
        LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class).observe(this,
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer aInt) {
                        // The event carries the ad's musicList index, the same key used in
                        // adHelpers.
                        LibraryAdHelper helper = adHelpers.get(aInt);
                        if (helper != null) {
                            helper.refreshVoiceButton();
                        }
                    }
                });
    }

    /**
     * Runs on each onViewCreated. It builds the tabs, the adapter over musicList, the row click
     * handlers, the letter bar and the RecyclerView. scrollListener is attached here, and that is
     * what starts ad loading.
     */
    private void initViews() {

        categoryViews = new ArrayList<>(3);
        tvCateAll.setOnClickListener(this);
        tvCateDownloads.setOnClickListener(this);
        tvCateLocal.setOnClickListener(this);

        // The order added here must match the indices used in updateCategoryTabs: All, Downloads,
        // Local.
        categoryViews.add(tvCateAll);
        categoryViews.add(tvCateDownloads);

        categoryViews.add(tvCateLocal);

        tovMusic.setTvTrackCount(null);

        tovMusic.setOnChildBtnClickListener(this);

        ActionCallback actionCallback =
                new ActionCallback() {
                    @Override
                    public void onAction(Object data) {
                    }
                };
        Bundle args = getArguments();
        if (args != null) {
            // songMixesId stays 0 unless the arguments carry it; newInstance only stores
            // isFirstCreateTab.
            songMixesId = args.getLong("songMixesId");
        }
        adapter =
                new LocalMusicCommonAdapter(
                        activity,
                        R.layout.item_local_edit_song,
                        musicList,
                        1,
                        null,
                        actionCallback,
                        activity.getString(R.string.query_delete_local_single_song),
                        null, null, isPlaySortMode());
        sourceEvtData = new SourceEvtData("Lib_Local_Songs", "Local_Songs");
        sourceEvtData.setSingSource("LocalMusic_Songs");
        adapter.setSourceEvtData(sourceEvtData);
        adapter.setSelectStatusAll(true);
        // 添加子控件点击支持
        adapter.addChildClickViewIds(R.id.txtMore, R.id.imgChangeBatch);
        adapter.setOnItemChildClickListener(
                new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(
                            BaseQuickAdapter adapter, View view, int position) {
                        if (view.getId() == R.id.txtMore || view.getId() == R.id.imgChangeBatch) {
                            // 推荐歌曲换一批点击事件
                            int index = position + adapter.getHeaderLayoutCount();
                            ImageView imgChangeBatch = (ImageView) adapter.getViewByPosition(index, R.id.imgChangeBatch);
                            ProgressBar progressBar = (ProgressBar) adapter.getViewByPosition(index, R.id.proBarChangeBatch);
                            // While the spinner shows, a request is already running, so repeated
                            // taps are ignored until applyRecommendGroup restores the button.
                            if (progressBar.getVisibility() == View.VISIBLE) {// 正在加载中，忽略点击
                                return;
                            }
                            // INVISIBLE rather than GONE keeps the button's space so the row does
                            // not jump while loading.
                            imgChangeBatch.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            recommendGroup.setPosition(position);
                            LibraryRecommendHelper.loadRecommendMusics(disposables, new RecommendLoadCallback(true));
                        }
                    }
                });
        slideView.setOnItemClickListener(
                new SlideView.OnLetterSelectedListener() {
                    @Override
                    public void onLetterSelected(String letter) {
                        // getLetterPosition returns -1 when nothing matches, and scrollToOffset
                        // then does nothing.
                        scrollToOffset(getLetterPosition(letter));
                    }
                });
        updateSlideVisibility(0);
        layoutManager = new BPLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    /**
     * Skips everything when ads are blocked for VIP. When the list holds one entry or none, for
     * example only the recommendation card, a single ad is appended. Otherwise it reads the ranks
     * from the ad space and places one ad after each ranked song.
     */
    private void insertAdPlaceholders() {
        if (AdcManager.getInstance().isVipBlocked("lite-playlist-detail")) {
            return;
        }
        if (musicList.size() - 1 <= 0) {
            musicList.add(new MusicAdBean());
            return;
        }
        AdSpace adSpace = AdcManager.getInstance().getSpace("lite-playlist-detail");
        if (adSpace != null) {
            List<Integer> requestRank = adSpace.getRequestRank();
            if (requestRank != null && !requestRank.isEmpty()) {
                // requestRank is sorted in place; the copy is then consumed as ranks are matched,
                // so each rank yields at most one ad.
                Collections.sort(requestRank);
                List<Integer> requestRankCopy = new ArrayList<>(requestRank);
                int maxRank = requestRankCopy.get(requestRankCopy.size() - 1);
                List<Integer> adRanks = new ArrayList<>(requestRankCopy.size());
                // Boxed on purpose: requestRankCopy.remove(realIndex) must take the remove(Object)
                // overload and drop the rank value, not the element at that index.
                Integer realIndex = 0;
                int absIndex = 0;
                // realIndex counts only real songs and absIndex counts every entry. When a rank
                // matches, absIndex is recorded as the insert slot and bumped once more for the ad
                // ahead of it. Example: songs at 0-2, card at 3, songs at 4-6, ranks [2,5] yield
                // slots 2 and 7, which puts ads after the second and fifth songs.
                for (Music music : musicList) {
                    if (realIndex > maxRank) {
                        break;
                    }
                    ++absIndex;
                    if (!(music instanceof RecommendMusicGroup) && !(music instanceof MusicAdBean)) {
                        ++realIndex;
                    }
                    if (requestRankCopy.contains(realIndex)) {
                        requestRankCopy.remove(realIndex);
                        adRanks.add(absIndex);
                        ++absIndex;
                    }
                }
                // Inserting in ascending order is what the extra absIndex bump relies on, because
                // each earlier insert shifts later slots by one.
                for (Integer adRank : adRanks) {
                    musicList.add(adRank, new MusicAdBean());
                }
            }
        }
    }

    private boolean isPlaySortMode() {
        return "SELECT_PLAYS".equals(sortOrder);
    }

    /**
     * Reloads with the current filter after a subscription change, except under "Other Sources".
     */
    private void onSubStatusChanged(Integer aInteger) {
        if (!"Other Sources".equals(filterSelection)) {
            clearLoadingFlag();
            requestLoad(null);
        }
    }

    /**
     * Type 3 comes from the display dialog. The player is then told that the local music display
     * changed.
     */
    private void onFilterSelected(int selection, String json) {
        // Cleared first so loadSelection cannot turn the request down as a load already in
        // progress.
        clearLoadingFlag();
        loadSelection(selection, json);
        if (activity instanceof LibraryLocalMusicNewActivity) {
            ((LibraryLocalMusicNewActivity) activity).hidePlayCtrlBar();
        }
        PalmMusicPlayer.getInstance().notifyLocalMusicChanged(false);
    }

    /**
     * Shows the two display choices, track name and original file name, with the stored choice
     * preselected. The pick comes back through onFilterSelected as type 3.
     */
    private void showDisplayFilterDialog(View view) {
        String selected = PreferenceUtils.getString("display_files_using",
                "original_file_name");
        int[] filterNames = {R.string.library_track_name,
                R.string.library_original_file_name};
        FilterDialogHelper.showFilterDialog(activity, filterNames, selected, "display_files_using",
                3, this::onFilterSelected);
    }

    private void openSortDialog(View view) {
        if (activity instanceof LibraryLocalMusicNewActivity) {
            LibraryLocalMusicNewActivity libActivity = (LibraryLocalMusicNewActivity) activity;
            libActivity.showSortDialog();
        }
        EvlTracker.getInstance().reportClick("LIB_LOCAL_ORDER_CLICK");
    }

    /**
     * Recommendation and ad entries are removed before the list goes to the dialog.
     */
    private void openManageDialog(View view) {
        // The dialog works on a copy, so removing entries here leaves the adapter's list alone.
        List<Music> temp = new ArrayList<>(this.musicList);
        Iterator<Music> iterator = temp.iterator();
        while (iterator.hasNext()) {
            Music music = iterator.next();
            if (music instanceof RecommendMusicGroup || music instanceof MusicAdBean) {
                iterator.remove();
            }
        }
        SelectedEditDialog.getInstance(getActivity())
                .show(
                        (BaseActivity) getActivity(),
                        temp,
                        null,
                        null,
                        1);
        EvlTracker.getInstance().reportClick("LIB_LOCAL_MANAGE_CLICK");
    }

    /**
     * Any load still running is disposed first, so an older result cannot arrive after a newer
     * one. The file query runs on the io scheduler and the result is handled on the main thread.
     * The loadFromReceiver argument does not change what the method does.
     */
    private void loadMusicFiles(boolean loadFromReceiver) {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable =
                Observable.create(
                                new ObservableOnSubscribe<List<MusicFile>>() {
                                    @Override
                                    public void subscribe(
                                            ObservableEmitter<List<MusicFile>> emitter)
                                            throws Exception {
                                        emitter.onNext(loadLocalFiles());
                                        emitter.onComplete();
                                    }
                                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<List<MusicFile>>() {
                                    @Override
                                    public void accept(List<MusicFile> localMusicList) throws Exception {
                                        // The result can arrive after the fragment has left its
                                        // activity; the views and activity are not touched then.
                                        if (isDetached() || !isAdded()) {
                                            return;
                                        }
                                        int musicListSize = localMusicList.size();
                                        adapter.setIsShowPlayTimes(isPlaySortMode());
                                        adapter.setList(localMusicList);
                                        if (activity instanceof LibraryLocalMusicNewActivity) {
                                            LibraryLocalMusicNewActivity libActivity =
                                                    (LibraryLocalMusicNewActivity) activity;
                                            libActivity.updateBadgeCount(musicListSize);
                                        }
                                        updateRewardTip();
                                        // The raw file count drives the jump bar and empty header;
                                        // recommendation and ad entries are added only afterwards
                                        // by loadRecommendations.
                                        updateSlideVisibility(musicListSize);
                                        updateEmptyHeader(musicListSize);
                                        loadRecommendations();
                                    }
                                });
    }

    private void scrollToOffset(int position) {
        if (position < 0) {
            return;
        }
        // Offset 0 puts the matched row at the top of the list rather than just scrolling it into
        // view.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    LinearLayoutManager layoutManager;

    /**
     * Returns an index into musicList, or -1 when no entry matches. "#" finds the first name whose
     * first character is not a letter, and skips names with no characters. Any other letter is a
     * case-insensitive prefix match, for example "b" matches "Blue Sky". Names that are empty do
     * not match a letter.
     */
    public int getLetterPosition(String letter) {
        int position = 0;
        if (letter.equals("#")) {
            for (Music localMusic : musicList) {
                char[] chars = localMusic.getName().toCharArray();
                if (chars.length > 0 && !Character.isLetter(chars[0])) {
                    return position;
                }
                position++;
            }
        } else {
            for (Music localMusic : musicList) {
                if (!TextUtils.isEmpty(localMusic.getName())
                        && localMusic
                        .getName()
                        .toUpperCase()
                        .startsWith(letter.toUpperCase())) {
                    return position;
                }
                position++;
            }
        }

        return -1;
    }

    Activity activity;

    /**
     * Stores only whether this tab is the first one; onActivityCreated loads at once for that tab.
     */
    public static LibLocalMusicSubFragment newInstance(boolean isFirstCreateTab) {
        LibLocalMusicSubFragment fragment = new LibLocalMusicSubFragment();
        Bundle bundle = new Bundle();

        bundle.putBoolean("isFirstCreateTab", isFirstCreateTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hands the back press to the first ad video that is playing, so back leaves its fullscreen
     * before leaving the screen. Returns false when no ad video is playing.
     */
    public boolean handleBackPressed() {
        int size = adHelpers.size();
        for (int i = 0; i < size; i++) {
            BPJZVideoPlayer player = adHelpers.valueAt(i).getVideoPlayer();
            if (AdUtils.isPlayingVideo(player)) {
                player.onBackClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Ad rows are the FrameLayout children. When one is attached, its musicList index is found by
     * removing the header count. An ad is requested only for a MusicAdBean slot that has no helper
     * and was not closed by the user.
     */
    private final RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (!(view instanceof FrameLayout)) {
                return;
            }
            int index = recyclerView.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
            if (index < musicList.size() && musicList.get(index) instanceof MusicAdBean) {
                if (adHelpers.get(index) != null) {
                    return;
                }
                if (((MusicAdBean) musicList.get(index)).isClosed()) {
                    return;
                }
                loadAdAt(index);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    /**
     * Ads load only inside LibraryLocalMusicNewActivity. A helper that already holds a native ad
     * is kept. A helper with nothing loaded is released and asked again, and a new helper is
     * stored before its request starts.
     */
    private void loadAdAt(int index) {
        if (!(activity instanceof LibraryLocalMusicNewActivity)) {
            return;
        }
        LibraryAdHelper helper = adHelpers.get(index);
        if (helper != null) {
            if (helper.getNativeAd() != null) {
                return;
            }
            helper.release();
        } else {
            helper = new LibraryAdHelper();
            adHelpers.put(index, helper);
        }
        // 开始加载广告
        helper.loadAd(new AdLoadListener(this, index));
    }

    /**
     * Holds the fragment weakly, so a pending ad request does not keep a destroyed fragment
     * reachable. The same object serves as the ad's close-button listener and remembers which
     * musicList index it belongs to.
     */
    public static class AdLoadListener implements AdRequestListener, View.OnClickListener {

        private final WeakReference<LibLocalMusicSubFragment> fragmentRef;
        private final int position;

        public AdLoadListener(LibLocalMusicSubFragment fragment, int position) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        public void onAdLoaded(AdResult result) {
            new StringBuilder().append("LocalMusic Ad load success. position = ").append(position);
            LibLocalMusicSubFragment fragment = fragmentRef.get();
            // The callback can arrive after the fragment left its activity, or after its helper
            // was released and removed, as happens in onResume or after a close; the result is
            // dropped then.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            LibraryAdHelper helper = fragment.adHelpers.get(position);
            if (helper == null) {
                return;
            }
            helper.bind(fragment.activity, result, position, this);
            // Passing false hands the live helper map to the adapter, and the rebind draws the new
            // ad.
            fragment.refreshAdViews(false);
        }

        @Override
        public void onAdFailed() {
        }

        @Override
        public void onClick(View v) {
            // 广告卡片关闭按钮
            LibLocalMusicSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            LibraryAdHelper helper = fragment.adHelpers.get(position);
            if (helper == null) {
                return;
            }
            // The placeholder is marked closed so scrollListener will not request an ad for this
            // slot again when the row reattaches.
            Music music = fragment.musicList.get(position);
            if (music instanceof MusicAdBean) {
                ((MusicAdBean) music).setClosed(true);
            }
            // The helper leaves the map and the adapter is rebound before the helper is released.
            fragment.adHelpers.remove(position);
            fragment.adapter.setAdViewMap(fragment.adHelpers);
            fragment.adapter.notifyDataSetChanged();
            helper.release();
            AdEventReporter.onAdViewClosed(helper.getAdView(), helper.getAdController());
        }
    }

    /**
     * The first call with a network connection requests remote recommendations and leaves the
     * spinner to RecommendLoadCallback.onFinish. Later calls, or calls without a network, reuse
     * the cached group if one exists. Without one they ask for local musics instead, and the
     * spinner is hidden at once.
     */
    private void loadRecommendations() {
        if (recommendLoaded || !AppUtils3.isNetworkConnected()) {
            if (recommendGroup != null) {
                applyRecommendGroup(recommendGroup, false);
            } else {
                LibraryRecommendHelper.loadLocalMusics(disposables, new RecommendLoadCallback(false));
            }
            setLoadingVisible(false);
        } else {
            // 首次加载且有网络时请求推荐歌曲
            recommendLoaded = true;
            LibraryRecommendHelper.loadRecommendMusics(disposables, new RecommendLoadCallback(false));
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and shown or hidden from
     * then on.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Passing true detaches the ad map from the adapter; onResume does that before it releases the
     * helpers. Every row is rebound either way.
     */
    private void refreshAdViews(boolean notify) {
        if (notify) {
            adapter.setAdViewMap(null);
        } else {
            adapter.setAdViewMap(adHelpers);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Set before the first remote request, so the remote request is made at most once in the
     * fragment's life; the "change batch" click calls loadRecommendMusics directly.
     */
    boolean recommendLoaded = false;

    /**
     * isRefresh marks requests from the "change batch" button. Such results only swap the songs
     * inside the card instead of rebuilding musicList and the ad slots.
     */
    private class RecommendLoadCallback implements LibraryRecommendHelper.RecommendCallback<Music> {

        private final boolean isRefresh;

        public RecommendLoadCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onItems(List<Music> musics) {
            applyRecommendMusics(musics, isRefresh);
        }

        @Override
        public void onRecommend(List<Music> musics) {
            applyRecommendMusics(musics, isRefresh);
        }

        @Override
        public void onFinish() {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The letter bar is redrawn because its size changes when the window enters or leaves
        // multi-window mode.
        slideView.invalidate();
    }

    @Override
    public void requestLoad(Object o) {
        // Reloads using the filter already in place.
        loadSelection(1, filterSelection);
    }

    @Override
    public void onLeftClick() {
        if (ImageLoader.isContextDestroyed(getActivity())) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long refreshTime = currentTimeMillis - lastClickTime;
        if (refreshTime > 0 && refreshTime < 1000) {
            return;
        }
        if (musicList == null || musicList.isEmpty()) {
            ToastUtils.showToastResId(R.string.no_music_found);
            return;
        }
        lastClickTime = currentTimeMillis;
        List<Music> playList = new ArrayList<>(musicList);
        Iterator<Music> iterator = playList.iterator();
        while (iterator.hasNext()) {
            Music music = iterator.next();
            if (music instanceof RecommendMusicGroup || music instanceof MusicAdBean) {
                iterator.remove();
            }
        }
        if (playList.isEmpty()) {
            return;
        }
        PlayCheckerTempBean playCheckerTempBean =
                PalmMusicPlayer.getInstance().checkAndPlayList(playList, 1, null, sourceEvtData);
        int result = playCheckerTempBean.getResult();
        if (result == 0) {
            PalmMusicPlayer.openPlayerScreen(activity, playCheckerTempBean);
        } else if (result == -1) {
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        }
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
    }

    /**
     * Opens the display, sort and manage menu. It does nothing on an empty list or within 700 ms
     * of the last tap on either button.
     */
    @Override
    public void onRightClick(int childId) {
        // 打开操作菜单
        boolean isEmpty = musicList == null || musicList.isEmpty();
        long currentTimeMillis = System.currentTimeMillis();
        long refreshTime = currentTimeMillis - lastClickTime;
        if (isEmpty || (refreshTime > 0 && refreshTime < 700)) {
            return;
        }
        lastClickTime = currentTimeMillis;
        DialogHelper.showLocalMusicOperationDialog(activity, this::showDisplayFilterDialog, this::openSortDialog,
                this::openManageDialog);
        EvlTracker.getInstance().reportClick("LIB_LOCAL_OPERATION_CLICK");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a field because callbacks and ad binding need the activity after the fragment
        // detaches.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflate binds the views; later calls detach the kept view from its old parent
        // so the container can add it again.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_lib_song_track_layout, null);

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sort order is restored from preferences, defaulting to date added. When the activity
        // reports music sort enabled, the filter starts at "All" and ignores the stored filter.
        // When the activity is not LibraryLocalMusicNewActivity, filterSelection stays unset.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        sortOrder = PreferenceUtils.getString("offline_saves_music_sort_select_result", "SELECT_DATA_ADDED");
        if (activity instanceof LibraryLocalMusicNewActivity) {
            LibraryLocalMusicNewActivity libActivity = (LibraryLocalMusicNewActivity) activity;
            filterSelection = libActivity.isMusicSortEnabled()
                    ? "All"
                    : PreferenceUtils.getString("filter_select_result", "All");
        }
        Bundle args = getArguments();
        if (args != null) {
            isFirstCreateTab = args.getBoolean("isFirstCreateTab");
        }
        updateCategoryTabs();
        // Only the first tab loads here; the other tabs load later through requestLoad.
        if (isFirstCreateTab) {
            loadSelection(1, filterSelection);
        }
        if (receiver == null) {
            registerListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理之前延后的权限请求
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            requestPhonePermissionTip();
        } else {
            String permission =
                    PermissionUtils.getStoragePermissionByType(712);
            if (PermissionUtils.hasPermission(
                    MusicApplication.getInstance(), permission)) {
                setPermissionTipVisible(false);
            }
        }

        // 素材pv曝光事件
        String eventId = String.format("LIB_LOCAL_TAB_%s_VISIT", "Songs");
        EvlTracker.getInstance().reportVisit(eventId);
        // If ads became blocked for VIP while away, the ad map is detached from the adapter before
        // the helpers are released, so no row draws a released ad.
        if (AdcManager.getInstance().isVipBlocked("lite-playlist-detail")) {
            refreshAdViews(true);
            releaseAdHelpers();
        }
    }

    public void clearLoadingFlag() {
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdHelpers();
        if (adapter != null) {
            adapter.unRegisterReceiver(); // Unregister the adapter's receiver
        }

        SelectedEditDialog.getInstance(getActivity()).dismissDialog();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        if (recyclerView != null) {
            recyclerView.clearOnChildAttachStateChangeListeners();
            recyclerView.clearOnScrollListeners();
        }
        if (adDisposable != null && !adDisposable.isDisposed()) {
            adDisposable.dispose();
        }
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
        if (sortDisposable != null && !sortDisposable.isDisposed()) {
            sortDisposable.dispose();
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        adDisposable = null;
        recommendDisposable = null;
        sortDisposable = null;
        loadDisposable = null;
    }

    /**
     * Type 1 sets the filter, 2 the sort order, and 3 the display mode, which sets
     * LocalMediaScanner.isScanning to true only for "track_name". While a load is marked in
     * progress, the call only hides the spinner and returns. Callers that must reload call
     * clearLoadingFlag first.
     */
    public void loadSelection(int filterSelectionType, String selectionCode) {
        if (isLoading) {
            setLoadingVisible(false);
            return;
        }
        isLoading = true;
        setLoadingVisible(true);

        if (filterSelectionType == 1) {
            filterSelection = selectionCode;
        } else if (filterSelectionType == 2) {
            sortOrder = selectionCode;
        } else if (filterSelectionType == 3) {
            // 显示方式：是否使用曲目名
            LocalMediaScanner.isScanning =
                    "track_name".equals(selectionCode);
        }

        loadMusicFiles(false);
    }

    @Override
    public void onClick(View v) {
        // A tab tap saves the new filter and hands it to the activity through filterSongs. This
        // fragment's filterSelection changes only through loadSelection, so the tabs highlight
        // whatever that value holds when updateCategoryTabs runs.
        int id = v.getId();
        if (id == R.id.tv_cate_all) {
            if (!"All".equals(filterSelection)) {
                PreferenceUtils.putString("filter_select_result", "All");
                if (activity instanceof LibraryLocalMusicNewActivity) {
                    ((LibraryLocalMusicNewActivity) activity).filterSongs("All");
                }
                updateCategoryTabs();
            }
        } else if (id == R.id.tv_cate_downloads) {
            if (!"Downloaded_And_Purchased".equals(filterSelection)) {
                PreferenceUtils.putString("filter_select_result", "Downloaded_And_Purchased");
                if (activity instanceof LibraryLocalMusicNewActivity) {
                    ((LibraryLocalMusicNewActivity) activity).filterSongs("Downloaded_And_Purchased");
                }
                updateCategoryTabs();
            }
        } else if (id == R.id.tv_cate_local) {
            if (!"Other Sources".equals(filterSelection)) {
                PreferenceUtils.putString("filter_select_result", "Other Sources");
                if (activity instanceof LibraryLocalMusicNewActivity) {
                    ((LibraryLocalMusicNewActivity) activity).filterSongs("Other Sources");
                }
                updateCategoryTabs();
            }
        } else if (id == R.id.bt_empty_tx) {
            String eventId = String.format("LIB_LOCAL_TAB_%s_BUT_DISCOVERY_CLICK", "Songs");
            EvlTracker.getInstance().reportClick(eventId);
            // The empty-state button leaves this screen and posts to "Jump_to_the_home_key" so the
            // home screen can be shown.
            activity.finish();
            LiveEventBus.get("Jump_to_the_home_key").post(0);
        }
    }

}
