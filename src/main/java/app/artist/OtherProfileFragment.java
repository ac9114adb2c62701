/*
 * Shows another user's profile inside the artist detail activity: a collapsing header with the
 * user's info, and a pager with a playlist tab and an about tab. The host must call setPeopleInfo
 * before the view is created, because onCreateView inflates the layout once and bindViews builds
 * everything from that bean and the fragment arguments. Block, unblock and report run as
 * background requests. Their results come back on the main thread and toggle the same panels that
 * bindViews set up, and the shared isBlocked flag drives both the more-menu dialog and the
 * block/unblock choice.
 */
package app.artist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.share.ShareCallbackManager;
import skin.ColorGradient;
import ui.artist.ArtistPlaylistFragment;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.function.CollapsingToolbarLayoutRound;
import com.obrerel.kit.function.CommonCodeApi;
import com.obrerel.kit.function.CustomOtherProfileView;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.adapter.TabFragmentPagerAdapter;
import com.obrerel.ui.setting.AboutFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class OtherProfileFragment extends BaseAdFragment implements View.OnClickListener {
    /**
     * Set from the bound user's uid in bindViews and used as the key for block, unblock and report
     * requests and for the own-profile check in onClick.
     */
    private String userId;
    private CustomOtherProfileView headerView;
    private View rootView;
    private ImageButton backButton;
    private ImageButton moreButton;
    private TextView titleText;
    private Toolbar toolbar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CollapsingToolbarLayoutRound collapsingToolbar;
    /**
     * Supplied through setPeopleInfo before onCreateView; the blocked state lives in its isBlocked
     * field as "T" or "F".
     */
    private PeopleInfoBean peopleInfo;
    private User user;
    private AppBarLayout appBar;
    private CoordinatorLayout coordinatorLayout;
    private ArtistPlaylistFragment peopleTab;
    private TrackedFragment currentTab;
    private List<TrackedFragment> tabFragments;
    private List<String> tabTitles;
    private AboutFragment aboutFragment;
    private ArtistsDetailActivity activity;
    private int tabMode = 0; // index of the initially selected tab: 0 playlists, 1 about
    private View blockedView;
    private View divider;
    private boolean loaded = false;
    /**
     * Collapse progress of the app bar, from 0 when fully expanded up to at most 1.
     */
    private float scrollFraction;

    /**
     * Builds the two tabs in fixed order: playlists first, then about, with titles added in the
     * same order so the pager adapter pairs them by index. The position given to each tab depends
     * on sourceType. A sourceType of 0 gives the playlist tab position 0, and any other value
     * gives it 1. A sourceType of 2 gives the about tab position 0, and any other value gives it
     * 1.
     */
    private void setupTabs(PeopleInfoBean peopleInfo, User about, int sourceType) {
        tabFragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        peopleTab = new ArtistPlaylistFragment();
        peopleTab.setPeopleInfo(peopleInfo);
        if (sourceType == 0) {
            peopleTab.setPosition(0);
        } else {
            peopleTab.setPosition(1);
        }
        peopleTab.setListener(OtherProfileFragment.this);
        tabFragments.add(peopleTab);

        aboutFragment = new AboutFragment();
        if (sourceType == 2) {
            aboutFragment.setPosition(0);
        } else {
            aboutFragment.setPosition(1);
        }
        Bundle bundle = new Bundle();
        bundle.putString("type_source", "OTHER_PROFILE");
        // The about tab receives the user through its arguments, so the User must be Serializable.
        bundle.putSerializable("about_user", about);
        aboutFragment.setArguments(bundle);
        tabFragments.add(aboutFragment);

        tabTitles.add(getResources().getString(R.string.lib_playlist));
        tabTitles.add(getResources().getString(R.string.about));
    }


    /**
     * Runs the block request on an IO thread and handles the reply on the main thread. Only a
     * success reply changes state. A non-success reply shows nothing, and a failure shows the
     * error description.
     */
    private void blockUser() {
        ApiClient.getMainApi()
                .blockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                        ToastUtils.postToastText(resultException.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode commonCode) {
                        if (commonCode.isSuccess()) {
                            // Updating the shared bean first means the next block event will take
                            // the unblock branch and the more dialog will show the blocked state.
                            peopleInfo.setIsBlocked("T");
                            ToastUtils.postToastText(MusicApplication.getInstance().getResources().getString(R.string.blocked));
                            blockedView.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the tab strip and pager taking up
                            // layout space while the blocked panel is shown.
                            tabStrip.setVisibility(View.INVISIBLE);
                            viewPager.setVisibility(View.INVISIBLE);
                            divider.setVisibility(View.GONE);
                            // Rebinds the header so it reflects the new blocked flag.
                            headerView.bind(user, peopleInfo, userId);
                        }
                    }
                });
    }

    /**
     * Wires every view and listener from the cached root. It returns early, leaving the fields
     * null, when there are no arguments, no peopleInfo or no user. In that case the listeners that
     * onClick, onDestroy and the event observers rely on are never registered.
     */
    private void bindViews(View rootView) {
        View view = rootView.findViewById(R.id.layout);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String action = bundle.getString("action");
        // tabMode becomes 1 only when the action is exactly "BUZZ_MODEL"; a missing, empty or any
        // other action selects the playlist tab.
        if (TextUtils.isEmpty(action) || !"BUZZ_MODEL".equals(action)) {
            tabMode = 0;
        } else {
            tabMode = 1;
        }
        if (peopleInfo == null) {
            return;
        }
        user = peopleInfo.getUser();
        if (user == null) {
            return;
        }
        userId = user.getUid();
        // Copies the honour from the bean onto the user so views bound from the user alone can
        // show it.
        if (peopleInfo.userHonour != null) {
            user.userHonour = peopleInfo.userHonour;
        }
        appBar = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        headerView = (CustomOtherProfileView) view.findViewById(R.id.custom_header_view);
        collapsingToolbar = (CollapsingToolbarLayoutRound) view.findViewById(R.id.collapsing_toolbar_layout);
        view.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);


        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleText = (TextView) view.findViewById(R.id.title_text);
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        moreButton = (ImageButton) view.findViewById(R.id.bt_more);
        divider = view.findViewById(R.id.line);

        // A user status of -1 hides the more menu and leaves it without a click listener.
        if (user.getStatus() == -1) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
            moreButton.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        backButton.setOnLongClickListener(this);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        blockedView = view.findViewById(R.id.nsv_blocked_user);


        backButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);

        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setUnderlineColor(SkinAttribute.imgColor2);
        tabStrip.setTextColor(SkinAttribute.textColor4);
        tabStrip.setSelectedTextColor(SkinAttribute.textColor2);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_pager);


        setupTabs(peopleInfo, user, tabMode);
        // With two titles this keeps one off-screen page, so both tab fragments stay alive while
        // switching.
        viewPager.setOffscreenPageLimit(tabTitles.size() - 1);
        TabFragmentPagerAdapter tabAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(tabMode);
        // Must match the selected item so the page listener's first callbacks act on the tab
        // actually shown.
        currentTab = tabFragments.get(tabMode);
        headerView.observeFollowEvents(this);
        headerView.setOnOperationCallback(new CustomOtherProfileView.OperationCallback() {
            @Override
            public void onAvatarPreviewShown() {
            }

            @Override
            public void onColorsReady(int backgroundColor, int primaryColor, int secondaryColor, boolean useDarkBackground, Bitmap coverBitmap, int homeSource, boolean collapsedUseDarkColor) {
                activity.setLoadingVisible(false);
                coordinatorLayout.setVisibility(View.VISIBLE);
                collapsingToolbar.setData(coverBitmap, homeSource, collapsedUseDarkColor);
            }
        });
        headerView.setVisibility(View.VISIBLE);
        // Kept in a field so onDestroy can remove the same listener instance.
        offsetListener = (appBarLayout, verticalOffset) -> onAppBarOffset(appBarLayout, verticalOffset);
        appBar.addOnOffsetChangedListener(offsetListener);
        collapsingToolbar.setTitleEnabled(false);
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (currentTab != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    currentTab.setTrackActive(false);
                    currentTab.onPageShow();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (currentTab != null) {
                    currentTab.setTrackActive(true);
                }
                currentTab = tabFragments.get(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        headerView.bind(user, peopleInfo, userId);
        titleText.setText(user.getUserName());


        // Observed with this fragment as lifecycle owner, so delivery follows the fragment's
        // lifecycle; a report event triggers the report request for this profile.
        LiveEventBus
                .get("notification_report_user", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        reportUser();
                    }
                });

        LiveEventBus
                .get("notification_block_user", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        // One event toggles the state: the current isBlocked flag decides whether
                        // to unblock or block.
                        if ("T".equals(peopleInfo.getIsBlocked())) {
                            unblockUser();
                        } else {
                            blockUser();
                        }
                    }
                });

        // Sets the initial panels from the loaded blocked state, mirroring what blockUser and
        // unblockUser do on success.
        if ("T".equals(peopleInfo.getIsBlocked())) {
            blockedView.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            blockedView.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AppBarLayout reports verticalOffset as 0 when expanded and negative while collapsing. The
     * range excludes the toolbar and tab strip, which stay pinned. For example, with height 600,
     * toolbar 150 and tabs 100, the range is 350. An offset of -175 gives 0.5, so the title is
     * half opaque and the header is half faded. An offset of -400 would give about 1.14, which is
     * clamped to 1.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        int height = appBarLayout.getHeight();
        int scrollRange = height - toolbar.getHeight() - tabStrip.getHeight();
        scrollFraction = (float) Math.min(1f, (float) verticalOffset / -scrollRange);
        titleText.setTextColor(ColorGradient.withAlphaFraction(scrollFraction, Color.WHITE));
        // fade the header out as the app bar collapses
        float toolbarAlpha = 1 - scrollFraction;
        headerView.setAlpha(toolbarAlpha);
    }

    /**
     * Mirror of blockUser: on a success reply it sets the flag to "F", restores the tabs, pager
     * and divider, and rebinds the header; a failure shows the error description.
     */
    private void unblockUser() {
        ApiClient.getMainApi()
                .unblockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                        ToastUtils.postToastText(resultException.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode commonCode) {
                        if (commonCode.isSuccess()) {
                            peopleInfo.setIsBlocked("F");
                            ToastUtils.postToastText(MusicApplication.getInstance().getResources().getString(R.string.unblocked));
                            blockedView.setVisibility(View.GONE);
                            tabStrip.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            headerView.bind(user, peopleInfo, userId);
                        }
                    }
                });
    }

    /**
     * Sends a report for userId as a common-code request of type typeThree. Success shows the
     * reported message, a non-success reply shows the server's description, and a failure shows
     * the error description.
     */
    private void reportUser() {
        CommonCodeApi
                .fetchCommonCode(userId, CommonCodeApi.typeThree)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                        ToastUtils.postToastText(resultException.getDesc());
                    }

                    @Override
                    protected void onData(CommonCode commonCode) {
                        if (commonCode.isSuccess()) {
                            ToastUtils.postToastText(MusicApplication.getInstance().getResources().getString(R.string.reported));
                        } else {
                            ToastUtils.postToastText(commonCode.getDesc());
                        }
                    }
                });
    }


    /**
     * Forwards a load-more failure to the playlist tab only in two cases: when shareType is empty
     * and the playlist tab is the initial tab, or when shareType is "COL". Any other type is
     * ignored, as is a call before the tabs exist.
     */
    public void refreshTabs(String shareType) {
        if (TextUtils.isEmpty(shareType)) {
            if (tabMode == 0) {
                if (peopleTab != null)
                    peopleTab.showLoadMoreFailed();
            }
        } else {
            if (shareType.equals("COL")) {
                if (peopleTab != null)
                    peopleTab.showLoadMoreFailed();
            }
        }

    }

    /**
     * Same routing as refreshTabs, but it passes a page of collections and its offset to the
     * playlist tab for binding.
     */
    public void refreshPeopleInfo(PeopleInfoBean peopleInfo, int offset, String shareType) {
        if (TextUtils.isEmpty(shareType)) {
            if (tabMode == 0) {
                if (peopleTab != null)
                    peopleTab.bindCols(peopleInfo, offset);
            }
        } else {
            if (shareType.equals("COL")) {
                if (peopleTab != null)
                    peopleTab.bindCols(peopleInfo, offset);
            }
        }
    }

    /**
     * Must be called before the view is created; bindViews reads the bean only once.
     */
    public void setPeopleInfo(PeopleInfoBean peopleInfo) {
        this.peopleInfo = peopleInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes ArtistsDetailActivity the only valid host; any other context throws
        // ClassCastException.
        activity = (ArtistsDetailActivity) context;
    }

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Taps less than a second after the previous one are dropped. Each dropped tap also resets
        // the timer, so a steady series of taps under a second apart is all ignored after the
        // first.
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.bt_more:
                ShareCallbackManager shareCallbackManager = activity.getShareManager();
                if(shareCallbackManager == null){
                    return;
                }
                if(user == null){
                    return;
                }
                // The viewer's own profile opens the dialog in own-profile mode. Any other profile
                // passes the current blocked flag so the dialog can offer block or unblock.
                if (userId.equals(UserManager.getInstance().getUserCopy().getUid())) {
                    DialogHelper.showOtherProfileDialog(activity, shareCallbackManager, user, true, false,null);
                } else {
                    DialogHelper.showOtherProfileDialog(activity, shareCallbackManager, user, false, "T".equals(peopleInfo.getIsBlocked()),null);
                }
                break;
            case R.id.btn_back:
                activity.finish();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached and reused. When the fragment's view is created again, the
        // cached root is detached from its old parent first, because a view with a parent cannot
        // be added to another one. bindViews runs only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.other_people_profile_layout,
                    container, false);
            bindViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private ViewPager.OnPageChangeListener pageChangeListener;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * Detaches the offset and page listeners registered in bindViews and drops the tab references.
     * The null checks cover the case where bindViews returned early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appBar != null && offsetListener != null) {
            appBar.removeOnOffsetChangedListener(offsetListener);
        }
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (tabFragments != null) {
            tabFragments.clear();
        }
        currentTab = null;
    }

    @Override
    public void applyTopInset() {
        super.applyTopInset();
        if (rootView != null) {
            int appStyle = MusicApplication.getInstance().getAppStyle();
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.layoutTitle).getLayoutParams();
            tvParams.topMargin = appStyle;
            CustomOtherProfileView headerView = rootView.findViewById(R.id.custom_header_view);
            headerView.setPadding(0, 10, 0, 0);
        }
    }
}
