/*
 * Shows a tabbed pager of new songs or new releases, picked by the intent action string. onCreate
 * reads the action, group and requested tab ID and sets the title. loadTabs then fetches the tab
 * list on an IO thread and handles the result on the main thread. On success, the list replaces
 * the tabs field and setupViewPager builds a TabPagerAdapter whose getItem creates one fragment
 * per tab and records it by position in the fragments map, which the page listener and tab-click
 * handler read to find the current fragment. Tab visits and clicks go to EvlTracker under names
 * built from the title and tab name, and a failed load shows an error view that retries when
 * tapped.
 */
package com.obrerel.ui.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.TrackedFragment;
import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.model.Group;
import com.obrerel.model.net.GetTabBean;
import com.obrerel.model.net.NewSongOrReleaseTabBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.home.fragment.NewReleaseMoreFragment;
import com.obrerel.ui.home.fragment.NewSongMoreFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSongOrReleaseMoreActivity extends TransBaseActivity implements View.OnClickListener {

    private TabPagerAdapter adapter;
    private ViewPager viewPager;
    private View loadingView;
    private View errorView;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private PagerSlidingTabStrip tabStrip;
    private TrackedFragment currentFragment;
    private View divider;
    /**
     * Default content type, which onCreate replaces with the intent action. "MUSIC" selects song
     * pages and the new-songs title; any other value selects release pages.
     */
    private String type = "ALBUM";
    private Group group;
    private String groupId;
    /**
     * Tab ID the caller asked for, or -1 when the intent has none. In that case no tab matches
     * unless the server sends ID -1, so the first tab is selected.
     */
    private int tabId = -1;
    /**
     * Used both in the header and in every tracking event name; initTitle fills it from the group
     * name or a string resource.
     */
    String title = "";
    /**
     * Fragments created by the adapter, keyed by page position. Entries are removed when the pager
     * destroys a page, so a lookup returns null for a page it no longer holds.
     */
    private Map<Integer, TrackedFragment> fragments = new HashMap<>();

    /**
     * Inflates the error stub on first use and keeps the view. When shown, tapping it hides it,
     * shows the loader and requests the tabs again.
     */
    private void showErrorView(boolean display) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (display) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadTabs();
                }
            });

        } else
            errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tab list from the last successful load. The adapter reads its size and names, so it is
     * replaced before setupViewPager runs.
     */
    private List<NewSongOrReleaseTabBean> tabs = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Sends one event named by buildEventName, carrying network state and the group ID. Action
     * "VISIT" builds a visit event and any other action builds a click event.
     */
    private void trackEvent(String title, String tabName, String action) {
        String eventName = buildEventName(title, tabName, action).toString();
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(groupId);
        if (TextUtils.equals("VISIT", action)) {
            EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData(eventName, evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);
        } else {
            EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData(eventName, evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);
        }
    }

    /**
     * Page-level visit event with a caller-built name and the given group ID.
     */
    private void trackVisit(String eventName, String colGrpID) {
        EvtData sourceEvtData = new EvtData();
        sourceEvtData.setNetworkState();
        sourceEvtData.setColGrpID(colGrpID);
        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData(eventName, sourceEvtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Construct event type name
     */
    private StringBuilder buildEventName(String title, String tabName, String Action) {
        // Joins the parts with underscores: title "Pop", tab "Top" and action "CLICK" give
        // "MH_MUSIC_CAT_Pop_MORE_TAB_Top_CLICK". A null part is appended as the text "null".
        StringBuilder eventName = new StringBuilder();
        eventName.append("MH_MUSIC_CAT")
                .append("_")
                .append(title)
                .append("_")
                .append("MORE_TAB")
                .append("_")
                .append(tabName)
                .append("_")
                .append(Action);

        return eventName;
    }

    /**
     * Construct event type name
     */
    private String buildVisitEventName(String title) {

        // For title "Pop" this yields "MH_MUSIC_CAT_Pop_MORE_VISIT".
        StringBuilder eventName = new StringBuilder();
        eventName.append("MH_MUSIC_CAT")
                .append("_")
                .append(title)
                .append("_")
                .append("MORE_VISIT");

        return eventName.toString();
    }

    /**
     * Needs type and group to be set first. A non-empty group name wins; a null group or empty
     * name falls back to the new-songs or new-releases string by type.
     */
    private void initTitle() {
        if (group != null) {
            title = group.getName();
        }
        if (TextUtils.isEmpty(title)) {
            title = getString("MUSIC".equals(type) ? R.string.new_songs : R.string.new_releases);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    private void setupViewPager(int position) {
        // The starting position is passed on so the adapter can tell NewSongMoreFragment which
        // page begins selected.
        adapter = new TabPagerAdapter(getSupportFragmentManager(), position);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setSelectedTextColor(SkinAttribute.textColor2);
        // onPageSelected calls setTrackActive(true) on the fragment being left and records the new
        // position. Only when scrolling settles does the recorded page get onPageShow and
        // setTrackActive(false), and a click and a visit event are sent.
        pageListener = new ViewPager.OnPageChangeListener() {
            int currentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (currentFragment != null) {
                    currentFragment.setTrackActive(true);
                }
                currentPosition = position;
                currentFragment = fragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waiting for idle means a settled scroll sends one click and one visit event, for
                // the page held in currentPosition.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Looked up again instead of reusing the value from onPageSelected, so a
                    // fragment put in the map since then is the one used.
                    currentFragment = fragments.get(currentPosition);
                    if (currentFragment != null) {
                        currentFragment.onPageShow();
                        currentFragment.setTrackActive(false);
                    }
                    trackEvent(title, adapter.getPageTitle(currentPosition).toString(), "CLICK");
                    trackEvent(title, adapter.getPageTitle(currentPosition).toString(), "VISIT");

                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        tabStrip.setViewPager(viewPager);
        // The click listener given to the tab strip calls onTrackReady on the current fragment, if
        // there is one.
        tabStrip.setCurrentTabClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null) {
                    currentFragment.onTrackReady();
                }
            }
        });

        viewPager.setCurrentItem(position);
        // Deferred to a later main-thread pass, after the pager has had the chance to create its
        // page fragments through getItem.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                currentFragment = fragments.get(viewPager.getCurrentItem());
            }
        });

        // One visit event for the starting tab, since the page listener only sends events after a
        // scroll settles.
        trackEvent(title, adapter.getPageTitle(viewPager.getCurrentItem()).toString(), "VISIT");
    }

    /**
     * Inflates the loading stub on first use; later calls only toggle visibility. INVISIBLE keeps
     * the view's layout space, unlike GONE.
     */
    private void showLoading(boolean display) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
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
        setContentView(R.layout.new_song_release_more);
        // The play control bar goes into its container under a fixed tag. commitAllowingStateLoss
        // does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false
        ), "PlayCtrlBarFragment").commitAllowingStateLoss();
        // An intent with no action leaves type null, which is treated as releases.
        type = getIntent().getAction();
        group = (Group) getIntent().getSerializableExtra("group");
        if (group != null) groupId = group.getColGrpID();
        tabId = getIntent().getIntExtra("tabID", -1);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewPager = (ViewPager) findViewById(R.id.fragment_pager);
        loadingStub = (ViewStub) findViewById(R.id.loading_progressbar_stub);
        errorStub = (ViewStub) findViewById(R.id.error_layout_stub);
        divider = findViewById(R.id.line);
        // Hidden until a non-empty tab list arrives.
        divider.setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Runs after type and group are read because initTitle depends on both.
        initTitle();

        loadTabs();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until tabs have loaded, so no tab visit is sent before then. On later
        // resumes the current tab is tracked again.
        if (adapter != null) {
            trackEvent(title, adapter.getPageTitle(viewPager.getCurrentItem()).toString(), "VISIT");
        }
        if (group != null) {
            trackVisit(buildVisitEventName(group.getName()), groupId);
        }
    }

    /**
     * Shows the loader, then subscribes. The subscription goes into compositeDisposable, and both
     * callbacks return early once the activity is finishing or destroyed, so no views are touched
     * after teardown.
     */
    public void loadTabs() {
        showLoading(true);
        ApiClient.getMainApi().getNewSongOrReleaseTabs(type).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<GetTabBean>() {
            @Override
            protected void onFailure(ResultException e) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showLoading(false);
                showErrorView(true);
                // Failures with code 2 only show the error view; any other code also posts the
                // error description as a toast.
                if (2 != e.getCode()) {
                    ToastUtils.postToastText(e.getDesc());
                }
            }

            @Override
            protected void onData(GetTabBean bean) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showLoading(false);
                showErrorView(false);
                // A null or empty list hides both loader and error view but builds no pager and
                // shows no divider.
                if (bean.getData() == null || bean.getData().size() == 0) {
                    return;
                }
                divider.setVisibility(View.VISIBLE);
                tabs.clear();
                tabs = bean.getData();

                // Picks the index of the first tab whose ID equals tabId, or 0. For example, IDs
                // [3, 7, 9] with tabId 7 select index 1.
                int selectTabID = 0;
                for (int i = 0; i < tabs.size(); i++) {
                    if (tabs.get(i).getTabID() == tabId) {
                        selectTabID = i;
                        break;
                    }
                }
                setupViewPager(selectTabID);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Builds pages from the activity's tabs, type, group ID and title. position is the page
     * selected when the adapter was created.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        int position;

        TabPagerAdapter(FragmentManager fm, int position) {
            // 1: only the current fragment is resumed
            super(fm, 1);
            this.position = position;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so this check catches a null entry
            // in the list.
            if (tabs == null || tabs.get(position) == null) {
                return null;
            }

            TrackedFragment fragment;
            if ("MUSIC".equals(type)) {
                // Song pages get a flag that is true only for the page selected at setup; release
                // pages get their index instead.
                fragment = NewSongMoreFragment.newInstance(this.position == position, tabs.get(position), groupId, title);
            } else {
                fragment = NewReleaseMoreFragment.newInstance(position, tabs.get(position), groupId, title);
            }

            // Recorded so the page listener and tab-click handler can find the fragment for a
            // position.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps the map in step with the pages FragmentStatePagerAdapter still holds.
            fragments.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2: position none, forces pages to be recreated
            return -2;
        }

        @Override
        public int getCount() {
            // Read from the field each time, so the count follows whatever list it currently
            // holds.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A tab with no name gets an empty title, which then also appears in its tracking
            // event names.
            return tabs.get(position).getName() != null ? tabs.get(position).getName() : "";
        }
    }
}
