/*
 * Shows the current user's profile: a collapsing header with avatar and follow counts, a two-tab
 * pager for balance and about pages, a subscription expiry card, and toolbar buttons for back,
 * edit and share. onCreate shows a loading view, places the play bar, builds the views, requests
 * user info and registers event observers. The header's colour-ready callback hides the loading
 * view and reveals the hidden coordinator layout. Fetch results, login, logout and subscription
 * events all end in refreshViews, while app bar scrolling fades the header out and the title in.
 */
package com.obrerel.ui.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.function.CollapsingToolbarLayoutRound;
import com.obrerel.kit.function.CustomMyProfileView;
import com.obrerel.model.User;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.fragment.BalanceFragment;
import com.obrerel.ui.setting.AboutFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.UiUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.net.ErrorObserver;

import app.playbar.PlayBarFragment;

import app.share.ShareCallbackManager;
import app.share.ShareDialogs;

import app.evl.tracking.EvlTracker;

import app.widget.touch.BitmapFrameListener;

import app.image.ImageLoader;

import app.content.UserInfoManager;

import skin.ColorGradient;

public class MyProfileActivity extends TransBaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayoutRound collapsingToolbarLayout;
    /**
     * Runs from 0 when the app bar is fully expanded to 1 when it is collapsed; it is written only
     * by the offset listener.
     */
    private float collapseFraction;
    private CustomMyProfileView profileHeaderView;
    /**
     * Holds 0 until the header colour callback sets it to white, so the title colour derived from
     * it before then uses 0 as its base.
     */
    private int iconColor;
    /**
     * Tab order must match TabPagerAdapter.getItem: position 0 is the balance page and position 1
     * is the about page.
     */
    private final int[] tabTitles = {R.string.status, R.string.about};
    private PagerSlidingTabStrip tabStrip;
    private TextView titleText;
    private TextView subTitleText;
    private ImageView backButton;
    private Button renewButton;
    private View subsTopLayout;

    private CoordinatorLayout coordinatorLayout;
    private BalanceFragment balanceFragment;
    private AboutFragment aboutFragment;
    private ImageView editButton;
    private ImageView shareButton;
    private ViewStub loadingStub;
    private View loadingView;
    private Toolbar toolbar;
    /**
     * Kept in a field so onDestroy can remove this same listener instance.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.createShareManagerDelayed();
        setContentView(R.layout.my_profile_layout);
        // The stub must be assigned before showLoading, which inflates it on the first call.
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        showLoading(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commit();
        // refreshViews, which the fetch callbacks and events reach, uses fields assigned in
        // initView, so views are built before the request and the observers.
        initView();
        requestUserInfo();
        registerEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != offsetChangedListener && appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }
        // Drops every pending callback and message on the inherited handler so none of them runs
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        if (profileHeaderView != null) {
            // Clears the colour callback so the header no longer holds this activity's listener.
            profileHeaderView.setOnColorReady(null);
        }
    }

    /**
     * Initialize view elements
     */
    private void initView() {
        rootLayout = findViewById(R.id.layout);
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        titleText = findViewById(R.id.title_text);
        backButton = findViewById(R.id.btn_back);
        editButton = findViewById(R.id.bt_edit);
        shareButton = findViewById(R.id.bt_share);
        AppUtils2.setGravityForRtl(titleText);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tabStrip = findViewById(R.id.tabs);
        ViewPager mPager = findViewById(R.id.fragment_pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // With only two tabs, a limit of 1 keeps both pages alive once either one is shown.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(mPager);
        tabStrip.setSelectedTextColor(SkinAttribute.textColor2);
        tabStrip.setVisibility(View.VISIBLE);
        appBarLayout = findViewById(R.id.app_bar_layout);
        profileHeaderView = findViewById(R.id.custom_header_view);
        profileHeaderView.setOnColorReady(new BitmapFrameListener() {
            @Override
            public void onFrameUpdated(int page, int times, int value, boolean isVideo, Bitmap bitmap, int frame, boolean isVisible) {
                showLoading(false);
                iconColor = getResources().getColor(R.color.white);
                backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                editButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                shareButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                coordinatorLayout.setVisibility(View.VISIBLE);
            }
        });
        profileHeaderView.setVisibility(View.VISIBLE);
        subTitleText = findViewById(R.id.tv_sub_title);
        subsTopLayout = findViewById(R.id.subs_top_layout);
        subsTopLayout.setVisibility(View.GONE);

        renewButton = findViewById(R.id.btn_renew);
        renewButton.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        renewButton.setOnClickListener(this);
        subTitleText.setOnClickListener(this);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range excludes the toolbar and tabs, which stay pinned.
                // verticalOffset is 0 when expanded and negative while scrolling up. Example: a
                // 600 bar with a 100 toolbar and 100 tabs gives a range of 400, so an offset of
                // -200 yields 0.5 for both alphas, and an offset of -450 yields 1.125, which is
                // capped at 1.
                final int totalScrollRange = appBarLayout.getHeight() - toolbar.getHeight() - tabStrip.getHeight();
                collapseFraction = Math.min(1f, (float) verticalOffset / (-totalScrollRange));
                if (profileHeaderView != null) {
                    profileHeaderView.setAlpha(1 - collapseFraction);
                }
                titleText.setAlpha(collapseFraction);
                titleText.setTextColor(ColorGradient.withAlphaFraction(collapseFraction, iconColor));
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        collapsingToolbarLayout.setTitleEnabled(false);
        // Content stays invisible but laid out until the header colour callback makes it visible.
        coordinatorLayout.setVisibility(View.INVISIBLE);
        User user = UserManager.getInstance().getUser();
        // The title is set now but only becomes visible as the bar collapses and its alpha rises.
        titleText.setText(user.getUserName());
    }

    /**
     * Opens the profile editor
     */
    private void openEditProfile(Context context, int requestCode, View view) {
        // Only the request code and the context are used; the result comes back through
        // onActivityResult, which refreshes regardless of the code.
        Intent intent = new Intent(context, MyProfileEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Login success notification
     */
    private void onLoginSuccess(String logQrCode) {
        refreshViews();
    }

    /**
     * Logout success notification
     */
    private void onLogout(String logQrCode) {
        refreshViews();
    }

    /**
     * Subscription status change notification
     */
    private void onSubStatusChange(Integer logQrCode) {
        refreshViews();
    }

    /**
     * Set avatar image
     */
    private void updateAvatar() {
        // Requests the 200x200 avatar variant and resolves it through the image URL builder, not
        // the media builder used for covers.
        String avatarPath = UserManager.getInstance().getUser().getAvatar("_200_200.");
        String avatarUrl = ItemCache.getInstance().buildImageUrl(avatarPath);
        ImageView ivBgIcon = findViewById(R.id.iv_bg_icon);
        ImageLoader.loadImageWithColor(ivBgIcon, avatarUrl, R.drawable.icon_user_default);
        RelativeLayout relativeLayout = findViewById(R.id.rl_bg_icon);
        ivBgIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first layout pass, so each updateAvatar call
                // sizes the container once and leaves no listener behind.
                ivBgIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Make the icon container square
                FrameLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) relativeLayout.getLayoutParams();
                // Copies the width value as it stands, which is a pixel size only when the layout
                // supplies one; a constant such as MATCH_PARENT is copied as that constant.
                layoutParams.height = layoutParams.width;
                relativeLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Get user info
     */
    private void requestUserInfo() {
        UserInfoManager.fetchUserInfo(new ErrorObserver() {
            @Override
            protected void onData(Object o) {
                // Updates are skipped once the activity is finishing, and any exception from
                // refreshViews is swallowed.
                if (!isFinishing()) {
                    try {
                        refreshViews();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onFailure(ResultException e) {
                if (!isFinishing()) {
                    try {
                        refreshViews();
                    } catch (Exception ignored) {
                    }
                    // A failure with code 2 refreshes silently; any other code also posts its
                    // description as a toast.
                    if (2 != e.getCode()) {
                        ToastUtils.postToastText(e.getDesc());
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Hands the subscription to the inherited disposables container when one exists,
                // so the request is tracked with the activity.
                if (disposables != null) {
                    disposables.add(d);
                }
            }
        });
    }


    /**
     * Notification Registration
     */
    private void registerEvents() {
        // Each observer is bound to this activity's lifecycle and ignores its payload; all three
        // events lead to refreshViews.
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, logQrCode -> onLoginSuccess(logQrCode));
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this, logQrCode -> onLogout(logQrCode));
        LiveEventBus.get("sub_status_change", Integer.class).observe(this, logQrCode -> onSubStatusChange(logQrCode));
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Pages are cached in activity fields on first request so refreshViews can reach
                // balanceFragment; until the pager asks for it, the field stays null.
                if (null == balanceFragment) {
                    balanceFragment = new BalanceFragment();
                }
                return balanceFragment;
            } else {
                if (aboutFragment == null) {
                    Bundle bundle = new Bundle();
                    // Tells the about page it was opened from the profile screen.
                    bundle.putString("type_source", "MY_PROFILE");
                    aboutFragment = new AboutFragment();
                    aboutFragment.setArguments(bundle);
                }
                return aboutFragment;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the two titles.
            return getString(tabTitles[position % tabTitles.length]);
        }

    }

    public void refreshViews() {
        // When logged out, only the subscription card is updated. The country row waits for the
        // pager to create BalanceFragment, whose onResume fills it.
        if (UserManager.getInstance().isLoggedIn()) {
            if (balanceFragment != null) balanceFragment.refreshCountry();
            profileHeaderView.refreshFollowCounts();
            updateAvatar();
        }
        // The subscription card is updated whether or not the user is logged in.
        updateSubscriptionInfo();
    }

    /**
     * Display subscription information card
     */
    private void updateSubscriptionInfo() {
        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
        if (subsTopLayout != null && subscription != null) {
            String subText = subscription.getExpiryMessage(this);
            if (!TextUtils.isEmpty(subText)) {
                subsTopLayout.setVisibility(View.VISIBLE);
                // The span runs from the first newline up to, but not including, the last period.
                // For "Plan\nActive now." it bolds "\nActive now". A newline at index 0, or a
                // period before the newline, leaves the text plain.
                int start = subText.indexOf('\n');
                int end = subText.lastIndexOf(".");
                SpannableString ss = new SpannableString(subText);
                if (start > 0 && end > start) {
                    StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                    ss.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) subsTopLayout.findViewById(R.id.tv_sub_title)).setText(ss);
            } else {
                subsTopLayout.setVisibility(View.GONE);
            }
        }
    }

    public void showLoading(boolean isRefresh) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        loadingView.setVisibility(isRefresh ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result refreshes the header and avatar, then is forwarded to every
        // fragment in the manager, including the play bar.
        profileHeaderView.setUserInfo();
        updateAvatar();
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getFragments().size(); i++) {
            Fragment f = fm.getFragments().get(i);
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one back stack entry the screen closes instead of popping that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A profile visit event is sent on every resume; user name and id are added only when a
        // user is present.
        EvtData eventDataDTO = new EvtData();
        eventDataDTO.setItemType("USER");
        if (UserManager.getInstance().getUser() != null) {
            eventDataDTO.setUserName(UserManager.getInstance().getUser().getUserName());
            eventDataDTO.setAfid(UserManager.getInstance().getCurrentUid());
        }
        eventDataDTO.setVisitSource("Account");
        EvlEvent event = EvlEventFactory.buildItemVisitEvent("MYPROFILE_VISIT", eventDataDTO);
        EvlTracker.getInstance().sendEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_edit:
                // Editing opens only through the login check, always with request code 0.
                UiUtils.requireLogin(MyProfileActivity.this, v -> openEditProfile(MyProfileActivity.this, 0, v));
                break;
            case R.id.tv_sub_title:
            case R.id.btn_renew:
                // The subtitle text and the renew button share one path: they open the
                // subscription scene and then log a click event.
                SubscriptionManager2.openSubscribeScene(this, 0);
                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                EvlTracker.getInstance().sendEvent(EvlEventFactory.buildClickEventWithData("RN_MYPRO_CLICK", evtData));
                break;
            case R.id.bt_share:
                // Repeated taps inside the given interval are ignored.
                if (AppUtils2.isClickTooFrequent(200)) {
                    return;
                }
                ShareCallbackManager shareCallbackManager = getShareManager();
                // The share manager may not be ready yet, because it is created with a delay; when
                // it is null the tap does nothing.
                if (shareCallbackManager == null) return;
                ShareDialogs.shareUser(this, shareCallbackManager, UserManager.getInstance().getUser(), true,  null, null);
                break;
        }
    }
}
