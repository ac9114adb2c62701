/*
 * Header of the account screen that shows one of three states (logged in, semi-logged-in with a
 * saved user, or logged out) by inflating three ViewStubs and toggling their visibility. It shares
 * the activity-scoped AccountViewModel and EvtDataObserver with the host activity. It registers as
 * a lifecycle observer of BPAccountActivity, so each onResume re-reads the user type from
 * UserManager and redraws the layout, avatar, name and VIP badges. Clicks open the subscribe
 * scene, the login dialogs or the profile screen, and most of them also signal the data source.
 * The constructor's context is cast straight to BaseActivity.
 */
package com.obrerel.ui.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import account.ui.AccountViewModel;

import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VipUserHeaderView;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.UserHonourView;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.profile.activity.MyProfileActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.LoginSignupDialog;
import com.obrerel.util.UiUtils;
import com.galviza.obrerel.lite.R;

import event.EvtDataObserver;

import promo.config.VipIconUtils;

import dialog.DialogHelper;

public class AccountLoginView extends FrameLayout implements View.OnClickListener, DefaultLifecycleObserver {

    /**
     * The context cast to BaseActivity; it scopes the view model and is used for resources,
     * dialogs and starting activities.
     */
    private BaseActivity activity;

    private VipUserHeaderView vipHeaderView;

    private ConstraintLayout noLoginView;
    /**
     * Each stub field pairs with the view field above it; bindViews inflates a stub only while
     * that view is still null, so no stub is inflated twice.
     */
    private ViewStub noLoginStub;
    private View alreadyLoginView;
    private ViewStub alreadyLoginStub;
    private RelativeLayout semiLoginView;
    private ViewStub semiLoginStub;

    private ImageView vipLabel;
    private ImageView vipSemiLoginLabel;
    private TextView alreadyLoginUserName;
    private TextView semiLoginUserName;
    private UserHonourView honourView;

    private TextView autoLoginText;
    private RelativeLayout autoLoginLayout;
    private TextView switchAccountText;

    private TextView unloginDescText;

    private View topLayout;

    private AccountViewModel viewModel;

    /**
     * The same EvtDataObserver the host activity holds, since both come from the activity-scoped
     * view model.
     */
    private EvtDataObserver accountPresenter;

    public AccountLoginView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public AccountLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public AccountLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {

        // Inflating this view with a context that is not a BaseActivity throws ClassCastException
        // here.
        this.activity = (BaseActivity) context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The two-argument inflate attaches the header layout directly as a child of this
        // FrameLayout.
        layoutInflater.inflate(R.layout.account_top_header_layout, this);
        // bindViews repeats these lookups after the stubs are inflated, so any view that lives
        // inside a stub is found then.
        this.findHeaderViews();
        this.initViewModel();
    }

    private void setUnloginDesc() {
        String content = this.activity.getResources().getString(R.string.account_login_desc);
        this.unloginDescText.setText(content);
    }

    /**
     * Runs on every bindViews, that is on every redraw; adding the same observer again to a
     * lifecycle has no effect, so onResume is not registered twice.
     */
    private void bindClickListeners() {
        this.vipLabel.setOnClickListener(this);
        this.vipSemiLoginLabel.setOnClickListener(this);
        this.alreadyLoginView.setOnClickListener(this);
        this.autoLoginText.setOnClickListener(this);
        this.switchAccountText.setOnClickListener(this);
        this.noLoginView.setOnClickListener(this);
        this.topLayout.setOnClickListener(this);

        BaseActivity activity = this.activity;
        // Only a BPAccountActivity host drives refreshes through onResume; in any other host the
        // public refresh methods must be called directly.
        if (activity instanceof BPAccountActivity) {
            ((BPAccountActivity) activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * All three stubs are inflated whatever the state, so later code chooses the shown state
     * purely through visibility.
     */
    private void bindViews() {
        //bind views
        if (null == this.alreadyLoginView) {
            this.alreadyLoginView = this.alreadyLoginStub.inflate();
        }

        if (null == this.semiLoginView) {
            this.semiLoginView = (RelativeLayout) this.semiLoginStub.inflate();
        }

        if (null == this.noLoginView) {
            this.noLoginView = (ConstraintLayout) this.noLoginStub.inflate();
        }

        this.vipLabel = this.findViewById(R.id.iv_vip_label);

        this.vipSemiLoginLabel = this.findViewById(R.id.iv_vip_semi_login);

        this.alreadyLoginUserName = this.findViewById(R.id.already_login_user_name);

        this.semiLoginUserName = this.findViewById(R.id.semi_login_user_name);

        this.honourView = this.findViewById(R.id.layoutGrade);

        this.autoLoginText = this.findViewById(R.id.auto_login_tv);

        this.autoLoginLayout = this.findViewById(R.id.auto_login_layout);

        this.switchAccountText = this.findViewById(R.id.switch_account_tv);

        this.unloginDescText = this.findViewById(R.id.tv_unlogin_desc);

        //bind desc
        this.setUnloginDesc();

        //bind click listeners
        this.bindClickListeners();
    }

    /**
     * semiLogin true shows only the semi layout; otherwise a logged-in user sees the already-login
     * layout and everyone else the no-login layout, with the semi layout hidden in both cases.
     */
    private void updateLoginLayout(boolean semiLogin) {

        boolean isLoggedIn = UserManager.getInstance().isLoggedIn();

        bindViews();

        if (semiLogin) {
            this.alreadyLoginView.setVisibility(View.GONE);
            this.noLoginView.setVisibility(View.GONE);
            this.semiLoginView.setVisibility(View.VISIBLE);
            this.semiLoginView.setOnClickListener(this);
        } else {
            if (isLoggedIn) {
                this.alreadyLoginView.setVisibility(View.VISIBLE);
                this.noLoginView.setVisibility(View.GONE);
                this.alreadyLoginView.setOnClickListener(this);
            } else {
                this.alreadyLoginView.setVisibility(View.GONE);
                this.noLoginView.setVisibility(View.VISIBLE);
                this.noLoginView.setOnClickListener(this);
            }

            this.semiLoginView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the avatar URL from the user's avatar with the "_120_120." argument passed through
     * ItemCache.buildImageUrl, taken from the current user when logged in and from the saved user
     * when semi-logged-in. Otherwise a null URL leaves the default icon. The VIP views are set in
     * every case.
     */
    private void updateAvatarAndVip(boolean semiLogin) {

        String headerUrl = "";
        boolean isLoggedIn = UserManager.getInstance().isLoggedIn();

        if (isLoggedIn || semiLogin) {
            if (isLoggedIn) {
                headerUrl = ItemCache.getInstance().buildImageUrl(UserManager.getInstance().getUserCopy().getAvatar("_120_120."));
            } else {
                headerUrl = ItemCache.getInstance().buildImageUrl(UserManager.getInstance().getSavedUser().getAvatar("_120_120."));
            }
            this.vipHeaderView.loadHeaderImageSized(headerUrl, R.drawable.icon_user_default, 0);
        } else {
            this.vipHeaderView.loadHeaderImageSized(null, R.drawable.icon_user_default, 0);
        }
        this.vipHeaderView.setVipViews(UserManager.getInstance().getUserTypeTag(), UserManager.getInstance().getSubscriptionCount(), UserManager.getInstance().getUser().getVipType());
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateUserInfo(boolean semiLogin, int loginType) {
        //avatar
        this.updateAvatarAndVip(semiLogin);
        //loginName
        User user;
        String loginName = "";
        boolean isLoggedIn = UserManager.getInstance().isLoggedIn();
        // Semi-login reads the saved user; every other case reads a copy of the current user.
        if (semiLogin) {
            user = UserManager.getInstance().getSavedUser();
        } else {
            user = UserManager.getInstance().getUserCopy();
        }

        // A null user leaves the name empty.
        if (null != user) {
            loginName = user.getUserName();
        }

        // When neither semi-logged-in nor logged in, the name, badge and honour views are left as
        // they were.
        if (semiLogin) {
            this.semiLoginUserName.setText(loginName);
            this.loadVipAvatar();
            VipIconUtils.applyVipBadge(this.vipSemiLoginLabel, UserManager.getInstance().getUserTypeTag(), UserManager.getInstance().getSubscriptionCount());
            //auto login text color
            this.autoLoginText.setTextColor(SkinAttribute.bgColor5);
            // Tints the layout's background with SRC_ATOP; a layout without a background is
            // skipped.
            Drawable background = this.autoLoginLayout.getBackground();
            if (null != background) {
                background.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            }
        } else if (isLoggedIn) {
            this.alreadyLoginUserName.setText(loginName);
            this.loadVipAvatar();

            UserHonour honour = UserManager.getInstance().getUser().userHonour;
            // The honour view shows only when at least one counter is positive, e.g. stars 0 and
            // moons 2 shows it. INVISIBLE keeps its space, so the header does not shift when it
            // hides.
            if (null != honour && (honour.stars > 0 || honour.moons > 0 || honour.suns > 0 || honour.crowns > 0)) {
                this.honourView.setVisibility(View.VISIBLE);
                this.honourView.setData(honour);
            } else {
                this.honourView.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void loadVipAvatar() {
        String userTypeTag = UserManager.getInstance().getUserTypeTag();
        int vipType = UserManager.getInstance().getSubscriptionCount();
        VipIconUtils.applyVipBadge(this.vipLabel, userTypeTag, vipType);
        // Each call also asks the view model to fetchFlag, so every logged-in or semi-login redraw
        // triggers that fetch.
        this.refreshViewModel();
    }

    private void findHeaderViews() {
        this.vipHeaderView = this.findViewById(R.id.vip_header_view);
        this.alreadyLoginStub = this.findViewById(R.id.already_login_layout);
        this.noLoginStub = this.findViewById(R.id.no_login_layout);
        this.semiLoginStub = this.findViewById(R.id.semi_login_layout);
        this.alreadyLoginUserName = this.findViewById(R.id.already_login_user_name);
        this.semiLoginUserName = this.findViewById(R.id.semi_login_user_name);
        this.honourView = this.findViewById(R.id.layoutGrade);
        this.autoLoginText = this.findViewById(R.id.auto_login_tv);
        this.autoLoginLayout = this.findViewById(R.id.auto_login_layout);
        this.switchAccountText = this.findViewById(R.id.switch_account_tv);
        this.unloginDescText = this.findViewById(R.id.tv_unlogin_desc);
        this.topLayout = this.findViewById(R.id.account_top_layout);
    }

    private void initViewModel() {
        // The same activity owner as BPAccountActivity, so this returns the view model instance
        // the activity already created.
        this.viewModel = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()))
                .get(AccountViewModel.class);

        this.accountPresenter = viewModel.getDataSource();
    }

    private void openUserProfile(View v) {
        // Starts MyProfileActivity with ACCOUNTFUNCTION_KEY set to "UserProfile".
        Intent profileIntent = new Intent(activity, MyProfileActivity.class);
        profileIntent.putExtra("ACCOUNTFUNCTION_KEY", "UserProfile");
        activity.startActivity(profileIntent);
    }

    private void requireLoginThenProfile() {
        UiUtils.runIfLoggedIn(activity, this::openUserProfile, 6);
    }

    /**
     * Changes the passed EvtData in place and returns it, so as a post-transform it tags data with
     * the "UserProfile" account function.
     */
    private static EvtData withUserProfileFunction(EvtData data) {
        data.setAccountFunction("UserProfile");
        return data;
    }

    private void openAccountByType() {
        // Type 1 goes to the profile behind a login check and type 3 opens the login dialog; any
        // other type makes a tap on the top layout do nothing.
        int loginType = UserManager.getInstance().getUserType();
        if (1 == loginType) {
            requireLoginThenProfile();
        } else if (3 == loginType) {
            LoginDialogHelper.showLoginDialog(activity);
        }
    }

    private void refreshViewModel() {
        this.viewModel.fetchFlag();
    }

    /**
     * Redraws without semi-login, so the shown layout depends only on UserManager.isLoggedIn.
     */
    public void refreshDefaultState() {
        this.updateLoginLayout(false);
        this.updateUserInfo(false, 2);
    }

    public void refreshDefaultStateAlt() {
        this.updateLoginLayout(false);
        this.updateUserInfo(false, 3);
    }

    public void refreshByLoginType(int loginTypeForLogEvent) {
        // Types 1 and 3 both end in the same non-semi redraw (refreshNoLoginState does exactly
        // that). Type 2 shows a dialog and then the semi-login state, and any other value leaves
        // the header unchanged.
        int loginType = UserManager.getInstance().getUserType();
        if (1 == loginType) {
            this.refreshNoLoginState(loginTypeForLogEvent);
        } else if (3 == loginType) {
            this.updateLoginLayout(false);
            this.updateUserInfo(false, loginTypeForLogEvent);
        } else if (2 == loginType) {
            // The dialog appears on every pass through this branch, including each onResume while
            // the user type stays 2.
            if (getContext() instanceof Activity) {
                DialogHelper.showDialog((Activity) getContext());
            }
            this.updateLoginLayout(true);
            this.updateUserInfo(true, loginTypeForLogEvent);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Ids with no case, such as the semi-login layout that updateLoginLayout also listens to,
        // fall through with no action.
        switch (v.getId()) {
            case R.id.iv_vip_label:
            case R.id.iv_vip_semi_login:
                SubscriptionManager2.openSubscribeScene(activity, 0);
                break;
            case R.id.no_login_layout:
                LoginSignupDialog.show(activity, 6);
                // Each case below also signals the data source differently: stop for the no-login
                // tap, a post-transform for the profile tap, release for auto-login and start for
                // switching account.
                if (accountPresenter != null) {
                    accountPresenter.stop();
                }
                break;
            case R.id.already_login_layout:
                this.requireLoginThenProfile();
                if (accountPresenter != null) {
                    accountPresenter.addPostTransform(AccountLoginView::withUserProfileFunction);
                }
                break;
            case R.id.auto_login_tv:
                LoginDialogHelper.showLoginDialog(activity);
                if (accountPresenter != null) {
                    accountPresenter.release();
                }
                break;
            case R.id.switch_account_tv:
                LoginSignupDialog.show(activity, 6);
                if (accountPresenter != null) {
                    accountPresenter.start();
                }
                break;
            case R.id.account_top_layout:
                this.openAccountByType();
                break;

        }
    }

    public void refreshNoLoginState(int loginTypeForLogEvent) {
        this.updateLoginLayout(false);
        this.updateUserInfo(false, loginTypeForLogEvent);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Redraws on every resume of the host, passing 0 as the login type.
        this.refreshByLoginType(0);
    }
}
