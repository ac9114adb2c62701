/*
 * Shows a full-screen sign-up and login sheet with Facebook (not in lite builds), Google, email
 * and phone options, and reports visit and click events tagged with a source name derived from the
 * entry type. The static show methods skip a request made within 300 ms of the previous one and
 * switch to the main thread before building the dialog. Every login option first requires the
 * agreement checkbox, whose state lives in the image view's tag, to be checked. A provider token
 * goes to the server in loginWithThirdParty, the returned auth data is saved on the io scheduler,
 * and the main-thread callback then broadcasts success, opens profile completion for new users and
 * dismisses. Email and phone login, and provider sign-in screens, report back through the host
 * activity's result listener to onProviderResult, which dismisses on RESULT_OK.
 */
package com.obrerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.privacy.PrivacyLinks;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.custom.SwipeDownLayout;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.function.MusicImageCycleView;
import com.obrerel.kit.function.OnColItemListener;
import com.obrerel.model.Col;
import com.obrerel.model.CountryInfo;
import com.obrerel.model.User;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CountryInfoDataProvider;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.InputPhoneOrEmailActivity;
import com.obrerel.ui.setting.CompleteProfileActivity;
import com.obrerel.ui.setting.TermsAndPrivacyActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.facebook.login.LoginManager;
import com.galviza.obrerel.lite.R;

import analytics.AppEventTracker;
import com.obrerel.lib.util.AppConfig;
import app.image.ImageLoader;
import io.reactivex.disposables.Disposable;
import app.login.LoginBroadcaster;
import app.rx.android.MainThreadScheduler;
import app.net.ApiClient;
import app.net.ErrorObserver;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import skin.ColorGradient;
import skin.SkinManager;
import social.FacebookLogin;
import social.GoogleLogin;
import social.LoginCallback;
import app.evl.tracking.EvlTracker;

import java.util.Arrays;

/**
 * Also acts as its own click listener for the close button and the surrounding layout views wired
 * in the constructor.
 */
public class LoginSignupDialog extends Dialog implements View.OnClickListener {

    /**
     * Held as BaseActivity because setupLoginOptions registers an activity-result listener on it.
     */
    private final BaseActivity activity;
    private final SwipeDownLayout swipeLayout;
    private final String signupSource;
    /**
     * Forwarded unchanged to LoginBroadcaster on success and to the email/phone screen; null when
     * opened through show().
     */
    private LocalLoginParams loginParams;

    /**
     * Receives every activity result through onProviderResult so it can finish the Google sign-in
     * started with request code 11112.
     */
    private GoogleLogin googleLogin;
    /**
     * Stays null in lite builds, where the Facebook button is hidden; onProviderResult checks for
     * null before using it.
     */
    private FacebookLogin facebookLogin;

    private MusicImageCycleView imageCycleView;
    /**
     * Shared by the Facebook and Google buttons, so a tap on either blocks both for 1000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Set by markFlowStarted on any handled tap and when an email, phone or provider login begins.
     */
    private boolean loginFlowStarted;

    /**
     * Static, so the 300 ms guard spans all instances; it is updated on every showWithParams call,
     * even suppressed ones, so calls at 0, 200 and 400 ms show only the first, because each later
     * call is within 300 ms of the one before it.
     */
    private static long lastShowTime;

    /**
     * Written by saveAuthInfo on the io scheduler and read by onLoginSuccess on the main thread
     * once the response arrives.
     */
    boolean isNewUser;

    public LoginSignupDialog(@NonNull Activity activity, int type, LocalLoginParams localLoginParams) {
        super(activity, R.style.Dialog_Fullscreen);
        // A non-BaseActivity throws ClassCastException here; createAndShow swallows it, so the
        // dialog simply does not appear.
        this.activity = (BaseActivity) activity;
        loginParams = localLoginParams;

        LoginDialogHelper.setupDialogWindow(this, this.activity, R.color.black);

        setContentView(R.layout.signup_login_dialog);
        // View lookups are only valid after setContentView on the line above.
        swipeLayout = (SwipeDownLayout) findViewById(R.id.rlRoot);
        swipeLayout.setSignupLogin(true);

        // Type 7 keeps the theme's default window animation; every other type uses the bottom
        // animation with no exit.
        if (getWindow() != null && type != 7) {
            getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }

        View layout = findViewById(R.id.llMain);
        RoundImageView ivBackgroundImg = findViewById(R.id.ivBackgroundImg);
        imageCycleView = findViewById(R.id.mivSlide);
        // Assigned in every switch branch and handed to setupLoginOptions.
        boolean isFlowLayout;
        ivBackgroundImg.setDefRadius(false);
        applyDialogBackground(layout, ivBackgroundImg);
        // Registering listeners makes these views clickable, so taps on them are consumed; onClick
        // acts only on ivClose and viewTop.
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.viewTop).setOnClickListener(this);
        findViewById(R.id.rlTitle).setOnClickListener(this);
        findViewById(R.id.llThirdLogin).setOnClickListener(this);
        findViewById(R.id.rlDialog).setOnClickListener(this);

        // Map the entry point to the source name reported in events
        String source;
        // Types 1 to 5 map to fixed source names with isFlowLayout false; 6 and 8 to 11 set it
        // true; any other value, such as 7, falls to the default and reports "Other".
        switch (type) {
            case 1:
                source = "Download";
                isFlowLayout = false;
                break;
            case 2:
                source = "Library";
                isFlowLayout = false;
                break;
            case 3:
                source = "Engagement";
                isFlowLayout = false;
                break;
            case 4:
                source = "UWNC";
                isFlowLayout = false;
                break;
            case 5:
                source = "Subscription";
                isFlowLayout = false;
                break;
            case 6:
                source = "Accounticon";
                isFlowLayout = true;
                break;
            case 8:
                source = "GameCenterHome";
                isFlowLayout = true;
                break;
            case 9:
                source = "GameRanking";
                isFlowLayout = true;
                break;
            case 10:
                source = "Other";
                isFlowLayout = true;
                break;
            case 11:
                source = "win_back_offer";
                isFlowLayout = true;
                break;
            default:
                source = "Other";
                isFlowLayout = true;
                break;
        }
        signupSource = source;

        ThemeStyler.setTextTint(this.activity, findViewById(R.id.tvTitle));
        ThemeStyler.setTextTint(this.activity, findViewById(R.id.tvLogwithPhone));
        ThemeStyler.setRoundedBackground(this.activity, findViewById(R.id.llLoginPhone));

        // Also registers the result listener and creates the provider helpers, which must exist
        // before any button can be tapped.
        setupLoginOptions(localLoginParams, isFlowLayout);
        swipeLayout.setSwipeExitScope(3);
        // A completed swipe-down closes the dialog through the same dismiss cleanup as the close
        // button.
        swipeLayout.setOnSildingFinishListener(this::dismiss);

        // Logged once per constructed dialog, so suppressed show calls produce no visit event.
        logViewEvent("SIGNLOGGUIDE_VISIT", signupSource);

        // The checkbox starts unchecked on every new dialog, so agreement has to be given again
        // each time.
        setupAgreeCheckBox();
        setupAgreementText();
    }

    /**
     * Proceeds only after checkAgreementAccepted; starts the input screen in mode 1 with request
     * code 101, and its RESULT_OK reaches onProviderResult, which dismisses this dialog.
     */
    private void openEmailLogin(LocalLoginParams preSetInfo, View v) {
        if (checkAgreementAccepted()) {
            markFlowStarted();
            Intent intent = new Intent(getContext(), InputPhoneOrEmailActivity.class);
            intent.putExtra("singup_login_source", signupSource);
            if (preSetInfo != null)
                intent.putExtra("LOCAL_LOGIN_PARAMS", preSetInfo);
            intent.putExtra("currentMode", 1);
            activity.startActivityForResult(intent, 101);
            logClickEvent("SIGNLOGGUIDE_BUT_Usephoneoremail_CLICK", signupSource);
        }
    }

    /**
     * Same flow as openEmailLogin except currentMode 0; both log the same click event id.
     */
    private void openPhoneLogin(LocalLoginParams preSetInfo, View v) {
        if (checkAgreementAccepted()) {
            markFlowStarted();
            Intent intent = new Intent(getContext(), InputPhoneOrEmailActivity.class);
            intent.putExtra("singup_login_source", signupSource);
            if (preSetInfo != null)
                intent.putExtra("LOCAL_LOGIN_PARAMS", preSetInfo);
            intent.putExtra("currentMode", 0);
            activity.startActivityForResult(intent, 101);
            logClickEvent("SIGNLOGGUIDE_BUT_Usephoneoremail_CLICK", signupSource);
        }
    }

    /**
     * Every result is offered to both providers; exceptions they throw are swallowed so that the
     * RESULT_OK check below still decides whether to dismiss.
     */
    private void onProviderResult(int requestCode, int resultCode, Intent data) {
        try {
            if (facebookLogin != null) {
                facebookLogin.onActivityResult(requestCode, resultCode, data);
            }
            if (googleLogin != null) {
                googleLogin.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // ignore exceptions from providers
        }
        if (resultCode == Activity.RESULT_OK) {
            dismiss();
        }
    }

    /**
     * Does nothing when the tag is not a Boolean; otherwise it restyles the checkbox with the
     * inverted state.
     */
    private void toggleAgreeCheck(ImageView rg, View v) {
        if (rg.getTag() instanceof Boolean) {
            boolean tag = (boolean) rg.getTag();
            if (activity != null) {
                ThemeStyler.setCheckboxStyle(activity, rg, !tag);
            }
        }
    }

    /**
     * Runs inside doOnNext, so an exception from saveAuthInfo travels down the Rx error path
     * instead of reaching onData.
     */
    private void handleAuthBean(String authType, TudcAuthBean authBean) throws Exception {
        saveAuthInfo(authBean, authType, null);
    }

    /**
     * Wrapper used when showWithParams is called off the main thread.
     */
    private static void showOnUiThread(Activity context, int type, LocalLoginParams localLoginParams) {
        createAndShow(context, type, localLoginParams);
    }

    /**
     * Turns the first occurrence of each hint string inside the agreement text into a tinted link;
     * for example, a hint of length 14 found at index 25 gets a span from 25 to 39, end exclusive.
     */
    private void setupAgreementText() {
        TextView agreeTv = findViewById(R.id.agreement_tv);
        if (activity != null) {
            ThemeStyler.setTextColorByTheme(activity, agreeTv);
        }

        String normalStr = activity.getString(R.string.ndpr_text);
        SpannableString spannableString = new SpannableString(normalStr);
        String privacyStr = activity.getString(R.string.login_dialog_center_hint);
        // A hint missing from the full text gets no link, and the text still shows unstyled.
        if (normalStr.indexOf(privacyStr) > -1) {
            int mStart = normalStr.indexOf(privacyStr) + privacyStr.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openPrivacyPolicy();
                }
            }, normalStr.indexOf(privacyStr), mStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00A0BF)),
                    normalStr.indexOf(privacyStr),
                    mStart,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The second hint links to openTermsOfService, using the same span arithmetic as the
        // first.
        String endStr = activity.getString(R.string.login_dialog_end_hint);
        if (normalStr.indexOf(endStr) > -1) {
            int mStart = normalStr.indexOf(endStr) + endStr.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openTermsOfService();
                }
            }, normalStr.indexOf(endStr), mStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00A0BF)),
                    normalStr.indexOf(endStr),
                    mStart,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The spanned text and link handling are applied whether or not either hint is found.
        agreeTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupAgreeCheckBox() {
        View checkLayout = findViewById(R.id.agree_check_box);
        ImageView rg = findViewById(R.id.select_photo);
        // Initialised to false so the tag holds a Boolean before any tap or agreement check reads
        // it.
        ThemeStyler.setCheckboxStyle(activity, rg, false);
        checkLayout.setOnClickListener(v -> toggleAgreeCheck(rg, v));
    }

    /**
     * Sends the provider method, the pending auth key and token from UserManager, a USER_LOGIN
     * event payload and the provider token; doOnNext sits before observeOn, so saving runs on the
     * io scheduler before onData runs on the main thread.
     */
    private void loginWithThirdParty(final String method, String token) {
        EvtData evtData = new EvtData();
        evtData.setEvtID("USER_LOGIN");
        evtData.setSignLogSource(signupSource);
        ApiClient.getMainApi().thirdPartyLogin(method,
                UserManager.getPendingAuthKey(),
                UserManager.getPendingAuthToken(),
                evtData.toJson(),
                token)
                .doOnNext(t -> this.handleAuthBean(method, t))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<TudcAuthBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    protected void onData(TudcAuthBean data) {
                        onLoginSuccess();
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        // Shows the server's error description; the dialog stays open so another
                        // option can be tried.
                        ToastUtils.postToastText(e.getDesc());
                    }
                });
    }

    /**
     * The byPhone branch adds the current country code; calls from this dialog pass only byFK or
     * byGO, so they take the else branch.
     */
    private void saveAuthInfo(TudcAuthBean authBean, String authType, String externAuth) {
        String authenticateUser = authBean != null ? getThirdPartyId(authType, authBean) : "";
        if (authType.contentEquals("byPhone")) {
            CountryInfo countryInfo = CountryInfoDataProvider.getInstance().getCurrentCountry();
            UserManager.getInstance().onLoginSuccessWithLocale(authBean,
                    authBean.getSessionID(),
                    authBean.getUser(),
                    authenticateUser,
                    authType,
                    externAuth, authBean.getPlayVideoCoin(), countryInfo.cc);
        } else {
            UserManager.getInstance().onLoginSuccess(authBean,
                    authBean.getSessionID(),
                    authBean.getUser(),
                    authenticateUser,
                    authType,
                    externAuth, authBean.getPlayVideoCoin());
        }
        String isNewUserStr = authBean.getIsNewUser();
        // Only the exact value "T" marks a new user; "F", empty or null count as a returning
        // login.
        isNewUser = !TextUtils.isEmpty(isNewUserStr) && "T".equals(isNewUserStr);
        if (isNewUser) {
            AppEventTracker.reportSignUp(authType);
        } else {
            AppEventTracker.reportLogin();
        }

        LoginDialogHelper.refreshStyles();
    }

    /**
     * The broadcast goes out before the destroyed-activity check, so listeners learn of the login
     * even when no UI can be shown.
     */
    private void onLoginSuccess() {
        LoginBroadcaster.postLoginSuccess(loginParams);
        if (ImageLoader.isContextDestroyed(activity)) return;
        if (isNewUser) {
            // openCompleteProfile also dismisses; the final dismiss covers returning users.
            openCompleteProfile();
            PreferenceUtils.putBoolean("private_policy_and_eula", true);
        }
        dismiss();
    }

    /**
     * Convenience entry with no preset login parameters.
     */
    public static void show(Activity context, int type) {
        showWithParams(context, type, null);
    }

    /**
     * A destroyed activity returns before the timestamp update, so it does not extend the 300 ms
     * window.
     */
    public static void showWithParams(Activity context, int type, final LocalLoginParams localLoginParams) {
        if (ImageLoader.isContextDestroyed(context)) return;
        if (System.currentTimeMillis() - lastShowTime > 300) {
            // Constructs on the main thread directly; otherwise posts to the activity's UI thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                createAndShow(context, type, localLoginParams);
            } else {
                context.runOnUiThread(() -> showOnUiThread(context, type, localLoginParams));
            }
        }
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * Builds the same payload as logViewEvent but sends it as a click event; the parameter shadows
     * the field of the same name.
     */
    private void logClickEvent(String clickEventId, String signupSource) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setEvtID(clickEventId);
        data.setSignLogSource(signupSource);
        EvlTracker.getInstance().sendEvent(EvlEventFactory.buildClickEventWithData(clickEventId, data));
    }

    /**
     * Visit-event counterpart of logClickEvent.
     */
    private void logViewEvent(String viewEventId, String signupSource) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setEvtID(viewEventId);
        data.setSignLogSource(signupSource);
        EvlTracker.getInstance().sendEvent(EvlEventFactory.buildVisitEventWithData(viewEventId, data));
    }

    private void markFlowStarted() {
        this.loginFlowStarted = true;
    }

    /**
     * Clearing any running animation first makes repeated failed taps restart the shake from the
     * beginning.
     */
    private void shakeView(View view) {
        if (view == null) return;
        view.clearAnimation();
        //Set the vibration duration to 500ms
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.verification_code_shake);
        view.startAnimation(animation);
    }

    /**
     * Any exception during construction or show is dropped; the destroyed check repeats because
     * construction may outlast the activity.
     */
    private static void createAndShow(Activity context, int type, LocalLoginParams localLoginParams) {
        try {
            Dialog loginSignupDialog = new LoginSignupDialog(context, type, localLoginParams);
            if (!ImageLoader.isContextDestroyed(context)) {
                loginSignupDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the user id field matching the provider: for example, byGO yields the Google id, while
     * byPhone or an unknown type yields an empty string.
     */
    private String getThirdPartyId(String type, TudcAuthBean authBean) {
        if (authBean == null || authBean.getUser() == null) {
            return "";
        }
        User user = authBean.getUser();
        switch (type) {
            case "byGO":
                return user.getGoid();
            case "byFK":
                return user.getFbid();
            case "TWITTER":
                return user.getTwid();
        }
        return "";
    }

    /**
     * Registration type 3 and the source are passed as extras; the dialog closes once the profile
     * screen starts.
     */
    private void openCompleteProfile() {
        Intent intent = new Intent();
        intent.setClass(activity, CompleteProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reg_type", 3);
        bundle.putString("signLogSource", signupSource);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * Both a sign-in intent and a successful Play Services check are required; the result returns
     * with request code 11112 through onProviderResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = googleLogin.getSignInIntent();
        boolean isOK = googleLogin.checkPlayServices(activity, true);
        if (signInIntent != null && isOK) {
            activity.startActivityForResult(signInIntent, 11112);
        }
    }

    /**
     * Uses the same string resource for the title that setupAgreementText searches for in the
     * agreement text.
     */
    private void openPrivacyPolicy() {
        Intent privacyIntent = new Intent(getContext(), TermsAndPrivacyActivity.class);
        privacyIntent.putExtra("privacy_title", getContext().getString(R.string.login_dialog_center_hint));
        privacyIntent.putExtra("ndpr_url_key", PrivacyLinks.EULA_URL);
        getContext().startActivity(privacyIntent);
    }

    /**
     * Title comes from the end hint string used for the second link.
     */
    private void openTermsOfService() {
        Intent termsIntent = new Intent(getContext(), TermsAndPrivacyActivity.class);
        termsIntent.putExtra("privacy_title", getContext().getString(R.string.login_dialog_end_hint));
        termsIntent.putExtra("ndpr_url_key", PrivacyLinks.PRIVACY_URL);
        getContext().startActivity(termsIntent);
    }

    /**
     * Every outcome logs the same click event; only success goes on to the server login as byFK,
     * and cancel also shows a toast.
     */
    private void startFacebookLogin(Activity activity, View v) {
        facebookLogin.login(activity, v, new LoginCallback() {
            @Override
            public void onError(String error, Exception e) {
                if (e != null) {
                    ToastUtils.postToastText(e.getMessage());
                }
                logClickEvent("SIGNLOGGUIDE_BUT_Facebook_CLICK", signupSource);
            }

            @Override
            public void onSuccess(String method, String token) {
                loginWithThirdParty("byFK", token);
                logClickEvent("SIGNLOGGUIDE_BUT_Facebook_CLICK", signupSource);
            }

            @Override
            public void onCancel(String method) {
                ToastUtils.showToastResId(R.string.toast_login_via_facebook_cancel);
                logClickEvent("SIGNLOGGUIDE_BUT_Facebook_CLICK", signupSource);
            }
        }, "Android_facebook");
    }

    /**
     * Mirrors startFacebookLogin with byGO; cancel logs without a toast, and the sign-in screen
     * itself is started separately by startGoogleSignIn.
     */
    private void startGoogleLogin(Activity activity, View v) {
        googleLogin.signIn(activity, v, new LoginCallback() {
            @Override
            public void onError(String error, Exception e) {
                if (e != null) {
                    ToastUtils.postToastText(e.getMessage());
                }
                logClickEvent("SIGNLOGGUIDE_BUT_LoginwithGoogle_CLICK", signupSource);
            }

            @Override
            public void onSuccess(String method, String token) {
                loginWithThirdParty("byGO", token);
                logClickEvent("SIGNLOGGUIDE_BUT_LoginwithGoogle_CLICK", signupSource);
            }

            @Override
            public void onCancel(String method) {
                logClickEvent("SIGNLOGGUIDE_BUT_LoginwithGoogle_CLICK", signupSource);
            }
        }, "Android_google");
    }

    /**
     * In lite builds the Facebook button is GONE and facebookLogin stays null; the Google, email
     * and phone handlers are always wired.
     */
    private void setupLoginOptions(LocalLoginParams localLoginParams, boolean isFlowLayout) {
        View fb = findViewById(R.id.ivFacebook);
        if (AppConfig.isLite) {
            fb.setVisibility(View.GONE);
        } else {
            facebookLogin = new FacebookLogin();
            fb.setVisibility(View.VISIBLE);
            fb.setOnClickListener(this::onFacebookClick);
        }
        googleLogin = new GoogleLogin();
        findViewById(R.id.ivGoogle).setOnClickListener(this::onGoogleClick);
        findViewById(R.id.llLoginEmail).setOnClickListener(v -> openEmailLogin(localLoginParams, v));
        findViewById(R.id.llLoginPhone).setOnClickListener(v -> openPhoneLogin(localLoginParams, v));
        // Routes host activity results into onProviderResult, which handles both provider results
        // and the email/phone screen's result 101.
        activity.addActivityResultListener(Activity.RESULT_OK, this::onProviderResult);
    }

    /**
     * Check whether the user agrees to the agreement
     *
     * @return boolean
     */
    private boolean checkAgreementAccepted() {
        // A missing or non-Boolean tag counts as not accepted; a refusal shakes the bottom area,
        // vibrates and shows a hint toast.
        final ImageView rg = findViewById(R.id.select_photo);
        if (!(rg.getTag() instanceof Boolean) || !(boolean) rg.getTag()) {
            shakeView(findViewById(R.id.bottom_ll));
            if (activity != null) {
                ToastUtils.showBottomToast(R.string.login_dialog_privacy_common_hint);
            }
            return false;
        }
        return true;
    }

    private void onFacebookClick(View v) {
        // Debounce: a tap at 5000 ms sets lastClickTime; a tap at 5600 returns early, one at 6100
        // passes. The timestamp is updated even when the agreement check then fails.
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        if (checkAgreementAccepted()) {
            // The callback is registered before LoginManager starts, so the provider result has
            // somewhere to go.
            startFacebookLogin(activity, findViewById(R.id.ivFacebook));
            markFlowStarted();
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Same debounce and order as onFacebookClick: the callback is registered first, then the
     * sign-in intent is launched.
     */
    private void onGoogleClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        if (checkAgreementAccepted()) {
            startGoogleLogin(activity, findViewById(R.id.ivGoogle));
            markFlowStarted();
            startGoogleSignIn();
        }
    }

    /**
     * Hides the image, then uses a fixed drawable for the Dark theme; otherwise layer 0 gets the
     * skin color and layer 1 a white gradient at full, 0.84 and 0.78 scaled alpha. The casts
     * assume both layers are GradientDrawables.
     */
    public void applyDialogBackground(View mDialog, RoundImageView roundImageView) {
        roundImageView.setVisibility(View.GONE);

        if ("Dark".equals(SkinManager.getInstance().getThemeName())) {
            mDialog.setBackgroundResource(R.drawable.register_login_dialog_default);
        } else {
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.
                    getDrawable(mDialog.getContext(), R.drawable.register_login_dialog);
            if (layerDrawable != null) {
                GradientDrawable drawable1 = (GradientDrawable) layerDrawable.getDrawable(0);
                GradientDrawable drawable2 = (GradientDrawable) layerDrawable.getDrawable(1);
                drawable1.setColor(SkinAttribute.imgColor2);
                drawable1.setColor(SkinAttribute.imgColor2);
                int[] mGradientColors = new int[]{
                        Color.WHITE,
                        ColorGradient.withScaledAlpha(0.84f, Color.WHITE),
                        ColorGradient.withScaledAlpha(0.78f, Color.WHITE)
                };
                drawable2.setColors(mGradientColors);
                mDialog.setBackground(layerDrawable);
            }
        }
    }

    /**
     * Stops the slideshow's auto play and clears any pending dismissRunnable; the handler is null
     * once the layout is detached, hence the check.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        MusicImageCycleView mMivSlide = findViewById(R.id.mivSlide);
        if (mMivSlide != null) mMivSlide.stopAutoPlay();
        if (swipeLayout != null && swipeLayout.getHandler() != null) {
            swipeLayout.getHandler().removeCallbacks(dismissRunnable);
        }
    }

    /**
     * Cleared from the swipe layout's handler in dismiss.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Follows the default back handling with this class's dismiss cleanup.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any tap on a registered view counts as a started flow, even one that closes nothing.
        markFlowStarted();
        int id = v.getId();
        if (id == R.id.viewTop) {
            // When the swipe layout reports a triggered slide, the tap only resets that flag
            // instead of dismissing.
            if (!swipeLayout.isTriggerSlide()) {
                dismiss();
            } else {
                swipeLayout.setTriggerSlide(false);
            }
        } else if (id == R.id.ivClose) {
            dismiss();
        }
    }

    /**
     * Treats each slide item as an integer: "12" is passed as 12 and the switch view is hidden,
     * while a non-numeric item throws, the exception is dropped and the switch view keeps its
     * visibility.
     */
    OnColItemListener slideListener = new OnColItemListener() {
        @Override
        public void onItemBind(Object imagePath, Col col, ImageView imageView, ImageView bkSwitchView) {
            try {
                ImageLoader.loadImageWithColor(imageView, Integer.parseInt(imagePath.toString()), 0);
                bkSwitchView.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        // Slide taps are ignored.
        @Override
        public void onItemClick(Object item, int position, View view) {
        }
    };
}
