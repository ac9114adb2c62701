/*
 * Hosts a tabbed ViewPager of online search result pages. initViews reads the arguments and fills
 * tabTitleMap. setupTabs then picks one of three layouts: four music tabs when music_more is set,
 * an online/local pair when searchForm is "AddMusic", or eight tabs otherwise. fragments and
 * tabTitles stay index-aligned with the pager pages, and currentFragment follows the selected
 * page. When a swipe settles, every page's visibility tracking is reset, the current page gets the
 * keyword and onPageShow is called; the root view is inflated once and reused.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.model.Col;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.adapter.GroupListAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;

import app.core.BackPressListener;
import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OnLineSearchMainFragment extends BaseAdFragment {
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    View lineView;

    /**
     * Maps a tab key such as "MUSIC" to its visible title; filled in initViews before setupTabs
     * reads it, and left empty in the AddMusic layout.
     */
    private Map<String, String> tabTitleMap = new HashMap<>();
    /**
     * Pages of the pager; index i here matches title i in tabTitles and page i of the adapter.
     */
    private List<TrackedFragment> fragments;
    private List<String> tabTitles;
    /**
     * Tab keys in build order; setCurrentTab uses the index of a key here as the page number.
     */
    private List<String> tabKeys;

    /**
     * Page currently selected; set on selection and right after the first setCurrentItem, cleared
     * in onDestroy.
     */
    private TrackedFragment currentFragment;

    String searchContent;

    String itemType;

    boolean musicMore = false;

    String searchSrc;
    private boolean suggestResults;

    String searchForm;

    BackPressListener hostActivity;
    private View rootView;
    /**
     * Set from outside through setForcedSearchType and read only by setupTabs, so it must be set
     * before the view is first created.
     */
    private String forcedSearchType;

    /**
     * The first loop pulls the key equal to itemType out of tabKeys and makes it the first page,
     * the only one created with initial data; the second loop adds the remaining keys in order.
     * Example: itemType "ALBUM" with ARTIST, MUSIC, ALBUM, PLAYLIST gives pages ALBUM, ARTIST,
     * MUSIC, PLAYLIST, and tabKeys ends as ARTIST, MUSIC, PLAYLIST. If no key matches, no page
     * loads data at start.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // The tab matching itemType goes first
        for (Iterator<String> iterator = tabKeys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next().toString();
            if (key.equals(itemType)) {
                // Here the key goes in as itemType and searchType is empty, unlike the default
                // layout.
                OnLineSearchChildFragment fragment = createChildFragment(key, "", true);
                tabTitles.add(tabTitleMap.get(key));
                fragments.add(fragment);
                fragment.srList = tabTitleMap.get(key);
                iterator.remove();
                break;
            }
        }
        for (int i = 0; i < tabKeys.size(); i++) {
            String key = tabKeys.get(i);
            OnLineSearchChildFragment fragment = createChildFragment(key, "", false);
            fragments.add(fragment);
            tabTitles.add(tabTitleMap.get(key));
            fragment.srList = tabTitleMap.get(key);
        }
    }

    /**
     * Builds fragments and tabTitles for the chosen layout and returns the page to open first,
     * which can be non-zero only in the default layout.
     */
    private int setupTabs() {
        int currentItem = 0;
        if (musicMore) {
            tabKeys = new ArrayList<>();
            tabKeys.add("ARTIST");
            tabKeys.add("MUSIC");
            tabKeys.add("ALBUM");
            tabKeys.add("PLAYLIST");
            initFragments();
        } else if ("AddMusic".equals(searchForm)) {
            // tabKeys is not assigned in this branch, so setCurrentTab has no keys to match in
            // this layout.
            fragments = new ArrayList<>();
            tabTitles = new ArrayList<>();
            tabTitles.add(getResources().getString(R.string.online));
            tabTitles.add(getResources().getString(R.string.local));

            // Only the online page goes through createChildFragment; the local page is a playlist
            // fragment given the current search text as its description.
            OnLineSearchChildFragment fragment = createChildFragment(itemType, "MUSIC", true);
            fragments.add(fragment);

            Col col = new Col();
            col.setColType(9);
            col.setName(getResources().getString(R.string.playlist_add_music));
            col.setDescr(searchContent);
            fragments.add(AddMusicToPlaylistSelectedFragment.newInstance(col));
        } else {
            tabKeys = new ArrayList<>();
            tabKeys.add("MUSIC");
            tabKeys.add("ARTIST");
            tabKeys.add("SONGS");
            tabKeys.add("ALBUM");
            tabKeys.add("PLAYLIST");
            tabKeys.add("PODCAST");
            tabKeys.add("VIDEO");
            tabKeys.add("USER");

            fragments = new ArrayList<>();
            tabTitles = new ArrayList<>();

            String defaultType = "MUSIC";
            boolean isTarget = false;
            if (getArguments() != null) {
                isTarget = getArguments().getBoolean("SEARCH_IS_TARGET");
            }
            // && binds before ||, so defaultType becomes itemType either when itemType is a
            // non-empty type other than MUSIC, ARTIST, ALBUM and PLAYLIST, or when the search is a
            // target search. Example: "VIDEO" opens page 6, while "ARTIST" without the target flag
            // stays on MUSIC, page 0.
            if (!TextUtils.isEmpty(itemType) && !itemType.equals("MUSIC")
                    && !itemType.equals("ARTIST") && !itemType.equals("ALBUM")
                    && !itemType.equals("PLAYLIST") || isTarget) {
                defaultType = itemType;
            }
            // A forced type wins over itemType, but only when it exactly matches one of the eight
            // keys, since contains is case-sensitive.
            if (tabKeys.contains(forcedSearchType)) {
                defaultType = forcedSearchType;
            }
            String tabKey;
            for (int i = 0; i < tabKeys.size(); i++) {
                tabKey = tabKeys.get(i);
                OnLineSearchChildFragment fragment;
                // Case is ignored here; if defaultType matches no key, no page loads data at start
                // and page 0 opens.
                if (tabKey.equalsIgnoreCase(defaultType)) {
                    fragment = createChildFragment(itemType, tabKey, true);
                    currentItem = i;
                } else {
                    fragment = createChildFragment(itemType, tabKey, false);
                }
                fragments.add(fragment);
                tabTitles.add(tabTitleMap.get(tabKey));
                fragment.srList = tabTitleMap.get(tabKey);
            }
        }
        return currentItem;
    }

    /**
     * Packs this fragment's current search fields into the page's arguments, so it must run after
     * initViews has read them; setListener ties the page back to this fragment.
     */
    private OnLineSearchChildFragment createChildFragment(String itemType, String searchType, boolean isInitData) {
        OnLineSearchChildFragment fragment = new OnLineSearchChildFragment();
        fragment.setListener(this);
        Bundle b = new Bundle();
        b.putString("searchContent", searchContent);
        b.putString("itemType", itemType);
        b.putString("searchType", searchType);
        b.putBoolean("is_init_data", isInitData);
        b.putBoolean("music_more", musicMore);
        b.putString("searchSrc", searchSrc);
        b.putBoolean("is_suggest_results", suggestResults);
        fragment.setArguments(b);
        return fragment;
    }

    private void initViews(View view) {
        // These lookups must come before setTabVisibility, which uses both tabStrip and lineView.
        tabStrip = view.findViewById(R.id.tabSearch);
        viewPager = view.findViewById(R.id.pagerSearch);
        lineView = view.findViewById(R.id.lineSearch);
        // Tabs start hidden. setTabVisibility also sets the activity's searchSubmitted flag.
        setTabVisibility(View.INVISIBLE);
        tabStrip.setIndicatorColor(SkinAttribute.textColor4);
        tabStrip.setTextColor(SkinAttribute.textColor6);
        tabStrip.setSelectedTextColor(SkinAttribute.bgColor5);
        if (getArguments() != null) {
            searchContent = getArguments().getString("searchContent");
            itemType = getArguments().getString("itemType", "");
            musicMore = getArguments().getBoolean("music_more", false);
            searchSrc = getArguments().getString("searchSrc", "");
            // Suggest results default to true when the argument is missing, unlike the other
            // flags.
            suggestResults = getArguments().getBoolean("is_suggest_results", true);
            searchForm = getArguments().getString("searchForm", "");
            // Titles must be in place before setupTabs reads them per tab; the AddMusic layout
            // takes its two titles straight from resources.
            if (musicMore) {
                tabTitleMap.clear();
                tabTitleMap.put("ARTIST", getResources().getString(R.string.artists));
                tabTitleMap.put("MUSIC", getResources().getString(R.string.songs));
                tabTitleMap.put("ALBUM", getResources().getString(R.string.release));
                tabTitleMap.put("PLAYLIST", getResources().getString(R.string.playlists));
            } else if (!"AddMusic".equals(searchForm)) {
                tabTitleMap.clear();
                tabTitleMap.put("MUSIC", getResources().getString(R.string.music));
                tabTitleMap.put("ARTIST", getResources().getString(R.string.artists));
                tabTitleMap.put("SONGS", getResources().getString(R.string.songs));
                tabTitleMap.put("ALBUM", getResources().getString(R.string.release));
                tabTitleMap.put("PLAYLIST", getResources().getString(R.string.playlists));
                tabTitleMap.put("PODCAST", getResources().getString(R.string.podcasts));
                tabTitleMap.put("VIDEO", getResources().getString(R.string.videos));
                tabTitleMap.put("USER", getResources().getString(R.string.users));
            }
        }

        // setupTabs needs the arguments read above and the title map already filled.
        final int currentItem = setupTabs();
        TabFragmentPagerAdapter madapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(madapter);
        tabStrip.setViewPager(viewPager);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // State 0 is ViewPager.SCROLL_STATE_IDLE, so the keyword push and onPageShow run once
            // a swipe or jump has settled, not on every frame.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (currentFragment != null && state == 0) {
                    resetAdapterVisibility();

                    if (currentFragment instanceof OnLineSearchChildFragment) {
                        ((OnLineSearchChildFragment) currentFragment).setKeyword(searchContent);
                    }

                    currentFragment.onPageShow();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Visibility tracking is reset on all pages, not only the one being left, before
                // currentFragment moves to the new page.
                resetAdapterVisibility();
                currentFragment = fragments.get(position);
                if (hostActivity instanceof OnLineSearchMainActivity) ((OnLineSearchMainActivity) hostActivity).hideKeyboard();
            }
        };
        // currentFragment is assigned directly below instead of relying on onPageSelected for the
        // first page.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentItem);
        currentFragment = fragments.get(currentItem);

        tabStrip.setTrackDataClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    trackTabClick(((TextView) v).getText().toString());
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Sends a click event named from searchSrc and the visible tab title. Example: empty searchSrc
     * and tab "Songs" give "TAB_Songs_CLICK"; the trigger becomes IMPRESS only if that id contains
     * "IMPRESS". Empty text sends nothing, and since titles come from string resources the id
     * follows the app language.
     */
    private void trackTabClick(String tabText) {
        if (TextUtils.isEmpty(tabText)) {
            return;
        }

        EvtData data = new EvtData();
        data.setKeyword(searchContent);
        data.setNetworkState();

        EvlEvent evlEvent = new EvlEvent();

        String evtId = searchSrc + "TAB_" + tabText + "_CLICK";
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ACT");
        if (evtId.contains("IMPRESS")) {
            evlEvent.setEvtTrigger("IMPRESS");
        } else {
            evlEvent.setEvtTrigger("CLICK");
        }
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Calls checkVisibility(false) on the adapter of every search page whose adapter is one of the
     * three tracking types; other pages and null adapters are skipped, and any exception ends the
     * pass and is ignored.
     */
    private void resetAdapterVisibility() {
        try {
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null && fragments.get(i) instanceof OnLineSearchChildFragment) {
                        BaseQuickAdapter adapter =
                                ((OnLineSearchChildFragment) fragments.get(i)).adapter;
                        if (adapter instanceof TrackPointAdapter) {
                            ((TrackPointAdapter) adapter).checkVisibility(false);
                        } else if (adapter instanceof TrackPointMultiAdapter) {
                            ((TrackPointMultiAdapter) adapter).checkVisibility(false);
                        } else if (adapter instanceof GroupListAdapter) {
                            ((GroupListAdapter) adapter).checkVisibility(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Acts only inside AddMusicToMyPlaylistActivity: restores that activity's title and passes the
     * cancel on to the current page. isAdded is checked before getActivity and getResources are
     * used.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        if (isAdded() && !getActivity().isFinishing()) {
            if (hostActivity instanceof AddMusicToMyPlaylistActivity) {
                ((AddMusicToMyPlaylistActivity) hostActivity).updateTitle(getResources().getString(R.string.playlist_add_music));
                if (currentFragment != null && currentFragment instanceof BaseAdFragment) {
                    ((BaseAdFragment) currentFragment).onCancel();
                }
            }
        }
    }

    /**
     * Does nothing for an empty or unknown type, or before the pager exists.
     */
    public void setCurrentTab(String itemType) {
        if (TextUtils.isEmpty(itemType)) {
            return;
        }
        if (tabKeys != null && tabKeys.size() > 0) {
            for (int i = 0; i < tabKeys.size(); i++) {
                if (itemType.equals(tabKeys.get(i))) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Read only by setupTabs; a call after the tabs are built does not rebuild them.
     */
    public void setForcedSearchType(String type) {
        this.forcedSearchType = type;
    }

    /**
     * Needs tabStrip and lineView already found; the flag is set to true even when hiding.
     */
    public void setTabVisibility(int visibility) {
        tabStrip.setVisibility(visibility);
        lineView.setVisibility(visibility);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof OnLineSearchMainActivity) {
            ((OnLineSearchMainActivity) activity).searchSubmitted = true;
        }
    }

    /**
     * Only updates the field; open pages receive it through setKeyword when a swipe settles, and
     * pages built later read it in createChildFragment.
     */
    public void setSearchContent(String keyword) {
        this.searchContent = keyword;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement BackPressListener, or this cast throws ClassCastException.
        hostActivity = (BackPressListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view and its tabs are built once per instance; on later calls the saved view is
        // detached from its old parent, because a View that has a parent cannot be added to
        // another.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.online_search_main_fragment, viewGroup, false);
            initViews(rootView);
        } else {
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
        // Unbinds the strip and page listeners, then empties and drops the tab lists and the
        // current page.
        if (tabStrip != null) tabStrip.unbindViewPager();
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
                pageChangeListener = null;
            }
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (tabTitleMap != null) {
            tabTitleMap.clear();
            tabTitleMap = null;
        }
        if (tabTitles != null) {
            tabTitles.clear();
            tabTitles = null;
        }
        if (tabKeys != null) {
            tabKeys.clear();
            tabKeys = null;
        }
        currentFragment = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && !musicMore) {
            // Finds the music page through its title; in the AddMusic layout the map has no
            // "MUSIC" entry, so get returns null, indexOf returns -1 and nothing is called.
            int musicTabIndex = tabTitles.indexOf(tabTitleMap.get("MUSIC"));
            if (musicTabIndex >= 0 && musicTabIndex < fragments.size()) {
                ((OnLineSearchChildFragment) fragments.get(musicTabIndex)).onHide();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
