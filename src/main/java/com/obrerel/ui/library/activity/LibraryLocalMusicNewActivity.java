/*
 * Hosts a five-tab library screen for local songs, artists, albums, folders and videos. It pairs a
 * ViewPager with a MagicIndicator tab strip whose first tab carries a song-count badge. onCreate
 * reads the starting tab, and initView attaches the play bar and pager adapter, then posts
 * viewPagerSetupTask, which builds the indicator and wires the page listener. The currentFragment
 * field is kept in step by page selection and filled lazily from the shared fragmentsArray; it is
 * the target that sort and filter choices, permission results and back handling act on. A header
 * download entry switches between a progress view and a queue button according to the download
 * queue size.
 */
package com.obrerel.ui.library.activity;

import permission.PermissionRequester;

import ui.badge.BadgeConfig;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import app.image.ImageLoader;
import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import app.evl.tracking.EvlTracker;
import app.playbar.PlayBarFragment;
import skin.SkinManager;
import prefs.PreferenceUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.FilterDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadStatus;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.library.fragment.LibLocalArtistAlbumFragment;
import com.obrerel.ui.library.fragment.LibLocalMusicFolderFragment;
import com.obrerel.ui.library.fragment.LibLocalMusicSubFragment;
import com.obrerel.ui.library.fragment.LibVideoSubFragment;
import com.obrerel.ui.scan.ScanLocalMusicActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.activity.VideoActivity;
import com.obrerel.util.NetworkTipDialog;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class LibraryLocalMusicNewActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Tab order here fixes every position used elsewhere: getItem's switch, the badge on index 0
     * and the 0 to 4 values read from the "fromNotify" extra must all match it.
     */
    private final int[] tabTitleIds = {
            R.string.songs, R.string.artists, R.string.albums, R.string.folder, R.string.videos
    };

    /**
     * Pixel sizes of 5 dp and 7 dp, set in initView; updateBadge and createItemView read them, so
     * they must be set before the posted indicator setup runs.
     */
    int tabPadding;
    int badgeOffset;
    /**
     * Views inside the download stub, assigned in refreshDownloadEntry; downLoadingView stays null
     * until the stub is first inflated.
     */
    View circleBgView;
    ProgressBar downloadProgressBar;
    FrameLayout downLoadingView;

    @BindView(R.id.ib_download_queue)
    ImageView ibDownloadQueue;

    @BindView(R.id.down_loading_view_stub)
    ViewStub mDownLoadingViewStub;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.fragment_pager)
    ViewPager mViewPager;
    @BindView(R.id.mi_local_music)
    MagicIndicator miLocalMusic;
    private PlayBarFragment playCtrlBarFragment;
    private ViewPagerTrackPointManager trackPointHelper;
    /**
     * Fragment that the dialogs, permission callbacks and back handling act on; it is set on page
     * selection and by the setup task, and handlers that find it null refill it from
     * fragmentsArray.
     */
    private BaseAdFragment currentFragment;
    /**
     * Tab index from the "fromNotify" extra. onCreate reads it before initView because the adapter
     * copies it to mark which tab is shown first.
     */
    private int initialTab;


    /**
     * Sets the badge text, the title's end padding and the badge x offset by count. With
     * tabPadding p and badgeOffset o (5 dp and 7 dp), 42 shows "42" with end padding 4p and offset
     * p - o, that is -2 dp. 150 shows "150" with 6p and -o. 12000 shows "9999+" with 8p and -2p.
     * Zero clears the text, and a negative count takes the first branch and is shown as is.
     */
    private void updateBadge(BadgePagerTitleView titleView, int count) {
        SimplePagerTitleView simplePagerTitleView = ((SimplePagerTitleView) titleView.getInnerPagerTitleView());
        TextView badgeView = (TextView) titleView.getBadgeView();
        if (count < 100) {
            badgeView.setText(count == 0 ? null : String.valueOf(count));
            simplePagerTitleView.setPaddingRelative(tabPadding * 3, 0, tabPadding * 4, 0);
            titleView.setXBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_RIGHT, tabPadding - badgeOffset));
        } else if (count < 10000) {
            badgeView.setText(String.valueOf(count));
            simplePagerTitleView.setPaddingRelative(tabPadding * 3, 0, tabPadding * 6, 0);
            titleView.setXBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_RIGHT, -badgeOffset));
        } else {
            badgeView.setText("9999+");
            simplePagerTitleView.setPaddingRelative(tabPadding * 3, 0, tabPadding * 8, 0);
            titleView.setXBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_RIGHT, -tabPadding * 2));
        }
        // The vertical anchor is the same in every branch, pinning the badge to the top of the
        // title content.
        titleView.setYBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_TOP, 0));
    }

    /**
     * Builds the download entry on first use and refreshes its colors and visibility on every
     * call. The event observers call it again on download start or finish and on a list reset.
     */
    private void refreshDownloadEntry() {
        // A ViewStub can be inflated only once, so the null check keeps later calls on the view
        // created the first time.
        if (downLoadingView == null) {
            downLoadingView = (FrameLayout) mDownLoadingViewStub.inflate();
            ViewGroup.LayoutParams params = downLoadingView.getLayoutParams();
            if (params != null) {
                // Layout params may be absent on the inflated view; when present, the entry is
                // fixed at 38 by 22 dp.
                params.width = DensityUtils.dpToPx(MusicApplication.getInstance(), 38.0F);
                params.height = DensityUtils.dpToPx(MusicApplication.getInstance(), 22.0F);
            }
        }

        // The click is forwarded to the queue button, so both entries share one handler.
        downLoadingView.setOnClickListener(this::onDownloadViewClick);

        downloadProgressBar = downLoadingView.findViewById(R.id.pb_download);
        circleBgView = downLoadingView.findViewById(R.id.v_circle_pb_bg);

        String skinName = SkinManager.getInstance().getThemeName();
        GradientDrawable circlePbBg = (GradientDrawable) circleBgView.getBackground();

        Drawable pbDrawable = downloadProgressBar.getIndeterminateDrawable();
        // Only the "Dark" theme name gets a fully opaque ring and the imgColor2 spinner tint;
        // every other theme gets a 30 percent ring and the imgColor6 tint.
        if ("Dark".equals(skinName)) {
            circlePbBg.setStroke(3, SkinAttribute.imgColor6);
            circleBgView.setAlpha(1f);
            pbDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        } else {
            circlePbBg.setStroke(3, SkinAttribute.imgColor6);
            circleBgView.setAlpha(0.3f);
            pbDrawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
        }

        // With a non-empty queue, the progress view replaces the queue button. INVISIBLE rather
        // than GONE keeps each view's layout space while hidden.
        if (DownloadManager.getInstance().getQueueSize() > 0) {
            downLoadingView.setVisibility(View.VISIBLE);
            ibDownloadQueue.setVisibility(View.INVISIBLE);
        } else {
            downLoadingView.setVisibility(View.INVISIBLE);
            ibDownloadQueue.setVisibility(View.VISIBLE);
        }
    }


    private void refreshDownloadView() {
        refreshDownloadEntry();
    }

    /**
     * Builds the tab strip from three parts: a rounded line indicator, one title per entry in
     * tabTitleIds, and a badge wrapper on the first tab. The song count is read once here; later
     * changes arrive through updateBadgeCount.
     */
    private void initMagicIndicator() {
        int localMusicCount = DownloadCacheManager.getInstance().getLocalMusicCount();
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new PagerAdapterBase() {
            @Override
            public int getCount() {
                return tabTitleIds.length;
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Sizes are converted from dp, giving a 14 by 4 dp line with a 5 dp corner radius
                // in imgColor2.
                linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(context, 5.0));
                linePagerIndicator.setLineWidth(DensityUtils.dpToPx(context, 14.0));
                linePagerIndicator.setLineHeight(DensityUtils.dpToPx(context, 4.0));
                linePagerIndicator.setColors(SkinAttribute.imgColor2);
                return linePagerIndicator;
            }

            @Override
            public TitleView createItemView(Context context, int index) {
                TabTitleView colorTransitionPagerTitleView = new TabTitleView(context, commonNavigator);
                // Tab 0 skips this padding because updateBadge sets the padding of this same title
                // view instead.
                if (index != 0) {
                    colorTransitionPagerTitleView.setPaddingRelative(
                            tabPadding * 2,
                            0,
                            tabPadding * 2,
                            0);
                }

                colorTransitionPagerTitleView.setText(tabTitleIds[index]);
                colorTransitionPagerTitleView.setTextSize(14);
                colorTransitionPagerTitleView.setNormalColor(SkinAttribute.textColor6);
                colorTransitionPagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the tab already shown scrolls its fragment to the top. Tapping
                        // another tab moves the pager there, which reaches the page listener and
                        // updates currentFragment.
                        int currentIndex = mViewPager.getCurrentItem();
                        int id = index;
                        if (currentIndex == id) {
                            // currentFragment can still be null before any page selection, so it
                            // is looked up among the live fragments by index.
                            if (currentFragment == null) {
                                currentFragment = fragmentsArray.get(currentIndex);
                            }
                            if (currentFragment != null) {
                                currentFragment.scrollToTop();
                            }
                        } else {
                            mViewPager.setCurrentItem(id);
                        }
                    }
                });

                // Only the first tab is wrapped so it can show the song count. Auto-cancel is off,
                // so selecting the tab does not drop the badge.
                if (index == 0) {
                    TextView badgeView = new TextView(context);
                    badgeView.setIncludeFontPadding(false);
                    badgeView.setTextColor(SkinAttribute.textColor6);
                    badgeView.setTextSize(9);

                    BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                    badgePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);
                    badgePagerTitleView.setBadgeView(badgeView);
                    badgePagerTitleView.setAutoCancelBadge(false);

                    updateBadge(badgePagerTitleView, localMusicCount);

                    return badgePagerTitleView;
                }

                return colorTransitionPagerTitleView;
            }
        });

        // updateBadgeCount and TabTitleView read title 0 from this navigator, so both depend on
        // this call having run.
        miLocalMusic.setNavigator(commonNavigator);
        miLocalMusic.setVisibility(View.GONE);
        miLocalMusic.setVisibility(View.VISIBLE);
    }

    /**
     * The LiveEventBus observers take this activity as lifecycle owner, tying delivery to its
     * lifecycle.
     */
    private void registerEventObservers() {
        LiveEventBus.get("Jump_to_the_home_key", Integer.class).observe(this, integer -> {

            // Only -1 triggers back handling. The tip dialogs in onCreate post 0 on this same key,
            // which this observer ignores.
            if (integer == -1) {
                onBackPressed();
            }
        });
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                // Other download actions do not refresh the entry.
                if ("BROADCAST_DOWNLOAD_START_ACTION".equals(downloadStatus.getAction())
                        || "BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                    refreshDownloadEntry();
                }
            }
        });
        // Any reset event, whatever its string, re-runs the download entry refresh.
        LiveEventBus.get("lib_head_list_reset", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String state) {
                refreshDownloadEntry();
            }
        });
    }

    /**
     * Order matters here. Sizes come first, then the header and play bar, then fragmentsArray
     * before the adapter that writes into it. The indicator setup comes last, posted to the pager.
     */
    private void initView() {
        tabPadding = DensityUtils.dpToPx(this, 5F);
        badgeOffset = DensityUtils.dpToPx(this, 7F);

        tvTitle.setText(R.string.library_home_title_local);
        refreshDownloadView();

        // Attaches the play control bar fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, playCtrlBarFragment = PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();

        // The tracker and the adapter share fragmentsArray, so pages created by getItem are
        // visible to both.
        trackPointHelper = new ViewPagerTrackPointManager(mViewPager);
        fragmentsArray = new SparseArray<>(tabTitleIds.length);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), trackPointHelper, fragmentsArray, tabTitleIds, initialTab);
        mViewPager.setAdapter(adapter);
        // Posting runs the indicator and listener setup later on the main thread, after the
        // adapter is set. onDestroy removes the task if it is still pending.
        mViewPager.post(viewPagerSetupTask);
        registerEventObservers();
    }


    /**
     * Runs once after initView and skips everything if the activity is already destroyed by then.
     */
    private final Runnable viewPagerSetupTask = new Runnable() {
        @Override
        public void run() {
            if (ImageLoader.isContextDestroyed(LibraryLocalMusicNewActivity.this)) {
                return;
            }
            initMagicIndicator();
            // Registers the page change listener that drives the indicator
            mViewPager.addOnPageChangeListener(new TabPageChangeListener());
            // The indicator is told directly because setCurrentItem does not dispatch
            // onPageSelected when the pager is already on that item, as with the default tab 0.
            miLocalMusic.onPageSelected(initialTab);
            mViewPager.setCurrentItem(initialTab);
            // Takes the start tab's fragment from those the adapter has created so far; it is null
            // if that page is not created yet.
            currentFragment = fragmentsArray.get(initialTab);
        }
    };


    /**
     * performClick runs the listener bound to the queue button even while it is invisible, so this
     * path also reports the click and opens the queue screen.
     */
    private void onDownloadViewClick(View view) {
        ibDownloadQueue.performClick();
    }

    /**
     * Routes the permission tip to the music or video tab. Other tabs, or a null current fragment,
     * ignore it.
     */
    private void updatePermissionView(boolean shouldShow) {
        BaseAdFragment currentFragment = this.currentFragment;
        if (currentFragment instanceof LibLocalMusicSubFragment) {
            ((LibLocalMusicSubFragment) currentFragment).setPermissionTipVisible(shouldShow);
        } else if (currentFragment instanceof LibVideoSubFragment) {
            ((LibVideoSubFragment) currentFragment).showPhonePermissionTip(shouldShow);
        }
    }

    /**
     * "fromNotify" carries the start tab. "fromType" is added only when exactly one extra value is
     * passed; zero or several values leave it out, and onCreate then reads -1.
     */
    public static void start(Context context, int position, int... type) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromNotify", position);
        if (type != null && type.length == 1) {
            bundle.putInt("fromType", type[0]);
        }
        ActivityLauncher.startActivity(context, LibraryLocalMusicNewActivity.class, bundle);
    }

    /**
     * Acts only on the music tab, always with selection type 1, the same type the video filter
     * dialog is opened with; other tabs ignore the call. musicSortEnabled is only ever set false,
     * so it stays false for the rest of the activity's life.
     */
    public void filterSongs(String selectionCode) {
        BaseAdFragment baseFragment = this.currentFragment;
        if (baseFragment instanceof LibLocalMusicSubFragment) {
            musicSortEnabled = false;
            ((LibLocalMusicSubFragment) baseFragment).clearLoadingFlag();
            ((LibLocalMusicSubFragment) currentFragment).loadSelection(1, selectionCode);
        }
    }

    /**
     * Shared by the sort dialog (opened with type 2) and the filter dialog (type 1). The fragment
     * type decides how a choice is applied, and the folder tab gets nothing. For example, on the
     * albums tab a choice calls resetLoaded, then requestLoad(item), and the type is ignored.
     */
    private final FilterDialogHelper.OnFilterSelectedListener sortFilterListener = new FilterDialogHelper.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(int type, String item) {
            // An empty selection is dropped before any fragment lookup.
            if (TextUtils.isEmpty(item)) {
                return;
            }

            // Falls back to the page the pager shows when no fragment has been recorded yet.
            if (currentFragment == null) {
                int position = mViewPager.getCurrentItem();
                currentFragment = fragmentsArray.get(position);
            }

            if (currentFragment instanceof LibLocalMusicSubFragment) {
                musicSortEnabled = false;
                ((LibLocalMusicSubFragment) currentFragment).clearLoadingFlag();
                ((LibLocalMusicSubFragment) currentFragment).loadSelection(type, item);
            } else if (currentFragment instanceof LibLocalArtistAlbumFragment) {
                LibLocalArtistAlbumFragment fg = (LibLocalArtistAlbumFragment) currentFragment;
                fg.resetLoaded();
                fg.requestLoad(item);
            } else if (currentFragment instanceof LibVideoSubFragment) {
                videoFilterEnabled = false;
                ((LibVideoSubFragment) currentFragment).resetLoading();
                ((LibVideoSubFragment) currentFragment).refreshVideos(type, item);
            }
        }
    };

    /**
     * Both flags start true and are only ever set false, by applying a music selection or a video
     * choice. Fragments can read them through the getters below.
     */
    private boolean musicSortEnabled = true;
    private boolean videoFilterEnabled = true;


    /**
     * Picks the preference key from the current tab, so each tab keeps its own sort choice, with
     * "SELECT_DATA_ADDED" as the default. The video tab offers two options, every other tab three.
     */
    public void showSortDialog() {

        // Stays null when the current tab is the folder tab or no fragment is set.
        String prefkey = null;
        if (currentFragment instanceof LibLocalMusicSubFragment) {
            prefkey = "offline_saves_music_sort_select_result";
        } else if (currentFragment instanceof LibLocalArtistAlbumFragment) {
            LibLocalArtistAlbumFragment fg = (LibLocalArtistAlbumFragment) currentFragment;
            if (fg.isAlbum()) {
                prefkey = "offline_saves_album_sort_select_result";
            } else {
                prefkey = "offline_saves_artist_sort_select_result";
            }
        } else if (currentFragment instanceof LibVideoSubFragment) {
            prefkey = "offline_saves_video_sort_select_result";
        }

        String defaultValue = PreferenceUtils.getString(prefkey, "SELECT_DATA_ADDED");
        int[] items;
        if (currentFragment instanceof LibVideoSubFragment) {
            items = new int[]{R.string.alphabetical, R.string.data_added};
        } else {
            items = new int[]{R.string.alphabetical, R.string.no_of_plays, R.string.data_added};
        }

        FilterDialogHelper.showFilterDialog(
                this,
                items,
                defaultValue,
                prefkey,
                2,
                sortFilterListener);
    }


    /**
     * While videoFilterEnabled is still true, the dialog opens on "All" whatever is stored. After
     * a video choice has been applied, the value stored under "filter_select_video_result" is
     * shown.
     */
    public void showFilterDialog() {
        String defaultValue = videoFilterEnabled ? "All" : PreferenceUtils.getString("filter_select_video_result", "All");
        int[] items = {R.string.all, R.string.downloads, R.string.purchased, R.string.other_sources};

        FilterDialogHelper.showFilterDialog(
                this,
                items,
                defaultValue,
                "filter_select_video_result",
                1,
                sortFilterListener
        );
    }


    /**
     * Valid only after the setup task has installed the navigator, because it casts title 0 to the
     * badge wrapper built in createItemView.
     */
    public void updateBadgeCount(int localMusicCount) {
        CommonNavigator commonNavigator = (CommonNavigator) miLocalMusic.getNavigator();
        updateBadge((BadgePagerTitleView) commonNavigator.getPagerTitleView(0), localMusicCount);
    }

    /**
     * Results from other screens are routed into the permission callback as request type 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionRequester.requestPermission(this, requestCode, 3, permissionCallback);
    }

    /**
     * Request types come from three entry points: 1 from handleStoragePermission, 2 from
     * onRequestPermissionsResult and 3 from onActivityResult.
     */
    private final PermissionRequester.PermissionCallback permissionCallback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onRationaleNeeded(String storedFlagKey, int requestId) {
            LibraryLocalMusicNewActivity.this.updatePermissionView(true);
        }

        @Override
        public void onPermissionChecked(String storedFlagKey, int requestId, int requestType, boolean granted) {
            // A grant acts only for types 2 and 3; a granted type 1 check changes nothing.
            if (granted) {
                if (requestType == 2 || requestType == 3) {
                    updatePermissionView(false);
                    // On Android 13 and later, a type 2 grant with request id 712 notifies a music
                    // change, 713 a video change, and any other id notifies nothing. Older
                    // versions, and type 3 on any version, notify both.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && requestType != 3) {
                        if (requestId == 712) {
                            DownloadCacheManager.getInstance().notifyMusicChanged();
                        } else if (requestId == 713) {
                            DownloadCacheManager.getInstance().notifyVideoChanged();
                        }
                    } else {
                        DownloadCacheManager.getInstance().notifyMusicChanged();
                        DownloadCacheManager.getInstance().notifyVideoChanged();
                    }
                }
            } else if (requestType == 1 &&
                    PermissionUtils.isStoredFlag(storedFlagKey) &&
                    !shouldShowRequestPermissionRationale(storedFlagKey)) {
                // A denied type 1 check shows the tip only when the flag under storedFlagKey was
                // saved earlier and no rationale is to be shown. storedFlagKey also serves as the
                // permission name passed to shouldShowRequestPermissionRationale.
                updatePermissionView(true);
            } else if (requestType != 1) {
                // A denied type 2 or 3 result saves that flag, which a later denied type 1 check
                // reads.
                PermissionUtils.saveBooleanFlag(storedFlagKey, true);
                updatePermissionView(true);
            }
        }
    };

    /**
     * The music tab may consume back first. Otherwise normal back handling runs, and the current
     * fragment then gets onShow.
     */
    @Override
    public void onBackPressed() {
        BaseAdFragment currentFragment = this.currentFragment;
        if (!(currentFragment instanceof LibLocalMusicSubFragment) || !((LibLocalMusicSubFragment) currentFragment).handleBackPressed()) {
            super.onBackPressed();
            BaseAdFragment currentFragment2 = this.currentFragment;
            if (currentFragment2 != null) {
                currentFragment2.onShow();
            }
        }
    }

    @Override
    @OnClick({R.id.btn_back, R.id.iv_scan, R.id.tv_library_search, R.id.ib_download_queue})
    public void onClick(View v) {
        // Bound through ButterKnife's @OnClick to the four listed ids; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.ib_download_queue:
                EvlTracker.getInstance().reportClick("LIB_LOCAL_BUT_DOWNLOAD_CLICK");
                ActivityLauncher.startActivity(LibraryLocalMusicNewActivity.this, DownloadQueueActivity.class);
                return;
            case R.id.iv_scan:
                ScanLocalMusicActivity.launch(this);
                return;
            case R.id.tv_library_search:
                LibraryLocalMusicSearchActivity.start(this);
                EvlTracker.getInstance().reportClick("LIB_LOCAL_SEARCH_CLICK");
                return;
            default:
                return;
        }
    }


    public boolean isMusicSortEnabled() {
        return musicSortEnabled;
    }

    public boolean isVideoFilterEnabled() {
        return videoFilterEnabled;
    }

    /**
     * Forwards false to the play bar's refreshPlaylist, and does nothing if the play bar was never
     * attached.
     */
    public void hidePlayCtrlBar() {
        if (playCtrlBarFragment != null) {
            playCtrlBarFragment.refreshPlaylist(false);
        }

    }

    /**
     * Maps tab position to live fragment. getItem adds entries, destroyItem removes them, the
     * tracker receives the whole map after each add, and onDestroy clears it.
     */
    private SparseArray<BaseAdFragment> fragmentsArray;

    /**
     * Forwards pager events to the indicator and keeps currentFragment on the selected page. Every
     * callback first checks miLocalMusic, which onDestroy can set to null; after that they do
     * nothing, including the fragment update.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (miLocalMusic != null) {
                miLocalMusic.onPageScrollStateChanged(state);
                // When the pager settles, the current fragment gets requestLoad with null.
                if (state == ViewPager.SCROLL_STATE_IDLE && currentFragment != null) {
                    currentFragment.requestLoad(null);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (miLocalMusic != null) {
                miLocalMusic.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {
            if (miLocalMusic != null) {
                miLocalMusic.onPageSelected(position);
                // Null when the selected page's fragment has not been created or was removed by
                // destroyItem.
                currentFragment = fragmentsArray.get(position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_local_music_new);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // With no extra, the start tab is 0, the songs list.
        initialTab = intent.getIntExtra("fromNotify", 0);
        initView();
        // -1 when "fromType" was not passed; only 1 and 2 show the network tip.
        int from = intent.getIntExtra("fromType", -1);
        if (from == 1) {
            // For type 1, the tip's click action closes this screen and posts 0 on the jump key.
            NetworkTipDialog.showIfFirstTime(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LibraryLocalMusicNewActivity.this.finish();
                    LiveEventBus.get("Jump_to_the_home_key").post(0);
                }
            });
        } else if (from == 2) {
            NetworkTipDialog.showIfFirstTime(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 2, the click action opens VideoActivity with "Icon_Videos" source
                    // data, posts 0 on the jump key, then finishes this screen.
                    Intent intent = new Intent(LibraryLocalMusicNewActivity.this, VideoActivity.class);
                    intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Icon_Videos", "Icon_Videos"));
                    intent.putExtra("impressData", "VIDEOS");
                    LibraryLocalMusicNewActivity.this.startActivity(intent);
                    LiveEventBus.get("Jump_to_the_home_key").post(0);
                    LibraryLocalMusicNewActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackPointHelper != null) {
            trackPointHelper.release();
            trackPointHelper = null;
        }

        if (mViewPager != null) {
            // The setup task may not have run yet if the activity is destroyed soon after
            // creation.
            mViewPager.removeCallbacks(viewPagerSetupTask);
            mViewPager.setAdapter(null);
            mViewPager.clearOnPageChangeListeners();
        }

        if (fragmentsArray != null) {
            fragmentsArray.clear();
        }

        if (miLocalMusic != null) {
            CommonNavigator navigator = (CommonNavigator) miLocalMusic.getNavigator();
            if (navigator != null) {
                navigator.setAdapter(null);
                miLocalMusic.setNavigator(null);
                miLocalMusic = null;
            }
        }

        if (downLoadingView != null) {
            downLoadingView.setOnClickListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initialTab = getIntent().getIntExtra("fromNotify", 0);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(initialTab);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.requestPermission(this, requestCode, 2, permissionCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        EvlTracker.getInstance().reportVisit("LIB_LOCAL_VISIT");
    }

    /**
     * Checks started here reach permissionCallback as request type 1.
     */
    public void handleStoragePermission(int code) {
        PermissionRequester.requestPermission(this, code, 1, permissionCallback);
    }

    /**
     * Title view used for every tab. The navigator reference lets the first tab's badge follow
     * this title's color.
     */
    private static class TabTitleView extends SimplePagerTitleView {
        CommonNavigator navigator;

        public TabTitleView(Context context, CommonNavigator navigator) {
            super(context);
            this.navigator = navigator;
        }


        // Keeps the badge text color of the first tab in step with its title color
        private void updateBadgeColor(int index) {
            if (index != 0) {
                return;
            }
            if (navigator != null) {
                TextView badgeView = (TextView) ((BadgePagerTitleView) navigator.getPagerTitleView(0)).getBadgeView();
                badgeView.setTextColor(getTextColors());
            }
        }

        @Override
        public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
            // super runs first, so the badge copies the title color after any change super makes.
            super.onEnter(index, totalCount, percent, leftToRight);
            updateBadgeColor(index);
        }

        @Override
        public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
            // Same order on leave, so the badge again copies the title's color as it stands after
            // super.
            super.onLeave(index, totalCount, percent, leftToRight);
            updateBadgeColor(index);
        }
    }

    /**
     * Creates tab fragments by position and records each in the map shared with the activity and
     * the tracker. Behavior 1 is androidx's mode that resumes only the current fragment.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final boolean[] tabFirstShown;
        private final SparseArray<BaseAdFragment> fragmentsArray;
        private final int[] tabTitleIds;

        private final ViewPagerTrackPointManager trackPointHelper;

        public TabPagerAdapter(FragmentManager fm,
                               ViewPagerTrackPointManager helper,
                               SparseArray<BaseAdFragment> fragmentsArray,
                               int[] tabTitleIds,
                               int initialPosition) {
            super(fm, 1);
            this.trackPointHelper = helper;
            this.fragmentsArray = fragmentsArray;
            this.tabTitleIds = tabTitleIds;
            // Only the initial position starts true, so an out-of-range initial tab leaves every
            // flag false.
            this.tabFirstShown = new boolean[tabTitleIds.length];

            for (int i = 0, length = tabFirstShown.length; i < length; ++i) {
                tabFirstShown[i] = i == initialPosition;
            }
        }


        /**
         * Keeps fragmentsArray limited to fragments the pager still holds.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentsArray.remove(position);
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Context context = MusicApplication.getAppContext();
            // The modulo wraps positions at or above the tab count back into tabTitleIds.
            return context.getString(tabTitleIds[position % tabTitleIds.length]);
        }

        @Override
        public Fragment getItem(int position) {
            TrackedFragment fragment;
            switch (position) {
                case 0:
                    // Only the songs and video fragments are told whether they are the first tab
                    // shown. The flag is cleared below, so a recreated page gets false.
                    fragment = LibLocalMusicSubFragment.newInstance(tabFirstShown[0]);
                    break;
                case 1:
                    fragment = LibLocalArtistAlbumFragment.newInstance(false, new SourceEvtData("Lib_Local_Artists", "Lib_Local_Artists"));
                    break;
                case 2:
                    fragment = LibLocalArtistAlbumFragment.newInstance(true, new SourceEvtData("Lib_Local_Albums", "Lib_Local_Albums"));
                    break;
                case 3:
                    fragment = LibLocalMusicFolderFragment.newInstance("lib_music_folder");
                    break;
                case 4:
                    fragment = LibVideoSubFragment.newInstance(tabFirstShown[4]);
                    break;
                default:
                    // Any position outside 0 to 4 fails here, so tabTitleIds and this switch must
                    // grow together.
                    throw new IllegalStateException("Unexpected value: " + position);
            }

            // Clearing after creation means only the first getItem call for the start tab passes
            // true.
            tabFirstShown[position] = false;
            fragment.setPosition(position);
            ((SparseArray) fragmentsArray).put(position, fragment);
            // The tracker is handed the whole map each time a page is created.
            trackPointHelper.setPageTrackers(fragmentsArray);
            return fragment;
        }
    }

}
