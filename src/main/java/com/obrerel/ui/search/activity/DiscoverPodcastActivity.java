/*
 * Shows podcast categories as swipeable pages under a tab strip, with one DiscoverPodcastFragment
 * per category fetched from the server. loadTabs requests the category list, toggles lazily
 * inflated loading and error views, and hands a parsed list to showPodcastTabs. showPodcastTabs
 * rebuilds the pager adapter, the tab strip, the page-change listener and the tracking manager. A
 * position-to-fragment map shared by the activity and its adapter lets page callbacks find the
 * live fragment and call onPageShow on it. The list is reloaded on login or logout and replaced
 * wholesale when the edit screen posts a reordered list over the event bus, and the edit screen's
 * result selects a page by index.
 */
package com.obrerel.ui.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.PodcastTab;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.fragment.DiscoverPodcastFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import skin.SkinManager;

import java.lang.reflect.Type;
import java.util.List;

public class DiscoverPodcastActivity extends TransBaseActivity implements View.OnClickListener {
    /**
     * Prefix for analytics labels: a tab named News yields S_D_Podcasts_News, both for tab-strip
     * clicks and in each page fragment's TrackExtraBean.
     */
    private static final String CLICK_SOURCE_LABEL = "S_D_Podcasts_";
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Last list shown, handed to the edit screen; it is null until the first successful load, and
     * the edit icon stays hidden until then.
     */
    private List<PodcastTab> podcastTabs;

    private ViewPagerTrackPointManager trackPoint2;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Fragment of the page the user last settled on; it is null until a page is shown, and
     * loadTabs uses it to decide whether a failed reload should bring up the error view.
     */
    private BaseAdFragment currentFragment;
    /**
     * Shared by reference with the pager adapter, which adds entries in getItem and removes them
     * in destroyItem, so it holds only fragments the pager currently keeps.
     */
    private SparseArray<BaseAdFragment> fragmentMap;
    /**
     * Content fields read from the launching intent in onCreate and copied into every page's
     * TrackExtraBean; a missing id gives -1 and a missing type gives 0.
     */
    private int contentId;
    private int contentType;
    private String contentName;
    /**
     * Holds the in-flight tab request so the next loadTabs and onDestroy can cancel it.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private ImageView editIcon;
    private View dividerView;

    /**
     * Each call replaces the map, tracking manager and adapter instead of updating them, so the
     * pager is rebuilt from the given list alone.
     */
    private void showPodcastTabs(List<PodcastTab> tabs) {
        podcastTabs = tabs;
        dividerView.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.VISIBLE);
        trackPoint2 = new ViewPagerTrackPointManager(viewPager);
        fragmentMap = new SparseArray<>(tabs.size());
        DiscoverPodcastActivity.PodcastPagerAdapter pagerAdapter = new DiscoverPodcastActivity.PodcastPagerAdapter(getSupportFragmentManager(), trackPoint2, fragmentMap, tabs, contentId, contentType, contentName);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(SkinAttribute.textColor4);
        tabStrip.setTextColor(SkinAttribute.textColor6);
        tabStrip.setSelectedTextColor(SkinAttribute.bgColor5);
        tabStrip.setTrackDataClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                // Reads the tab at the pager's current item when the click happens; tabs is the
                // list this adapter was built from, so positions match.
                evtData.setLabel(CLICK_SOURCE_LABEL + tabs.get(viewPager.getCurrentItem()).getLabelName());
                EvlEvent event = EvlEventFactory.buildClickEventWithData("SEARCHTABPODCASTS_CLICK", evtData);
                EvlTracker.getInstance().sendEvent(event);
            }
        });
        // This method runs again on every reload; removing the previous listener keeps a single
        // listener, otherwise onPageShow could fire once per earlier build.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the fragment; onPageShow waits until scrolling has settled.
                currentFragment = fragmentMap.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: the pager has come to rest
                if (currentFragment != null && state == 0) {
                    currentFragment.onPageShow();
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // setCurrentItem(0) on a pager already at 0 need not report onPageSelected, and getItem
        // fills fragmentMap only when the pager instantiates pages, which can happen after this
        // method returns. The 300 ms delay gives that time; if position 0 is still absent,
        // currentFragment stays null and no onPageShow is sent.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFragment = fragmentMap.get(0);
                if (currentFragment != null) {
                    currentFragment.onPageShow();
                }
            }
        }, 300);
    }

    private View loadingView;

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and later calls just
     * toggle visibility; INVISIBLE keeps its layout space.
     */
    private void setLoadingVisible(boolean visibility) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private View errorView;

    /**
     * Inflated lazily like the loading view; when shown, a tap hides it, shows the loading view
     * and retries loadTabs.
     */
    private void setErrorVisible(boolean visibility) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (visibility) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    setLoadingVisible(true);
                    loadTabs();
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    private ViewStub loadingStub;
    private ViewStub errorStub;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one DiscoverPodcastTabEditActivity.start uses; the edit screen
        // returns the tapped tab's index under position, which defaults to 0 here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            if (viewPager != null && viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }


        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.iv_discover_podcast_tab_edit) {
            // podcastTabs is set by showPodcastTabs, which is also what makes this icon visible.
            DiscoverPodcastTabEditActivity.start(this, podcastTabs);
        }
    }

    static class PodcastPagerAdapter extends FragmentStatePagerAdapter {
        private ViewPagerTrackPointManager trackPoint;
        private final SparseArray<BaseAdFragment> fragmentMap;
        private List<PodcastTab> tabs;
        private int contentId;
        private int contentType;
        private String contentName;

        public PodcastPagerAdapter(FragmentManager fm, ViewPagerTrackPointManager trackPoint, SparseArray<BaseAdFragment> fragmentMap, List<PodcastTab> tabs, int contentId, int contentType, String contentName) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page's
            // fragment reaches the resumed state.
            super(fm, 1);
            this.trackPoint = trackPoint;
            this.fragmentMap = fragmentMap;
            this.tabs = tabs;
            this.contentId = contentId;
            this.contentType = contentType;
            this.contentName = contentName;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps the shared map in step with the pager, so position lookups in the activity do
            // not return a destroyed fragment.
            fragmentMap.remove(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getLabelName();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own tracking bean, carrying the launch content fields and a label
            // made from CLICK_SOURCE_LABEL and the tab name.
            TrackExtraBean trackExtraBean = new TrackExtraBean();
            trackExtraBean.setContentId(contentId);
            trackExtraBean.setContentType(contentType);
            trackExtraBean.setContentName(contentName);
            trackExtraBean.setLabel(CLICK_SOURCE_LABEL + tabs.get(position).getLabelName());
            DiscoverPodcastFragment fragment = DiscoverPodcastFragment.newInstance(position, tabs.get(position), trackExtraBean, new SourceEvtData());
            fragmentMap.put(position, fragment);
            // Passes the whole updated map, so the tracking manager sees every live page fragment
            // and not just the new one.
            trackPoint.setPageTrackers(fragmentMap);
            return fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_podcast_main);
        TextView title = findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(this);

        editIcon = findViewById(R.id.iv_discover_podcast_tab_edit);
        editIcon.setOnClickListener(this);
        editIcon.setVisibility(View.GONE);
        SkinManager.getInstance().setImageTint(editIcon, SkinAttribute.imgColor3);
        GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.discover_podcast_tab_edit_icon_bg);
        int themeType = SkinManager.getInstance().getThemeType();
        // The strip's gradient runs from transparent to bgColor1 for theme types 0 and 1, and
        // stays fully transparent for any other theme.
        bg.setColors(new int[]{Color.TRANSPARENT, (themeType == 0 || 1 == themeType) ? SkinAttribute.bgColor1 : Color.TRANSPARENT});
        findViewById(R.id.vGradient).setBackground(bg);

        title.setText(R.string.podcasts);
        dividerView = findViewById(R.id.v_line);
        tabStrip = findViewById(R.id.psts_Tab);
        viewPager = findViewById(R.id.viewpager);
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        errorStub = findViewById(R.id.error_layout_stub);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the play bar commit proceed even if the activity state has
        // already been saved.
        fragmentManager.beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        loadTabs();
        // The edit screen posts the reordered list as a JSON string when it closes after a change;
        // non-string values are ignored, and a string is parsed and rebuilds the pager.
        LiveEventBus.get("discover_podcast_tab_eidt_success").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object s) {
                if (s instanceof String) {
                    Type type = new TypeToken<List<PodcastTab>>() {
                    }.getType();
                    List<PodcastTab> list = new Gson().fromJson(s.toString(), type);
                    showPodcastTabs(list);
                }
            }
        });

        // Login and logout share one observer, which requests the list again.
        Observer<String> loginObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadTabs();
            }
        };
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, loginObserver);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class)
                .observe(this, loginObserver);
        contentId = getIntent().getIntExtra("discovery_content_id", -1);
        contentType = getIntent().getIntExtra("contentType", 0);
        contentName = getIntent().getStringExtra("contentName");
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending tab request so its callbacks are not delivered after destruction,
        // then releases the tracking manager and detaches the page listeners.
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (trackPoint2 != null) {
            trackPoint2.release();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }


    /**
     * Clearing earlier subscriptions first means only the newest request's result is applied.
     */
    public void loadTabs() {
        setLoadingVisible(true);
        compositeDisposable.clear();
        ApiClient.getMainApi()
                .getPodcastTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        // Hides the controls that depend on tabs; the error view appears only if
                        // no page has been shown yet, so a failed reload leaves existing pages on
                        // screen.
                        setLoadingVisible(false);
                        dividerView.setVisibility(View.GONE);
                        editIcon.setVisibility(View.GONE);
                        if (currentFragment == null) {
                            setErrorVisible(true);
                        }
                    }

                    @Override
                    protected void onData(JsonObject object) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoadingVisible(false);
                        // A null body just ends loading, showing neither pages nor the error view.
                        if (object == null) {
                            return;
                        }
                        try {
                            // Expects the list under "data". A missing or non-array value throws
                            // and is handled below like a failed request.
                            JsonArray jsonArray = object.get("data").getAsJsonArray();
                            //此处解析后切页面
                            Type type = new TypeToken<List<PodcastTab>>() {
                            }.getType();
                            List<PodcastTab> list = new Gson().fromJson(jsonArray, type);
                            showPodcastTabs(list);
                        } catch (Exception e) {
                            // Unlike onFailure, this path leaves the divider and the edit icon as
                            // they were.
                            if (currentFragment == null) {
                                setErrorVisible(true);
                            }
                        }

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        if (isFinishing()) {
                            return;
                        }
                        // Tracked so that the next loadTabs or onDestroy cancels this request.
                        compositeDisposable.add(d);
                    }

                });
    }
}
