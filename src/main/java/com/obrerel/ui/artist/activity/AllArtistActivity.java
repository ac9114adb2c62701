/*
 * Shows artists in tabs, one tab for each catalog returned by the ARTIST_RANK keyword-catalog
 * request. onCreate adds the play bar, wires the views and starts the request on an IO scheduler,
 * with results handled on the main thread. A failed or empty answer shows a tappable error view
 * that retries; a non-empty one builds the MagicIndicator tab strip and a pager of
 * ArtistsListFragment pages. fragmentCache is shared by the adapter and the activity and maps each
 * live page position to its fragment. Through it the activity tracks currentFragment, notifies it
 * when a page settles, and lets a tap on the selected tab refresh that page.
 */
package com.obrerel.ui.artist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.artist.ArtistsListFragment;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import indicatorutil.IndicatorUiUtil;
import app.rx.android.MainThreadScheduler;
import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.net.KeyWordCatalog;
import com.obrerel.model.net.KeywordCatalogListBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class AllArtistActivity extends TransBaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private TextView searchView;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private View loadingView;
    private View errorView;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Holds the catalog request subscription so onDestroy can dispose it; it must exist before
     * loadArtistRanks runs.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Fragment of the selected page, read from fragmentCache; it can be null before the first post
     * in setupTabs or when the selected page was not yet created.
     */
    private BaseAdFragment currentFragment;
    private ViewPagerTrackPointManager pageTracker;
    /**
     * Filled by ArtistPagerAdapter as pages are created or restored, and emptied as they are
     * destroyed; it stays null until setupTabs runs.
     */
    private SparseArray<BaseAdFragment> fragmentCache;

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.tv_title);
        searchView = findViewById(R.id.tv_search);
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        errorStub = findViewById(R.id.error_layout_stub);
        viewPager = findViewById(R.id.fragment_pager);
        magicIndicator = findViewById(R.id.mi_artist);

        titleView.setText(R.string.artists);
        backButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        pageTracker = new ViewPagerTrackPointManager(viewPager);
    }

    /**
     * Shows the loading view and asks for the ARTIST_RANK catalogs; every callback stops early
     * once the activity is finishing, so no view is touched after finish().
     */
    private void loadArtistRanks() {
        showLoading(true);
        ApiClient.getMainApi()
                .getKeywordCatalogs("ARTIST_RANK")
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<KeywordCatalogListBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        searchView.setVisibility(View.VISIBLE);
                        showLoading(false);
                        // The error view appears only while currentFragment is null, so a failed
                        // retry does not cover pages that already exist.
                        if (currentFragment == null) {
                            showError(true);
                        }
                    }

                    @Override
                    protected void onData(KeywordCatalogListBean os) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        // A null bean, a null list and an empty list all count as no data and show
                        // the error view.
                        if (os != null && os.getTimes() != null && !os.getTimes().isEmpty()) {
                            setupTabs(os.getTimes());
                            showError(false);
                        } else {
                            showError(true);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // super.onSubscribe runs first; the disposable is then added to
                        // compositeDisposable only while the activity is still alive.
                        super.onSubscribe(d);
                        if (isFinishing()) {
                            return;
                        }
                        compositeDisposable.add(d);
                    }
                });
    }

    /**
     * Called only with a non-empty catalog list, because it selects page 0 right away and reads
     * position 0 from the cache.
     */
    private void setupTabs(List<KeyWordCatalog> catalogs) {
        searchView.setVisibility(View.VISIBLE);
        magicIndicator.setVisibility(View.VISIBLE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(
                new PagerAdapterBase() {
                    @Override
                    public int getCount() {
                        return catalogs.size();
                    }

                    @Override
                    public IndicatorView createHeaderView(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        indicator.setMode(2);
                        indicator.setRoundRadius(IndicatorUiUtil.dipToPx(context, 5.0));
                        indicator.setLineWidth(IndicatorUiUtil.dipToPx(context, 14.0));
                        indicator.setLineHeight(IndicatorUiUtil.dipToPx(context, 4.0));
                        indicator.setColors(SkinAttribute.imgColor2);
                        return indicator;
                    }

                    @Override
                    public TitleView createItemView(Context context, final int position) {
                        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                        titleView.setText(catalogs.get(position).getName());
                        titleView.setTextSize(14);
                        titleView.setPadding(
                                DensityUtils.dpToPx(AllArtistActivity.this, 25.0F),
                                DensityUtils.dpToPx(AllArtistActivity.this, 10.0F),
                                DensityUtils.dpToPx(AllArtistActivity.this, 25.0F),
                                DensityUtils.dpToPx(AllArtistActivity.this, 10.0F));
                        titleView.setNormalColor(SkinAttribute.textColor6);
                        titleView.setSelectedColor(SkinAttribute.textColor2);
                        titleView.setOnClickListener(
                                new View.OnClickListener() {
                                    // A tap on the tab already shown scrolls that page to top and
                                    // refreshes it, falling back to fragmentCache when
                                    // currentFragment is unset. A tap on any other tab only
                                    // switches pages, and onPageSelected then updates
                                    // currentFragment.
                                    @Override
                                    public void onClick(View v) {
                                        int currentItem = viewPager.getCurrentItem();
                                        if (currentItem == position) {
                                            if (currentFragment == null) {
                                                currentFragment = fragmentCache.get(currentItem);
                                            }
                                            if (currentFragment != null) {
                                                currentFragment.scrollToTopAndRefresh();
                                            }
                                        } else {
                                            viewPager.setCurrentItem(position);
                                        }
                                    }
                                });
                        return titleView;
                    }
                });
        magicIndicator.setNavigator(commonNavigator);

        // The catalog count is only a starting capacity; the adapter fills the cache as pages are
        // instantiated.
        fragmentCache = new SparseArray<>(catalogs.size());
        ArtistPagerAdapter pagerAdapter =
                new ArtistPagerAdapter(
                        getSupportFragmentManager(),
                        pageTracker,
                        fragmentCache,
                        catalogs,
                        getIntent(),
                        getSourceData());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The indicator is told about page 0 directly, so the first tab is highlighted without
        // waiting for a page-change callback.
        magicIndicator.onPageSelected(0);
        viewPager.setCurrentItem(0);
        // Posted so it runs on a later main-thread pass, after the pager has had the chance to
        // create page 0 and put it in fragmentCache; if it has not, currentFragment stays null.
        viewPager.post(
                new Runnable() {
                    @Override
                    public void run() {
                        currentFragment = fragmentCache.get(0);
                        if (currentFragment != null) {
                            currentFragment.onPageShow();
                        }
                    }
                });
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and reused. INVISIBLE
     * keeps its layout space where GONE would not.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Inflated lazily like the loading view. While the error view is visible, a tap on it hides it
     * and runs the catalog request again.
     */
    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorView.setVisibility(View.INVISIBLE);
                            showLoading(true);
                            loadArtistRanks();
                        }
                    });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Search first sends a click event, then opens the online search
        // screen limited to the ARTIST item type.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_search:
                EvlEvent evlEvent = EvlEventFactory.buildClickEvent("ARTISTSLIST_SEARCH_CLICK");
                EvlTracker.getInstance().sendEvent(evlEvent);
                Intent intent = new Intent(getBaseContext(), OnLineSearchMainActivity.class);
                intent.putExtra("itemType", "ARTIST");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_artists);

        // Puts the play bar into its container under the tag PlayCtrlBarFragment;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        initViews();
        // Created before loadArtistRanks because onSubscribe adds the request's disposable to it.
        compositeDisposable = new CompositeDisposable();
        loadArtistRanks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (pageTracker != null) {
            pageTracker.release();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvlEvent evlEvent = EvlEventFactory.buildVisitEvent("ARTISTSLIST_VISIT");
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Forwards pager events to the tab indicator and keeps currentFragment in step with the
     * selected page; every step is skipped while magicIndicator is null.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (magicIndicator != null) {
                magicIndicator.onPageScrollStateChanged(state);
                // State 0 is ViewPager's idle state: once a swipe settles, the fragment chosen in
                // onPageSelected is told its page is showing.
                if (state == 0 && currentFragment != null) {
                    currentFragment.onPageShow();
                }
            }
        }

        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {
            if (magicIndicator != null) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (magicIndicator != null) {
                magicIndicator.onPageSelected(position);
                // Can store null if the selected page's fragment has not been instantiated yet;
                // tab taps fall back to fragmentCache in that case.
                currentFragment = fragmentCache.get(position);
            }
        }
    }

    /**
     * Creates one ArtistsListFragment for each catalog and mirrors the live pages into the shared
     * fragmentCache, passing the whole map to the tracker after each change.
     */
    static class ArtistPagerAdapter extends FragmentStatePagerAdapter {
        private List<KeyWordCatalog> catalogs;
        private ViewPagerTrackPointManager tracker;
        private SparseArray<BaseAdFragment> fragmentCache;
        private Intent intent;
        private SourceEvtData sourceData;

        public ArtistPagerAdapter(
                FragmentManager fm,
                ViewPagerTrackPointManager tracker,
                SparseArray<BaseAdFragment> fragmentCache,
                List<KeyWordCatalog> catalogs,
                Intent intent,
                SourceEvtData sourceData) {
            super(fm, 1);
            this.tracker = tracker;
            this.fragmentCache = fragmentCache;
            this.catalogs = catalogs;
            this.intent = intent;
            this.sourceData = sourceData;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Restored fragments do not pass through getItem, so they are cached here as well.
            if (item instanceof BaseAdFragment) {
                fragmentCache.put(position, (BaseAdFragment) item);
                tracker.setPageTrackers(fragmentCache);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps only live pages in the cache; a page that is destroyed there returns only when
            // the adapter instantiates it again.
            fragmentCache.remove(position);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position, the catalog key and name, the source event data and the
            // intent that launched the activity.
            ArtistsListFragment artistsListFragment =
                    ArtistsListFragment.newInstance(
                            position,
                            catalogs.get(position).getKey(),
                            catalogs.get(position).getName(),
                            sourceData,
                            intent);
            // Cached here as soon as it is created; instantiateItem then stores the same fragment
            // at the same position again, which only overwrites it.
            fragmentCache.put(position, artistsListFragment);
            tracker.setPageTrackers(fragmentCache);
            return artistsListFragment;
        }
    }
}
