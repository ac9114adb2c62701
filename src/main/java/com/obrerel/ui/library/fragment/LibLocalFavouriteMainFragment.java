/*
 * Hosts a four-tab pager inside an AddMusicToMyPlaylistActivity, which is taken as the host in
 * onAttach. onViewCreated reads the local collection id from the arguments, builds the four child
 * fragments in the same order as titleResIds, and attaches both a FragmentPagerAdapter and a
 * MagicIndicator navigator to the pager. A shared page listener forwards scroll events to the
 * indicator and keeps currentFragment pointing at the selected page. onCancel resets the activity
 * title and passes the cancel on to that page. The root view is cached, so a later onCreateView
 * reuses it instead of inflating again.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;

import app.localcol.LocalColFragmentFactory;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class LibLocalFavouriteMainFragment extends BaseAdFragment {

    /**
     * Tab titles, indexed by page position. The order must match the order of fragments in
     * initFragments. Its length sets the indicator's tab count and the offscreen limit, while the
     * adapter's count comes from the fragment list, so both must stay at four.
     */
    private final int[] titleResIds = {R.string.library_title_favourite_songs,
            R.string.library_title_favourite_playlists,
            R.string.library_title_my_playlists,
            R.string.library_title_favourite_albums};

    @BindView(R.id.fragment_pager)
    ViewPager mViewPager;
    @BindView(R.id.mi_add_fav_musics)
    MagicIndicator miAddFavMusics;

    private List<BaseAdFragment> fragments;
    /**
     * Set in onAttach. The cast there throws ClassCastException if this fragment is attached to
     * any other activity.
     */
    private AddMusicToMyPlaylistActivity activity;
    /**
     * Starts as page 0 in onViewCreated and follows onPageSelected. onCancel and the page listener
     * dereference it, so it must be non-null between onViewCreated and onDestroy.
     */
    private BaseAdFragment currentFragment;
    /**
     * Kept across onCreateView calls so the same views and bindings are reused.
     */
    private View rootView;
    /**
     * Read from the "curLocalColID" argument and handed to LocalColFragmentFactory for tab 2. It
     * stays null when there are no arguments.
     */
    private String localColId;

    @Override
    public void onHide() {

    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Restores the main favourites title before the active page handles its own cancel.
        activity.updateTitle(activity.getString(R.string.library_title_favourite_music));
        currentFragment.onCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AddMusicToMyPlaylistActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favourite_main_layout, container, false);
            ButterKnife.bind(this, rootView);
        } else {
            // A reused root view may still sit in its old container, and a view cannot be added to
            // a second parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        // Drops the listener reference after the pager's listeners are cleared, so the anonymous
        // listener and the fragments it reaches are no longer held here.
        pageListener = null;
        if (fragments != null) {
            fragments = null;
        }
        if (currentFragment != null) {
            currentFragment = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            localColId = bundle.getString("curLocalColID");
        }
        // Must run before the adapter is built, because the adapter keeps this same list reference
        // and not a copy.
        initFragments();
        final FavouritePagerAdapter adapter = new FavouritePagerAdapter(getChildFragmentManager(), fragments, titleResIds);
        // With four titles the limit is 3, which keeps all three other pages alive wherever the
        // current page is, so none is destroyed on a swipe.
        mViewPager.setOffscreenPageLimit(titleResIds.length - 1);
        mViewPager.setAdapter(adapter);
        // Assumes the pager starts on page 0, which matches a freshly set adapter.
        currentFragment = fragments.get(0);
        initIndicator();
        // Removing before adding prevents the same listener from being registered twice if
        // onViewCreated runs again on the cached root view.
        mViewPager.removeOnPageChangeListener(pageListener);
        mViewPager.addOnPageChangeListener(pageListener);
    }

    /**
     * Clears and refills the list with new instances on each call. setPosition gives each fragment
     * the same index it holds in the list and in titleResIds.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        activity.updateTitle(activity.getString(R.string.library_title_favourite_music));
        BaseAdFragment favSongsFragment = LibMyFavouritesSongsFragment.newInstance(null, true);
        favSongsFragment.setPosition(0);
        fragments.add(favSongsFragment);

        BaseAdFragment favPlayListFragment = LibMyFavouritesPlaylistFragment.newInstance("My Favourite Playlists", null);
        favPlayListFragment.setPosition(1);
        fragments.add(favPlayListFragment);

        // The factory's result is cast, so it must be a BaseAdFragment or this throws
        // ClassCastException.
        BaseAdFragment myPlayListFragment = (BaseAdFragment) LocalColFragmentFactory.create(localColId);
        myPlayListFragment.setPosition(2);
        fragments.add(myPlayListFragment);

        BaseAdFragment otherFragment = LibMyFavouritesPlaylistFragment.newInstance("My Favourite Albums",null);
        otherFragment.setPosition(3);
        fragments.add(otherFragment);
    }


    /**
     * Page-change sequence: on a swipe from 0 to 1, onPageSelected(1) calls setTrackActive(true)
     * on fragment 0 and then makes fragment 1 current. When the scroll settles to idle, fragment 1
     * gets setTrackActive(false) followed by onPageShow().
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            miAddFavMusics.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            miAddFavMusics.onPageSelected(position);
            // This runs before the reassignment, so it acts on the page being left.
            currentFragment.setTrackActive(true);
            currentFragment = fragments.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            miAddFavMusics.onPageScrollStateChanged(state);
            // Idle also fires after a drag that springs back to the same page, so onPageShow can
            // run again for the fragment that is already current.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentFragment.setTrackActive(false);
                currentFragment.onPageShow();
            }
        }
    };


    /**
     * Builds the tab strip. Its tab count comes from titleResIds, and it has a 10dp left padding.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setLeftPadding(DensityUtils.dpToPx(activity, 10.0F));
        commonNavigator.setAdapter(new app.adapter.PagerAdapterBase() {
            @Override
            public int getCount() {
                return titleResIds.length;
            }

            @Override
            public app.adapter.IndicatorView createHeaderView(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY fixes the underline at lineWidth, 14dp wide and 4dp tall, instead
                // of sizing it to the title.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(context, 5.0));
                linePagerIndicator.setLineWidth(DensityUtils.dpToPx(context, 14.0));
                linePagerIndicator.setLineHeight(DensityUtils.dpToPx(context, 4.0));
                linePagerIndicator.setColors(SkinAttribute.imgColor2);
                return linePagerIndicator;
            }

            @Override
            public app.adapter.TitleView createItemView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titleResIds[position]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(SkinAttribute.textColor6);
                simplePagerTitleView.setSelectedColor(SkinAttribute.textColor2);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only moves the pager. The indicator and currentFragment are then updated
                        // through pageListener, the same way as after a swipe.
                        mViewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }
        });
        miAddFavMusics.setNavigator(commonNavigator);
    }

    /**
     * Serves the prebuilt fragments by index and reports a count of 0 when the list is null.
     */
    static class FavouritePagerAdapter extends FragmentPagerAdapter {
        List<BaseAdFragment> fragments;
        int[] titleResIds;

        public FavouritePagerAdapter(FragmentManager fm, List<BaseAdFragment> fragments, int[] titleResIds) {
            // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the visible page is moved to the resumed state.
            super(fm, 1);
            this.fragments = fragments;
            this.titleResIds = titleResIds;
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            } else {
                return fragments.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the title through the application context. The position must be below
            // titleResIds.length.
            return MusicApplication.getAppContext().getString(titleResIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public LibLocalFavouriteMainFragment() {
    }

    /**
     * The id travels through the arguments because fragments are recreated with the empty
     * constructor, and onViewCreated reads it back under the same key.
     */
    public static LibLocalFavouriteMainFragment newInstance(String localColID) {
        LibLocalFavouriteMainFragment fragment = new LibLocalFavouriteMainFragment();
        Bundle args = new Bundle();
        args.putString("curLocalColID", localColID);
        fragment.setArguments(args);
        return fragment;
    }
}
