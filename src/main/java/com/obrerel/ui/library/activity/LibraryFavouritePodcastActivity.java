/*
 * Shows a four-tab pager of library content, titled by TAB_TITLE_RES_IDS, together with a
 * download-queue button and a play bar. onCreate reads the "fromNotify" extra as the starting tab,
 * builds the pager and indicator in initViewPager, and then attaches listeners in
 * registerListeners. TabPagerAdapter creates the tab fragments and records each live page in the
 * shared fragmentArray, so the page-change listener can look up the current fragment and call
 * onPageShow once scrolling stops. Download-status and "lib_head_list_reset" events both re-check
 * the queue size and swap between the idle button and the in-progress indicator.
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

import com.obrerel.biz.download.msg.FavoriteSyncHandler;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadStatus;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.library.fragment.EpisodeUpdatesFragment;
import com.obrerel.ui.library.fragment.LibEpisodeFragment;
import com.obrerel.ui.library.fragment.LibShowFragment;
import com.obrerel.ui.library.helper.LibraryTabHeads;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import skin.SkinManager;

import io.reactivex.ObservableEmitter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class LibraryFavouritePodcastActivity extends TransBaseActivity {

    /**
     * The array order fixes each tab's index: 0 updates, 1 downloads, 2 followed podcasts, 3
     * favourite episodes. TabPagerAdapter.getItem switches on the same indices, so the two must
     * change together.
     */
    private static final int[] TAB_TITLE_RES_IDS = {
            R.string.library_title_updates,
            R.string.downloads,
            R.string.tab_podcasts_followed,
            R.string.tab_favourite_episodes};
    /**
     * Created in initViewPager and released and nulled in onDestroy. Every change to fragmentArray
     * hands the whole array back to it.
     */
    private ViewPagerTrackPointManager trackPointHelper;
    /**
     * Assigned in onPageSelected and in the post from initViewPager. It can be null if the
     * selected page has not been instantiated yet, which is why the idle handler checks it.
     */
    private BaseAdFragment currentFragment;
    /**
     * Shared by reference with TabPagerAdapter, keyed by tab index. It holds only pages that are
     * currently instantiated: instantiateItem and getItem put entries, and destroyItem removes
     * them.
     */
    private SparseArray<BaseAdFragment> fragmentArray;
    /**
     * Comes from the "fromNotify" extra, defaulting to 0, and is read again in onNewIntent.
     */
    private int initialTab;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mi_fav_podcast)
    MagicIndicator miFavPodcast;
    @BindView(R.id.vp_fav_podcast)
    ViewPager vpFavPodcast;
    @BindView(R.id.ib_download_queue)
    ImageButton ibDownloadQueue;
    @BindView(R.id.fl_download_queue_in)
    FrameLayout flDownloadQueueIn;
    @BindView(R.id.v_circle_pb_bg)
    View vCirclePbBg;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.ib_scan)
    View ibScan;

    /**
     * The stroke width (3 px) and both colours are the same in each branch. Only the ring's alpha
     * differs: 1 for the "Dark" theme and 0.3 otherwise. The cast requires the ring view's
     * background to be a GradientDrawable.
     */
    private void applyDownloadSkin() {
        String theme = SkinManager.getInstance().getThemeName();
        GradientDrawable dp5_w2_grayStroke = (GradientDrawable) vCirclePbBg.getBackground();
        Drawable pbDrawable = pbDownload.getIndeterminateDrawable();
        if ("Dark".equals(theme)) {
            dp5_w2_grayStroke.setStroke(3, SkinAttribute.imgColor6);
            vCirclePbBg.setAlpha(1f);
            pbDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        } else {
            dp5_w2_grayStroke.setStroke(3, SkinAttribute.imgColor6);
            vCirclePbBg.setAlpha(0.3f);
            pbDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        }
        updateDownloadQueueVisibility();
    }

    private void registerListeners() {
        // Only the start and finish actions can change the queue size, so other download actions
        // are ignored.
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {
                if ("BROADCAST_DOWNLOAD_START_ACTION".equals(downloadStatus.getAction())
                        || "BROADCAST_DOWNLOAD_FIN_ACTION".equals(downloadStatus.getAction())) {
                    updateDownloadQueueVisibility();
                }
            }
        });

        // The posted string is ignored, and any post triggers a re-check of the queue size.
        LiveEventBus.get("lib_head_list_reset", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                updateDownloadQueueVisibility();
            }
        });

        vpFavPodcast.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                miFavPodcast.onPageScrollStateChanged(state);
                // onPageSelected runs before the scroll settles, so by the time the state is idle
                // currentFragment already points at the new page. onPageShow therefore fires once
                // per settled swipe, not on every frame.
                if (state == ViewPager.SCROLL_STATE_IDLE && currentFragment != null) {
                    currentFragment.onPageShow();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                miFavPodcast.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                miFavPodcast.onPageSelected(position);
                // get returns null when the page has not been instantiated yet.
                currentFragment = fragmentArray.get(position);
            }
        });
    }

    /**
     * Builds the tab strip from the same title array as the adapter, so tab count and order match
     * the pager.
     */
    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setLeftPadding(DensityUtils.dpToPx(this, 10.0f));
        commonNavigator.setAdapter(new PagerAdapterBase() {
            @Override
            public int getCount() {
                return TAB_TITLE_RES_IDS.length;
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 14 dp width set below, rather than the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(DensityUtils.dpToPx(context, 5.0));
                indicator.setLineWidth(DensityUtils.dpToPx(context, 14.0));
                indicator.setLineHeight(DensityUtils.dpToPx(context, 4.0));
                indicator.setColors(SkinAttribute.imgColor2);
                return indicator;
            }

            @Override
            public TitleView createItemView(Context context, final int position) {
                SimplePagerTitleView view = new SimplePagerTitleView(context);
                view.setText(TAB_TITLE_RES_IDS[position]);
                view.setTextSize(14);
                view.setNormalColor(SkinAttribute.textColor6);
                view.setSelectedColor(SkinAttribute.textColor2);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager fires onPageSelected on the pager listener, which keeps
                        // the indicator and currentFragment in step. The position is then reported
                        // as a tab click.
                        vpFavPodcast.setCurrentItem(position);
                        LibraryTabHeads.reportPodcastTabClick(position);
                    }
                });
                return view;
            }
        });
        miFavPodcast.setNavigator(commonNavigator);
    }

    /**
     * Must run after ButterKnife.bind, because it touches bound views. It must also run before
     * registerListeners, because that method expects fragmentArray to exist.
     */
    private void initViewPager() {
        tvTitle.setText(R.string.library_title_my_Podcasts);
        ibScan.setVisibility(View.GONE);

        applyDownloadSkin();

        // Uses commitAllowingStateLoss so the commit does not throw if state has already been
        // saved. Replacing by the "PlayCtrlBarFragment" tag keeps only one play bar in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.container_play_ctrl_bar,
                        PlayBarFragment.newInstance(true),
                        "PlayCtrlBarFragment").commitAllowingStateLoss();

        trackPointHelper = new ViewPagerTrackPointManager(vpFavPodcast);
        // The capacity is sized to the four tabs.
        fragmentArray = new SparseArray<>(TAB_TITLE_RES_IDS.length);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(
                this,
                getSupportFragmentManager(),
                trackPointHelper,
                fragmentArray,
                initialTab);
        vpFavPodcast.setAdapter(pagerAdapter);

        setupIndicator();
        // The page-change listener is not attached yet, and setCurrentItem(0) on a fresh pager
        // selects nothing new, so the indicator is told the starting tab directly.
        miFavPodcast.onPageSelected(initialTab);
        vpFavPodcast.setCurrentItem(initialTab);
        // ViewPager instantiates pages only on its first layout, so fragmentArray is still empty
        // here. The lookup is posted to run after that pass.
        vpFavPodcast.post(new Runnable() {
            @Override
            public void run() {
                currentFragment = fragmentArray.get(initialTab);
            }
        });
    }

    /**
     * fromNotify is the starting tab index; for example, 2 opens the third tab, titled
     * tab_podcasts_followed. ViewPager clamps values outside 0..3, but then no tab gets its
     * needsCreate flag and the posted lookup finds nothing.
     */
    public static void launch(Context context, int fromNotify) {
        Bundle data = new Bundle();
        data.putInt("fromNotify", fromNotify);
        ActivityLauncher.startActivity(
                context,
                LibraryFavouritePodcastActivity.class,
                data);
    }

    /**
     * A non-empty queue shows the frame holding the spinning progress ring, and an empty queue
     * shows the plain button. Both views open the download queue screen.
     */
    private void updateDownloadQueueVisibility() {
        int num = DownloadManager.getInstance().getQueueSize();
        if (num > 0) {
            flDownloadQueueIn.setVisibility(View.VISIBLE);
            ibDownloadQueue.setVisibility(View.GONE);
        } else {
            flDownloadQueueIn.setVisibility(View.GONE);
            ibDownloadQueue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the video player consumed the back press, such as by
        // leaving full screen. In that case the activity stays open.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
    }

    @OnClick({R.id.btn_back, R.id.ib_download_queue, R.id.fl_download_queue_in})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ib_download_queue:
            case R.id.fl_download_queue_in:
                ActivityLauncher.startActivity(this, DownloadQueueActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_favourite_podcast);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        initialTab = intent.getIntExtra("fromNotify", 0);
        // This order matters: registerListeners attaches to the pager and reads fragmentArray, and
        // both are set up in initViewPager.
        initViewPager();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an onCreate that failed before these fields were set. Clearing the
        // listeners stops page callbacks from reaching the destroyed activity.
        super.onDestroy();
        if (trackPointHelper != null) {
            trackPointHelper.release();
            trackPointHelper = null;
        }
        if (fragmentArray != null) {
            fragmentArray.clear();
        }
        if (vpFavPodcast != null) {
            vpFavPodcast.clearOnPageChangeListeners();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras. Only the selected page
        // changes; the adapter's needsCreate flags are left as they were.
        setIntent(intent);
        Intent currentIntent = getIntent();
        initialTab = currentIntent.getIntExtra("fromNotify", 0);
        if (vpFavPodcast != null) {
            vpFavPodcast.setCurrentItem(initialTab);
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. It keeps only the
     * objects passed to its constructor.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final int pageCount = TAB_TITLE_RES_IDS.length;
        private final Context context;
        private final ViewPagerTrackPointManager trackPointHelper;
        private final SparseArray<BaseAdFragment> fragmentArray;
        /**
         * There is one flag per tab, and it is true only for the starting tab. getItem passes the
         * flag to the fragment factory and then clears it, so a page re-created later gets false.
         * For example, initialTab 1 gives [false, true, false, false], and after the first
         * getItem(1) every flag is false.
         */
        private final boolean[] needsCreate;

        public TabPagerAdapter(
                Context context,
                FragmentManager fm,
                ViewPagerTrackPointManager trackPointHelper,
                SparseArray<BaseAdFragment> fragmentArray,
                int initialTab) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page reaches
            // RESUMED, and offscreen pages stay STARTED.
            super(fm, 1);
            this.context = context;
            this.trackPointHelper = trackPointHelper;
            this.fragmentArray = fragmentArray;

            needsCreate = new boolean[pageCount];
            for (int i = 0, len = needsCreate.length; i < len; ++i) {
                needsCreate[i] = i == initialTab;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored by the state pager skip getItem, so every page is recorded here.
            Object item = super.instantiateItem(container, position);
            ((TrackedFragment) item).setPosition(position);
            ((SparseArray) fragmentArray).put(position, item);
            // The tracker is given the whole array after every addition, so it always sees the
            // current set of pages.
            trackPointHelper.setPageTrackers(fragmentArray);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry keeps fragmentArray limited to live pages, so onPageSelected
            // never returns a destroyed fragment.
            fragmentArray.remove(position);
        }

        @Override
        public Fragment getItem(int position) {
            TrackedFragment fragment;
            switch (position) {
                case 0:
                    fragment = EpisodeUpdatesFragment.newInstance(needsCreate[0]);
                    break;
                case 1:
                    fragment = LibEpisodeFragment.newInstance(needsCreate[1], 2);
                    break;
                case 2:
                    fragment = LibShowFragment.newInstance(needsCreate[2]);
                    break;
                case 3:
                    fragment = LibEpisodeFragment.newInstance(needsCreate[3], 1);
                    break;
                default:
                    throw new IllegalArgumentException("no more tabs");
            }
            needsCreate[position] = false;

            // The new fragment is recorded here as well as in instantiateItem. Both paths store
            // the same position key, so the second put just overwrites the first.
            fragment.setPosition(position);
            ((SparseArray) fragmentArray).put(position, fragment);
            trackPointHelper.setPageTrackers(fragmentArray);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same array as the indicator, keeping pager and strip labels in
            // agreement.
            return context.getString(TAB_TITLE_RES_IDS[position]);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * A one-shot guard for the instance: once set, reportStat does nothing more.
     */
    boolean reported = false;
    /**
     * Runs the favourite sync on the io scheduler, at most once per activity instance, and only
     * when visible and logged in. The flag is set before the background work starts, so a failed
     * sync is not retried by later calls.
     */
    public void reportStat(boolean isVisible) {
        if (!reported && isVisible && UserManager.getInstance().isLoggedIn()){
            reported = true;
            io.reactivex.Observable
                .create(new io.reactivex.ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        new FavoriteSyncHandler().handle(null, "2");
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
        }
    }
}
