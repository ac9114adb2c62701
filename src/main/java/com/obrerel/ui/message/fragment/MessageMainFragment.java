/*
 * Runs a three-tab notifications screen whose pages are content, messages and activity.
 * onCreateView reads the starting tab from the arguments, binds the views, builds the three child
 * fragments into one shared list and hands that list to a state pager adapter. A page-change
 * listener on the tab strip tracks the selected child, resets the child lists' visibility tracking
 * and calls onPageShow once scrolling stops. Tab badges come from MessageCountLoader, and a
 * permission tip is inflated lazily from a stub. The fragment registers with MessageManager when
 * its views are set up and unregisters in onDestroy.
 */
package com.obrerel.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.fcm.ListCallback;
import com.obrerel.biz.fcm.MessageCountLoader;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.biz.permission.PhonePermissionTipView;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.message.activity.MessageActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.core.BackPressListener;
import app.core.BaseAdFragment;
import app.core.TrackedFragment;

import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import listener.MessageListener;

@SuppressLint("ValidFragment")
public class MessageMainFragment extends BaseAdFragment implements MessageListener, View.OnClickListener {
    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    public ViewPager pager;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.vs_phone_permission)
    ViewStub vsPhonePermission;
    private String title;
    private BackPressListener backPressedHandler;
    private MessageActivity activity;
    private int source;
    private String subtitle;
    private TrackedFragment currentFragment;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TrendingHomeBean trendingHome;
    private MessageFragment messagesFragment;
    private MessageChildFragment contentFragment;
    private MessageChildFragment activityFragment;
    private PhonePermissionTipView phonePermissionTip;

    private int[] tabTitles = {R.string.content, R.string.messages, R.string.activity};
    private int startFrom = 0;

    /**
     * Shared by the adapter and the page listener: index i holds the page titled tabTitles[i].
     */
    private List<TrackedFragment> fragments = new ArrayList<>();

    private void initViewPager() {
        initFragments();

        // initFragments must run first, because the adapter serves pages straight from the
        // fragments list.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        tabs.setSelectedTextColor(SkinAttribute.textColor2);

        // Converts 4 dp to pixels and truncates: at density 2.0 this gives 8 px, at 1.5 it gives 6
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The listener is attached only at the end of this method, so this first selection never
        // passes through it and currentFragment stays null until the user changes page.
        pager.setCurrentItem(startFrom);
        // The limit is 3 - 1 = 2, so all three pages stay alive on either side of any selection.
        pager.setOffscreenPageLimit(fragments.size() - 1);

        tabs.setNewMsg(true);
        refreshMessageBadges();

        this.pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                resetTracking();
                currentPosition = position;
                currentFragment = fragments.get(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires when a swipe or tab change has settled, and only then does the chosen page
                // learn it is shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    resetTracking();
                    if (currentFragment != null) {
                        currentFragment.onPageShow();
                    }

                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (currentFragment != null && currentFragment instanceof MessageChildFragment) {
                    }
                }
            }

        };

        // The listener goes to the tab strip rather than the pager.
        tabs.setOnPageChangeListener(pageChangeListener);
    }

    private void handleBackClick() {
        if (isChildSelected()) {
            return;
        }
        // With no handler from newInstance, a back click does nothing.
        if (backPressedHandler != null) {
            backPressedHandler.onBackPressed();
        }
    }

    private int currentPosition;

    private void initFragments() {
        // Clearing prevents a repeated view creation from appending a second set of three, which
        // would leave stale instances at the front of the list.
        fragments.clear();

        // Each child gets this host, its own tab index and the starting tab, and the same index
        // through setPosition.
        contentFragment = MessageChildFragment.newInstance(this, 0, startFrom);
        contentFragment.setPosition(0);
        fragments.add(contentFragment);

        messagesFragment = MessageFragment.newInstance(this, 1, startFrom);
        messagesFragment.setPosition(1);
        fragments.add(messagesFragment);

        activityFragment = MessageChildFragment.newInstance(this, 2, startFrom);
        activityFragment.setPosition(2);
        fragments.add(activityFragment);

    }

    private void initViews(View view) {
        // pager has no @BindView, so it is looked up by hand. This method must run after
        // ButterKnife.bind, because tvTitle and btnBack come from the binding.
        pager = (ViewPager) view.findViewById(R.id.pager);
        tvTitle.setText(getString(R.string.notifications));

        btnBack.setOnLongClickListener(this);
        btnBack.setOnClickListener(this);
        // Registers this fragment as a MessageListener, and the matching removePopup call is in
        // onDestroy.
        MessageManager.getInstance().addPopup(this);
    }

    /**
     * Only startFrom travels in the arguments bundle. The back handler sits in a plain field, so
     * it is lost if the system recreates the fragment from its no-argument constructor.
     */
    public static MessageMainFragment newInstance(BackPressListener backPressListener, int startFrom) {
        MessageMainFragment fragment = new MessageMainFragment();
        fragment.backPressedHandler = backPressListener;

        Bundle bundle = new Bundle();
        bundle.putInt("startFrom", startFrom);
        fragment.setArguments(bundle);

        return fragment;
    }

    // Resets the visibility tracking of every child list
    private void resetTracking() {
        // Walks every page and sets mode 0 on each child list tracker that exists, skipping
        // MessageFragment pages.
        try {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof MessageChildFragment) {
                    TrackPointAdapter adapter = ((MessageChildFragment) fragments.get(i)).adapter;
                    if (adapter != null) {
                        if (adapter.mVisibilityTracker != null) {
                            adapter.mVisibilityTracker.updateVisibilityMode(0);
                        }
                    }
                } else if (fragments.get(i) instanceof MessageFragment) {

                }
            }
        } catch (Exception e) {

        }
    }

    public boolean isChildSelected() {
        if (currentFragment instanceof MessageChildFragment) {
            MessageChildFragment fragment = (MessageChildFragment) currentFragment;
        }
        return false;
    }

    public void refreshMessageBadges() {
        tabs.setNewMsg(true);
        // The counts list is read by tab index. Once it is non-empty, indices 1 and 2 are read
        // too, so it needs at least three entries. Passing 0 shows a badge, and clearBadge hides
        // one with -1. Counts of zero never hide a badge here. For example, [0, 3, 5] shows no
        // badge when logged out, and when logged in it shows badges on the messages and activity
        // tabs.
        MessageCountLoader.subscribeMessageCounts(new ListCallback() {
            @Override
            public void onResult(List<Integer> messageCounts) {
                if (messageCounts != null && messageCounts.size() > 0) {
                    if (messageCounts.get(0) > 0) {
                        tabs.setShowFirstItemPosition(0);
                    }
                    if (messageCounts.get(1) > 0 && UserManager.getInstance().isLoggedIn()) {
                        tabs.setShowTwoItemPosition(0);
                    }
                    if (messageCounts.get(2) > 0 && UserManager.getInstance().isLoggedIn()) {
                        tabs.setShowThreeItemPosition(0);
                    }
                    tabs.invalidate();
                }
            }
        }, UserManager.getInstance().getCurrentUid());
    }

    /**
     * Positions outside 0 to 2 change no badge but still redraw the strip.
     */
    public void clearBadge(int position) {
        if (position == 0) {
            tabs.setShowFirstItemPosition(-1);
        } else if (position == 1) {
            tabs.setShowTwoItemPosition(-1);
        } else if (position == 2) {
            tabs.setShowThreeItemPosition(-1);
        }
        tabs.invalidate();
    }

    public void setTrendingHome(TrendingHomeBean trendingHome) {
        this.trendingHome = trendingHome;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void selectPage(int index) {
        // Does nothing before onCreateView has set pager, and ignores negative indices.
        if (pager != null && index >= 0) {
            pager.setCurrentItem(index);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updatePhonePermissionTip(boolean show) {
        // The tip appears only when it is asked for and the stored flag under that key is not set,
        // which defaults to not set.
        if (show && !PreferenceUtils.getBoolean("phone_permission_tip_closed_714", false)) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            if (phonePermissionTip == null) {
                phonePermissionTip = (PhonePermissionTipView) vsPhonePermission.inflate();
                phonePermissionTip.setTvTip1(R.string.phone_permission_use_tip_title_notifications);
                // 714 is the request code of the notification permission
                phonePermissionTip.setPermissionInfo(714,
                        R.string.phone_permission_use_tip_notifications);
                phonePermissionTip.setOnAllowClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delegates to the hosting activity captured in onAttach.
                        activity.requestPermission();
                    }
                });
            }
            phonePermissionTip.setVisibility(View.VISIBLE);
        } else {
            if (phonePermissionTip != null) {
                phonePermissionTip.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the selected child. Before the first page change currentFragment is
        // null, so nothing is forwarded.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a MessageActivity host, and any other context throws ClassCastException.
        activity = (MessageActivity) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            handleBackClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments startFrom stays 0. It has to be read before initViewPager, which uses
        // it for the children and the first page.
        if (bundle != null) {
            startFrom = bundle.getInt("startFrom");
        }

        View view = inflater.inflate(R.layout.new_fragment_message_main_layout,
                container, false);
        // Binding must precede initViews, which uses tvTitle and btnBack.
        ButterKnife.bind(this, view);
        initViews(view);
        initViewPager();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabs != null) {
            tabs.unbindViewPager();
        }
        MessageManager.getInstance().removePopup(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only shows the tip. When permission is present the tip is left as it was.
        if (!PermissionUtils.hasNotificationPermission(view.getContext())) {
            updatePhonePermissionTip(true);
        }
    }

    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        // Each resume reapplies the current skin colors to the tab strip.
        tabs.resetPositionOffset();
        tabs.setIndicatorColor(SkinAttribute.textColor8);
        tabs.setTextColor(SkinAttribute.textColor7);
        tabs.setUnderlineColor(SkinAttribute.imgColor2);
    }

    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title index within the three entries.
            return getString(tabTitles[position % tabTitles.length]);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initFragments rather than creating new ones, so
            // getCount and the list size must both be three.
            return fragments.get(position);
        }
    }
}
