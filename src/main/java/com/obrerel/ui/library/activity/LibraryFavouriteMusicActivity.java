/*
 * Shows five library pages in a swipeable pager with a tab strip, a back button and a
 * download-queue control that switches between an idle button and a busy indicator. onCreate reads
 * the starting tab from the "fromNotify" extra and a create-playlist flag, builds the pager and
 * tab strip, then registers observers. The activity and its adapter share one SparseArray of live
 * pages: the adapter fills it in getItem and removes entries in destroyItem, while the page
 * listener reads it to track the current page and call onPageShow once scrolling settles. Download
 * start and finish events and the "lib_head_list_reset" bus message all refresh the download-queue
 * control.
 */
package com.obrerel.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import cn.jzvd.Jzvd;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import skin.SkinManager;

import com.obrerel.biz.download.msg.FavoriteSyncHandler;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadStatus;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.library.fragment.LibMyFavouritesPlaylistFragment;
import com.obrerel.ui.library.fragment.LibMyFavouritesSongsFragment;
import com.obrerel.ui.library.fragment.LibMyPlaylistsFragment;
import com.obrerel.ui.library.helper.LibraryTabHeads;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.ObservableEmitter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class LibraryFavouriteMusicActivity extends TransBaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ib_scan)
    View ibScan;
    @BindView(R.id.mi_fav_music)
    MagicIndicator miFavMusic;
    @BindView(R.id.vp_fav_music)
    ViewPager vpFavMusic;
    @BindView(R.id.ib_download_queue)
    ImageButton ibDownloadQueue;
    @BindView(R.id.fl_download_queue_in)
    FrameLayout flDownloadQueueIn;
    @BindView(R.id.v_circle_pb_bg)
    View vCirclePbBg;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    /**
     * The array order fixes each tab's position. getItem's switch, getPageTitle and the tab strip
     * all index this array, so adding or reordering an entry needs a matching case in getItem,
     * which throws for any position above 4.
     */
    private static final int[] tabTitles = new int[]{
            R.string.library_title_favourite_songs,
            R.string.library_title_favourite_playlists,
            R.string.library_title_my_playlists,
            R.string.library_title_favourite_albums,
            R.string.library_title_favourite_videos,
    };
    /**
     * Starting tab index taken from the "fromNotify" extra and passed straight to setCurrentItem
     * and setInitialTab. A value outside 0 to 4 leaves no tab flagged as initially selected.
     */
    private int initialTab;
    /**
     * Only the own-playlists page at position 2 receives this flag, and start stores it only when
     * the starting tab is 2.
     */
    private boolean createPlaylistDirectly;

    private ViewPagerTrackPointManager trackPointHelper;
    /**
     * Holds only the pages the adapter has currently created, keyed by position. get returns null
     * for a page not yet created or already destroyed, so every reader must allow null.
     */
    private SparseArray<BaseAdFragment> pageCache;
    /**
     * Set by onPageSelected and once by the post in initViewPager. It stays null until the page at
     * the selected position has been created.
     */
    private BaseAdFragment currentPage;

    /**
     * Both themes draw a 3px ring in imgColor6. Dark shows the ring at full opacity with an
     * imgColor2 spinner, and other themes show it at 0.3 alpha with an imgColor6 spinner. The cast
     * assumes the layout gives vCirclePbBg a GradientDrawable background.
     */
    private void applySkinStyle() {
        String theme = SkinManager.getInstance().getThemeName();
        GradientDrawable bgVCirclePb = (GradientDrawable) vCirclePbBg.getBackground();
        Drawable indeterminateDrawable = pbDownload.getIndeterminateDrawable();
        if ("Dark".equals(theme)) {
            bgVCirclePb.setStroke(3, SkinAttribute.imgColor6);
            vCirclePbBg.setAlpha(1f);
            indeterminateDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        } else {
            bgVCirclePb.setStroke(3, SkinAttribute.imgColor6);
            vCirclePbBg.setAlpha(0.3f);
            indeterminateDrawable.setColorFilter(SkinAttribute.imgColor6, PorterDuff.Mode.SRC_ATOP);
        }
        updateDownloadQueueVisibility();
    }

    /**
     * Must run after initViewPager, because the page listener reads pageCache, which initViewPager
     * creates. Since the listener is added here, the setCurrentItem call in initViewPager does not
     * reach it.
     */
    private void registerObservers() {
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                // Any other action is ignored, because only a start or a finish can change whether
                // the queue is empty.
                if ("BROADCAST_DOWNLOAD_START_ACTION".equals(downloadStatus.getAction())) {
                    updateDownloadQueueVisibility();
                } else if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                    updateDownloadQueueVisibility();
                }

            }
        });
        LiveEventBus.get("lib_head_list_reset", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String tag) {
                updateDownloadQueueVisibility();
            }
        });
        vpFavMusic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                miFavMusic.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                miFavMusic.onPageSelected(position);
                // Stores null if the adapter has not created this page yet. The idle check below
                // guards against that.
                currentPage = pageCache.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                miFavMusic.onPageScrollStateChanged(state);
                // state 0 is the idle state
                if (state == 0 && currentPage != null) {
                    // This fires on every return to idle, including a drag that springs back to
                    // the same page, so onPageShow can run more than once for one page.
                    currentPage.onPageShow();
                }
            }
        });
    }


    private static class FavouriteMusicPagerAdapter extends FragmentStatePagerAdapter {
        private final int tabCount = tabTitles.length;
        private final Context context;
        private final ViewPagerTrackPointManager trackPointHelper;
        private final SparseArray<BaseAdFragment> pages;
        /**
         * One flag per tab. It is true only for the starting tab until that page is first created.
         * setInitialTab must run before the pager requests items, or getItem reads a null array,
         * so initViewPager calls it before setAdapter.
         */
        private boolean[] selectedTabs;
        private boolean createPlaylistDirectly;

        public FavouriteMusicPagerAdapter(Context context, FragmentManager fm, ViewPagerTrackPointManager trackPointHelper, SparseArray<BaseAdFragment> pages) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen is
            // resumed and the others stay started.
            super(fm, 1);
            this.context = context;
            this.trackPointHelper = trackPointHelper;
            this.pages = pages;
        }

        /**
         * For example, initialTab 2 gives {false, false, true, false, false}, and initialTab 7
         * gives all false.
         */
        public void setInitialTab(int initialTab, boolean highlightPlaylistCreator) {
            this.createPlaylistDirectly = highlightPlaylistCreator;
            boolean[] initialTabs = new boolean[tabCount];
            for (int i = 0, size = initialTabs.length; i < size; i++) {
                initialTabs[i] = i == initialTab;
            }
            this.selectedTabs = initialTabs;
        }

        @Override
        public Fragment getItem(int position) {
            TrackedFragment page;
            switch (position) {
                case 0:
                    page = LibMyFavouritesSongsFragment.newInstance(new SourceEvtData("Lib_FavMusic_Songs", "Favourite_Songs"), selectedTabs[0]);
                    break;
                case 1:
                    page = LibMyFavouritesPlaylistFragment.newInstance("My Favourite Playlists", new SourceEvtData("Lib_FavMusic_FavPlaylists", "Lib_FavMusic_FavPlaylists"), selectedTabs[1]);
                    break;
                case 2:
                    page = LibMyPlaylistsFragment.newInstance(selectedTabs[2], createPlaylistDirectly);
                    break;
                case 3:
                    page = LibMyFavouritesPlaylistFragment.newInstance("My Favourite Albums", new SourceEvtData("Lib_FavMusic_Albums", "Lib_FavMusic_Albums"), selectedTabs[3]);
                    break;
                case 4:
                    page = LibMyFavouritesPlaylistFragment.newInstance("My Favourite Videos", new SourceEvtData("Lib_FavMusic_Videos", "Lib_FavMusic_Videos"), selectedTabs[4]);
                    break;
                default:
                    throw new IllegalArgumentException("no more tabs");
            }
            // the initial selection only applies to the first creation of a page
            selectedTabs[position] = false;
            // The raw cast on the next put lets a TrackedFragment go into a map typed for
            // BaseAdFragment. Every page must therefore be a BaseAdFragment at run time, because
            // onPageSelected assigns map values to a BaseAdFragment field. After each put, the
            // whole map is handed to the track helper again.
            page.setPosition(position);
            ((SparseArray) pages).put(position, page);
            trackPointHelper.setPageTrackers(pages);
            return page;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Runs after the superclass destroyItem, so the shared map returns null for this position until
            // getItem creates the page again.
            pages.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(tabTitles[position]);
        }
    }

    /**
     * The order matters. setInitialTab runs before setAdapter so getItem sees the flags. The tab
     * strip is moved with onPageSelected directly because the page listener is not attached until
     * registerObservers.
     */
    private void initViewPager() {
        tvTitle.setText(R.string.library_title_favourite_music);
        ibScan.setVisibility(View.GONE);
        applySkinStyle();
        // commitAllowingStateLoss lets this replace go through even after state has been saved,
        // and the "PlayCtrlBarFragment" tag marks the play bar in this container.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        trackPointHelper = new ViewPagerTrackPointManager(vpFavMusic);
        pageCache = new SparseArray<>(tabTitles.length);
        FavouriteMusicPagerAdapter adapter = new FavouriteMusicPagerAdapter(this, getSupportFragmentManager(), trackPointHelper, pageCache);
        adapter.setInitialTab(initialTab, createPlaylistDirectly);
        vpFavMusic.setAdapter(adapter);
        initMagicIndicator();
        miFavMusic.onPageSelected(initialTab);
        vpFavMusic.setCurrentItem(initialTab);
        // The read is deferred to a later main-thread pass so the pager has a chance to lay out
        // and create the starting page. An immediate read right after setCurrentItem may find the
        // map without it.
        vpFavMusic.post(new Runnable() {
            @Override
            public void run() {
                currentPage = pageCache.get(initialTab);
            }
        });
    }

    /**
     * Exactly one of the two queue views is visible at a time: the busy frame when the queue size
     * is above zero, and the plain button otherwise.
     */
    private void updateDownloadQueueVisibility() {
        if (DownloadManager.getInstance().getQueueSize() > 0) {
            flDownloadQueueIn.setVisibility(View.VISIBLE);
            ibDownloadQueue.setVisibility(View.GONE);
        } else {
            flDownloadQueueIn.setVisibility(View.GONE);
            ibDownloadQueue.setVisibility(View.VISIBLE);
        }

    }

    /**
     * fromNotify becomes the starting tab. The create-playlist flag is stored only when fromNotify
     * is 2 and at least one boolean is given, and any further booleans are ignored. For example,
     * start(ctx, 2, true) opens tab 2 with the flag set, while start(ctx, 0, true) drops the flag,
     * which onCreate then reads as false.
     */
    public static void start(Context context, int fromNotify, boolean... isPlaylistCreator) {
        Bundle b = new Bundle();
        b.putInt("fromNotify", fromNotify);
        if (fromNotify == 2 && isPlaylistCreator != null && isPlaylistCreator.length >= 1) {
            b.putBoolean("createPlaylistDirectly", isPlaylistCreator[0]);
        }
        ActivityLauncher.startActivity(context, LibraryFavouriteMusicActivity.class, b);
    }

    /**
     * Tab titles come from the same tabTitles array as the pager. The indicator line is 14dp wide
     * and 4dp high with a 5dp corner radius. Skin colours are read once, when each view is
     * created.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setLeftPadding(DensityUtils.dpToPx(this, 10.0F));
        commonNavigator.setAdapter(new app.adapter.PagerAdapterBase() {

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public app.adapter.IndicatorView createHeaderView(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 5.0));
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.0));
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 4.0));
                indicator.setColors(SkinAttribute.imgColor2);
                return indicator;
            }

            @Override
            public app.adapter.TitleView createItemView(Context context, int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[position]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(SkinAttribute.textColor6);
                simplePagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only moves the pager. The page listener then updates the tab
                        // strip and currentPage, and the position is reported as a tab click.
                        vpFavMusic.setCurrentItem(position);
                        LibraryTabHeads.reportFavouriteTabClick(position);
                    }
                });
                return simplePagerTitleView;
            }
        });
        miFavMusic.setNavigator(commonNavigator);
    }

    /**
     * Both queue views open the same DownloadQueueActivity, whichever of them is visible.
     */
    @OnClick({R.id.btn_back, R.id.ib_download_queue, R.id.fl_download_queue_in})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ib_download_queue:
            case R.id.fl_download_queue_in:
                ActivityLauncher.startActivity(LibraryFavouriteMusicActivity.this, DownloadQueueActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_favourite_music);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The "fromNotify" extra carries the tab index and defaults to 0, the first tab.
        // ButterKnife.bind must come before this block because initViewPager uses the bound views.
        initialTab = intent.getIntExtra("fromNotify", 0);
        createPlaylistDirectly = intent.getBooleanExtra("createPlaylistDirectly", false);
        initViewPager();
        registerObservers();
    }

    @Override
    protected void onDestroy() {
        // Each step is null-checked so teardown still runs if set-up never reached that field.
        // Removing the page listeners stops late callbacks from touching the cleared map.
        super.onDestroy();
        if (trackPointHelper != null) {
            trackPointHelper.release();
            trackPointHelper = null;
        }
        if (pageCache != null)
            pageCache.clear();
        if (vpFavMusic != null)
            vpFavMusic.clearOnPageChangeListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the tab is switched. createPlaylistDirectly is not read again and the adapter's
        // selection flags are not reset, so pages that already exist keep the values they were
        // built with.
        super.onNewIntent(intent);
        setIntent(intent);
        initialTab = getIntent().getIntExtra("fromNotify", 0);
        if (vpFavMusic != null)
            vpFavMusic.setCurrentItem(initialTab);
    }

    /**
     * Keeps the favourite sync to a single run per activity instance.
     */
    boolean hasReportedVisit = false;

    // Runs the favourite sync at most once, off the main thread.
    public void reportFavouriteMusicView(boolean isPlaylistVisible) {
        // The method runs only when all three checks pass. A skipped call does not set the flag,
        // so a later call made while the playlist is visible and the user is logged in can still
        // run the sync.
        if (hasReportedVisit || !isPlaylistVisible || !UserManager.getInstance().isLoggedIn())
            return;
        hasReportedVisit = true;
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Any exception from the handler is swallowed so the emitter always completes.
                // subscribe has no observer, so nothing is delivered back to the activity.
                try {
                    FavoriteSyncHandler handler = new FavoriteSyncHandler();
                    handler.handle(null, "1");
                } catch (Exception ignore) {
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
