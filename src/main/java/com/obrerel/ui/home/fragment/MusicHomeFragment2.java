/*
 * Holds the two-page music home screen, a "for you" page and a trending page, in a ViewPager with
 * a tab strip and a tinted header strip. The starting page comes from the host activity's home tab
 * type and a stored preference, and that page gets its refresh flag before the pager adapter is
 * set. A page-change listener keeps currentFragment in step with the pager and, once scrolling
 * settles, notifies the host and the shown page and calls onTrackReady on a flagged page that has
 * already loaded. The other public methods let the host pause, resume, mute or refresh the current
 * page, several of them filling currentFragment from the pager position when it is still null.
 */
package com.obrerel.ui.home.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.MusicHomeTabView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.galviza.obrerel.lite.R;

import app.task.TaskRegistry;

import app.core.TrackedFragment;

import prefs.PreferenceUtils;

import app.ads.OfflineAdManager;

import skin.ColorGradient;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MusicHomeFragment2 extends TrackedFragment {
    private View rootView;
    private ViewPager viewPager;
    private MusicHomeTabView tabView;
    /**
     * May be null until a page-selected event or one of the lazy fills from
     * viewPager.getCurrentItem() sets it.
     */
    private TrackedFragment currentFragment;
    private MainActivity mainActivity;
    private View topBackgroundView;

    /**
     * Kept parallel with tabFragments: index i holds the title of the fragment at pager position
     * i.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<TrackedFragment> tabFragments = new ArrayList<>();

    private MusicHomeFragment forYouFragment;
    private TrendingHomeFragment trendingFragment;

    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Set by setPlaybackEnabled and cleared by resumeFragmentIfPending once a current page exists.
     */
    boolean resumePending = false;

    private void initPageListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // setTrackActive(true) goes to the page being left, before currentFragment is switched
            // to the new position; the new page gets setTrackActive(false) only once scrolling is
            // idle.
            @Override
            public void onPageSelected(int position) {
                if (currentFragment != null) {
                    currentFragment.setTrackActive(true);
                }
                currentFragment = tabFragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the idle state counts, so partial swipes and settling frames trigger no
                // page-shown work.
                if (currentFragment != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    mainActivity.onHomePageScrollIdle();
                    currentFragment.setTrackActive(false);
                    currentFragment.onPageShow();

                    // A flagged page is started here only if its data has already loaded; the two
                    // pages use differently named flag methods for the same check.
                    if (currentFragment == forYouFragment
                            && forYouFragment.isPendingRefresh()
                            && forYouFragment.isLoaded()) {
                        forYouFragment.onTrackReady();
                    }

                    if (currentFragment == trendingFragment
                            && trendingFragment.isNeedsRefresh()
                            && trendingFragment.isHasLoaded()) {
                        trendingFragment.onTrackReady();
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The order of the adds fixes the pager positions: 0 is "for you", 1 is trending.
     */
    private void initFragments(int tabIndex) {
        tabView = rootView.findViewById(R.id.pttv_dot);

        tabTitles.add(getString(R.string.music_foryou));
        tabTitles.add(getString(R.string.trending));

        tabFragments.clear();

        forYouFragment = new MusicHomeFragment();
        forYouFragment.setExposureListener(this);
        trendingFragment = new TrendingHomeFragment();
        trendingFragment.setExposureListener(this);
        tabFragments.add(forYouFragment);
        tabFragments.add(trendingFragment);

        // Exactly one page gets its refresh flag: the one the pager will open on.
        if (tabIndex == 0) {
            forYouFragment.setPendingRefresh(true);
        } else {
            trendingFragment.setNeedsRefresh(true);
        }
    }

    private void initViews(View root) {
        viewPager = root.findViewById(R.id.viewPagerMusicHome);

        // Home tab type 2 forces page 0 whatever the preference says; otherwise the preference or
        // home tab type 1 selects page 1. Example: type 1 with the preference false gives 1; type
        // 2 with it true gives 0; a missing activity with it false gives 0.
        boolean home_trending_priority_display =
                PreferenceUtils.getBoolean("home_trending_priority_display", false);
        int tabIndex = 0;
        if (mainActivity == null || mainActivity.getHomeTabType() != 2) {
            if (home_trending_priority_display) {
                tabIndex = 1;
            } else if (mainActivity != null && mainActivity.getHomeTabType() == 1) {
                tabIndex = 1;
            }
        }
        initFragments(tabIndex);
        TabFragmentPagerAdapter pagerAdapter =
                new TabFragmentPagerAdapter(
                        getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added before setCurrentItem, so a move to the initial page can reach it.
        initPageListener();

        viewPager.setCurrentItem(tabIndex);
        tabView.setupWithViewPager(viewPager);

        topBackgroundView = root.findViewById(R.id.vTop);
        // Runs after topBackgroundView is found; earlier calls return without doing anything.
        updateTopBackgroundColor();
    }

    public static MusicHomeFragment2 newInstance() {
        return new MusicHomeFragment2();
    }

    /**
     * Returns null when the trending page is current or no page is current yet.
     */
    public BPJZVideoPlayer getVideoPlayer() {
        if (currentFragment instanceof MusicHomeFragment) {
            return ((MusicHomeFragment) currentFragment).getVideoPlayer();
        }
        return null;
    }

    public TrackedFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * tabFragments is filled only after viewPager is assigned, so the non-empty check also keeps
     * viewPager from being null here.
     */
    public void pauseCurrentFragment() {
        if (currentFragment == null && !tabFragments.isEmpty()) {
            currentFragment = tabFragments.get(viewPager.getCurrentItem());
        }
        if (currentFragment != null) {
            // Lifecycle methods are called directly on the child, outside the fragment manager's
            // own dispatch.
            currentFragment.onPause();
        }
    }

    public void resumeCurrentFragment() {
        if (currentFragment == null && !tabFragments.isEmpty()) {
            currentFragment = tabFragments.get(viewPager.getCurrentItem());
        }
        if (currentFragment != null) {
            currentFragment.onResume();
        }
    }

    /**
     * Both null checks cover calls that arrive before initViews has created the pages.
     */
    public void pauseTracking() {
        if (trendingFragment != null) {
            trendingFragment.notifyAdapterIfPlaying();
        }
        if (forYouFragment != null) {
            forYouFragment.refreshPlayingState();
        }
    }

    public void resumeTracking() {
        if (forYouFragment != null) {
            forYouFragment.notifyAdapterChanged();
        }
        if (trendingFragment != null) {
            trendingFragment.refreshAdapter();
        }
    }

    public void releaseVideo() {
        if (forYouFragment != null) {
            forYouFragment.refreshRecentPlayed();
        }
    }

    /**
     * Starts from the default color resource; if the player has a playlist whose selected track is
     * a MusicFile, its cover color with alpha scaled by 0.4 is used instead. The header is drawn
     * as a gradient from that color to 0, which is fully transparent.
     */
    public void updateTopBackgroundColor() {
        if (topBackgroundView == null) {
            return;
        }

        com.obrerel.biz.media.PlayerController2 proxyPlayer =
                PalmMusicPlayer.getInstance().getProxyPlayer();
        // Uses mainActivity, so it only works while the fragment is attached.
        int endColor = mainActivity.getResources().getColor(R.color.color_00DDEA);
        if (proxyPlayer != null) {
            Playlist mPlaylist = proxyPlayer.getPlaylist();
            if (null != mPlaylist) {
                Item selectedTrack = mPlaylist.getSelectedTrack();
                if (selectedTrack instanceof MusicFile) {
                    endColor = ColorGradient.withScaledAlpha(0.4f, ((MusicFile) selectedTrack).getCoverColor());
                }
            }
        }

        GradientDrawable background =
                (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.music_home_top_bg);
        background.setColors(new int[]{endColor, 0});
        topBackgroundView.setBackground(background);
    }

    /**
     * The flag is cleared only when a current page exists, so a call before then leaves the
     * request pending for a later call.
     */
    public void resumeFragmentIfPending() {
        if (resumePending) {
            if (currentFragment != null) {
                resumePending = false;
                if (currentFragment == forYouFragment) {
                    forYouFragment.onTrackReady();
                }
                if (currentFragment == trendingFragment) {
                    trendingFragment.onTrackReady();
                }
            }
        }
    }

    public void setVideoMuted(boolean muted) {
        if (currentFragment instanceof MusicHomeFragment) {
            ((MusicHomeFragment) currentFragment).muteAdVideo(muted);
        }
    }

    public void setCurrentTab(int tabIndex) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Writes the same value to the host flag and to both pages' refresh flags; the pages exist
     * only after onCreateView has run once.
     */
    public void setPlaybackEnabled(boolean enabled) {
        resumePending = enabled;
        forYouFragment.setPendingRefresh(enabled);
        trendingFragment.setNeedsRefresh(enabled);
    }

    /**
     * Fades the header over the first 50dp of list scroll. Example: at density 3, 50dp is 150px,
     * so a scroll offset of 75px gives alpha 0.5, and 150px or more gives 0 after the clamp. Any
     * exception, such as a null header view, leaves the alpha unchanged.
     */
    public void updateTopAlpha(RecyclerView recyclerView) {
        try {
            float offsetDp = 50.0f;
            float offsetPx = DensityUtils.dpToPx(mainActivity, offsetDp);
            float scrollOffset = recyclerView.computeVerticalScrollOffset();
            float alpha = 1.0f - (scrollOffset / offsetPx);
            if (alpha < 0) {
                alpha = 0;
            }
            topBackgroundView.setAlpha(alpha);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.music_home_fragment, container, false);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every onCreateView, including when the cached view is reused.
        OfflineAdManager.preloadRewardedAds();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Removes every listener registered on the pager, not only pageChangeListener.
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills currentFragment from the pager position when no page event has set it yet.
        if (currentFragment == null && !tabFragments.isEmpty()) {
            currentFragment = tabFragments.get(viewPager.getCurrentItem());
        }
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
        TaskRegistry.getInstance().runTask(2, false);
    }

    @Override
    public void onResumeTrack() {
        tabView.refreshTabs(false);
        int appStyle = MusicApplication.getInstance().getAppStyle();
        // Theme type 2 overrides the app style with 0, so the tab strip gets no top padding.
        if (SkinManager.getInstance().getThemeType() == 2) {
            appStyle = 0;
        }
        tabView.setPadding(0, appStyle, 0, 0);
    }


    @Override
    public void onTrackReady() {
        // Forwards track readiness to whichever page is current, after filling currentFragment
        // from the pager position if needed.
        if (currentFragment == null && !tabFragments.isEmpty()) {
            currentFragment = tabFragments.get(viewPager.getCurrentItem());
        }
        if(currentFragment != null) {
            currentFragment.onTrackReady();
        }
    }
}
