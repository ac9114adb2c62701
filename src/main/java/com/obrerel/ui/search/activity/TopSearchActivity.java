/*
 * Shows two tabbed top-search pages, songs and artists, in a ViewPager with a MagicIndicator tab
 * strip and a play bar. onCreate must bind views, read the start tab, build the title and fragment
 * lists, set up the pager and then the indicator, because the indicator reads the titles and jumps
 * the pager to the start tab. A page listener keeps currentFragment pointing at the selected tab
 * and toggles its track state as pages change.
 */
package com.obrerel.ui.search.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.search.fragment.TopSearchArtistFragment;
import com.obrerel.ui.search.fragment.TopSearchSongFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;

import app.core.TrackedFragment;

import app.indicator.MagicIndicatorBinder;

import app.playbar.PlayBarFragment;

import ui.badge.BadgeConfig;

import com.obrerel.lib.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class TopSearchActivity extends TransBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private MagicIndicator magicIndicator;
    private List<String> tabTitles;
    private List<TrackedFragment> fragments;
    private TopSearchSongFragment songsFragment;
    private TopSearchArtistFragment artistsFragment;
    private CommonNavigator navigator;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * The first tab to show, taken from the "position" extra. 0 is songs and 1 is artists,
     * following the order in initData.
     */
    private  int initialPosition =0;
    /**
     * The fragment of the selected tab. It starts at initialPosition and is moved in
     * onPageSelected.
     */
    private TrackedFragment currentFragment;

    private void initData() {
        // Titles and fragments are added in the same order, so index i in each list belongs to the
        // same tab.
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        tabTitles.add(getResources().getString(R.string.top_search_songs));
        tabTitles.add(getResources().getString(R.string.top_search_artists));
        // fragments
        songsFragment=new TopSearchSongFragment();
        artistsFragment=new TopSearchArtistFragment();
        fragments.add(songsFragment);
        fragments.add(artistsFragment);
    }

    private void initPlayBar() {
        // Read here, before setupPager and initIndicator use it. It defaults to 0.
        initialPosition=getIntent().getIntExtra("position",0);
        titleView.setText("");
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar,
                PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
    }

    private void initIndicator() {
        // init indicator
        navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new PagerAdapterBase() {
            @Override
            public int getCount() {
                // The tab count follows tabTitles, so it is 0 before initData has run.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IndicatorView createHeaderView(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20dp width rather than the width of the
                // title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(DensityUtils.dpToPx(context, 5));
                indicator.setLineWidth(DensityUtils.dpToPx(context, 20));
                indicator.setLineHeight(DensityUtils.dpToPx(context, 5));
                indicator.setColors(SkinAttribute.imgColor2);
                return indicator;
            }

            @Override
            public TitleView createItemView(Context context, int index) {
                // Each tab is a badge wrapper around a colour-transition title, and tapping a
                // title switches the pager to that index.
                BadgePagerTitleView badgePagerTitleView=new BadgePagerTitleView(context);
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context,true);
                colorTransitionPagerTitleView.setText(tabTitles.get(index));
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setNormalColor(SkinAttribute.textColor6);
                colorTransitionPagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(index);
                    }
                });

                badgePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView);

                // The badge starts empty and is anchored 3dp right of the title content, at its
                // top. With auto-cancel off, the badge stays when the tab is selected.
                TextView badgeTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.simple_count_badge_layout, null);
                badgeTextView.setText("");
                badgeTextView.setTextColor(SkinAttribute.textColor6);
                badgePagerTitleView.setBadgeView(badgeTextView);
                badgePagerTitleView.setXBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_RIGHT, DensityUtils.dpToPx(context, 3)));
                badgePagerTitleView.setYBadgeRule(new BadgeConfig(BadgeAnchor.CONTENT_TOP, 0));
                badgePagerTitleView.setAutoCancelBadge(false);
                return  badgePagerTitleView;
            }
        });

        magicIndicator.setNavigator(navigator);
        // init title divider
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no colour set draws transparent, so the 1dp divider only adds
        // spacing between titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtils.dpToPx(TopSearchActivity.this, 1);
            }
        });

        // bind title indicator
        MagicIndicatorBinder.bind(magicIndicator, pager);
        pager.setCurrentItem(initialPosition);

    }

    private void bindViews() {
        titleView=findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        pager = findViewById(R.id.fragment_pager);
        backButton.setOnClickListener(this);
    }
    private void setupPager() {
        // With only two tabs, this limit keeps both fragments created while either one is shown.
        pager.setOffscreenPageLimit(2);
        TabFragmentPagerAdapter sectionPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        pager.setAdapter(sectionPagerAdapter);
        // Must match the page that initIndicator later selects.
        currentFragment =fragments.get(initialPosition);
    }

    private void setupPageListener() {
        pageListener =new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The fragment being left gets setTrackActive(true) before currentFragment moves
                // to the new position.
                if(currentFragment !=null){
                    currentFragment.setTrackActive(true);
                }
                currentFragment =fragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles, the now-current fragment gets setTrackActive(false) and
                // onPageShow. This also fires after a drag that returns to the same page.
                if(currentFragment !=null&&state==ViewPager.SCROLL_STATE_IDLE){
                    currentFragment.setTrackActive(false);
                    currentFragment.onPageShow();
                }
            }
        };
        // Set after initIndicator's jump to initialPosition, so that jump never reaches this
        // listener.
        pager.setOnPageChangeListener(pageListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_search);
        bindViews();
        initPlayBar();
        initData();
        setupPager();
        initIndicator();
        setupPageListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
