/*
 * Loading starts at requestRewardedAd, which checks the network and the daily limit first.
 * loadRewardedAd then either rebinds to a loader already in flight, or shows a loading dialog and
 * asks AdDisplayHelper to show the space; onRequestStarted, onAdLoadFailed and onAdShow then
 * update the loader reference and the dialog. prepareRewardedAd stores a pending tracking event
 * under a random id and either sends a logged-out user through two login guide dialogs or calls
 * the reward subscription API, whose reply consumes that event and shows the follow-up dialog.
 * placementCode is shared state: the last load sets it, and later dialogs read it to pick the
 * follow-up code and to decide whether to post the download event. The daily limit lives in
 * preferences as a per-user flag plus one shared timestamp.
 */
package app.ads;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.manager.ActivityStack;
import app.net.ApiClient;
import app.net.ErrorObserver;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.urlconfig.UrlConfigHelper;
import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.sub.DeviceSub;
import com.obrerel.biz.sub.RewardAdSubOpenResult;
import com.obrerel.biz.sub.RewardAdSubResult;
import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.biz.sub.VIPGuideDialogFragment;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.net.BaseResponse;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;
import promo.config.RewardAdConfigManager;
import ui.ad.AdLoadingDialog;

import java.util.HashMap;
import java.util.UUID;

/**
 * Singleton that runs the rewarded-ad flow: loading the ad, showing it, asking the server for the
 * reward subscription, and the guide dialogs around it. It receives load results as the
 * AdDisplayHelper listener.
 */
public class RewardAdManager2 implements AdDisplayHelper.AdShowListener {

    /**
     * Login guide shown to a logged-out user; closing it leads on to secondGuideDialog.
     */
    private VIPGuideDialogFragment firstGuideDialog;
    /**
     * Follow-up login guide, shown only from the first guide's close action.
     */
    private VIPGuideDialogFragment secondGuideDialog;
    /**
     * Loading dialog shown while an uncached ad loads; its skip action tears the whole flow down
     * through releaseRewardedAd.
     */
    private AdLoadingDialog loadTimer;
    /**
     * Loader of the request in flight. onRequestStarted sets it, and failure, show and resetState
     * clear it. While it is set, a new load rebinds to it instead of starting over.
     */
    private AdLoader2 rewardCallback;
    /**
     * Tracking events kept from prepareRewardedAd until the subscription reply, keyed by the
     * random id carried in LocalLoginParams.uniqueId; the map is created lazily.
     */
    private HashMap<String, EvlEvent> pendingEvents;
    /**
     * Placement of the latest loadRewardedAd call; the dialogs and setBaseActivityFlag read it
     * later, so a newer load changes how they behave.
     */
    private int placementCode;

    /**
     * Any earlier first guide is dismissed before a new one is built, so only one is referenced at
     * a time; exceptions, such as from a null top activity, are swallowed and no dialog appears.
     */
    private void showSubToLogDialog(LocalLoginParams loginParams) {
        try {
            if (null != firstGuideDialog) {
                firstGuideDialog.dismiss();
                firstGuideDialog = null;
            }

            Activity activity = ActivityStack.getInstance().getTopActivity();
            firstGuideDialog =
                    VIPGuideDialogFragment.newInstance(5)
                            .setTitle(
                                    activity
                                            .getResources()
                                            .getString(R.string.popup_subtolog))
                            .setMainButton(

                                    activity
                                            .getResources()
                                            .getString(R.string.logguidecta),
                                    new VIPGuideDialogFragment.ActionListener() {
                                        @Override
                                        public void onSelected(VIPGuideDialogFragment dialog) {
                                            EvlTracker.getInstance().reportImpress("POPUPSUB_LGW_CLICK", false);
                                            openLoginPage(activity, loginParams);
                                        }
                                    }).setCloseListener(new VIPGuideDialogFragment.ActionListener() {
                                @Override
                                public void onSelected(VIPGuideDialogFragment dialog) {
                                    showLoginGuideAgain(loginParams);
                                }
                            });
            // Shown on the activity captured above, the same one later used to open the login
            // dialog.
            firstGuideDialog.showFromActivity(activity);
            EvlTracker.getInstance().reportImpress("POPUPSUB_LG_IMPRESS", false);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the first guide reference without dismissing it, then shows the second guide with the
     * same parameters.
     */
    private void showLoginGuideAgain(LocalLoginParams loginParams) {
        firstGuideDialog = null;
        showSubToLogsDialog(loginParams);
    }

    /**
     * Only placements 16 and 17 post the download event through BaseActivity. True is sent when a
     * follow-up dialog is closed and false when the flow is released; any other code does nothing.
     */
    private void setBaseActivityFlag(boolean flag) {
        if (placementCode == 16
                || placementCode == 17) {
            BaseActivity.postVipDownloadEvent(flag);
        }
    }

    /**
     * Both guide buttons route here, passing the reward parameters on to the login dialog.
     */
    private void openLoginPage(Activity activity, LocalLoginParams loginParams) {
        LoginDialogHelper.showFirstLoginDialog(activity, 0, loginParams);
    }

    /**
     * Same pattern as the first guide but with no close listener, so closing it ends the login
     * path; an earlier instance is dismissed first and exceptions are swallowed.
     */
    private void showSubToLogsDialog(LocalLoginParams loginParams) {
        try {
            if (null != secondGuideDialog) {
                secondGuideDialog.dismiss();
                secondGuideDialog = null;
            }

            Activity activity = ActivityStack.getInstance().getTopActivity();
            secondGuideDialog =
                    VIPGuideDialogFragment.newInstance(6)
                            .setTitle(
                                    activity
                                            .getResources()
                                            .getString(R.string.popup_subtologs))
                            .setMainButton(

                                    activity
                                            .getResources()
                                            .getString(R.string.logguidecta),
                                    new VIPGuideDialogFragment.ActionListener() {
                                        @Override
                                        public void onSelected(VIPGuideDialogFragment dialog) {
                                            EvlTracker.getInstance().reportImpress("POPUPSUB_LSW_CLICK", false);
                                            openLoginPage(activity, loginParams);
                                        }
                                    });
            secondGuideDialog.showFromActivity(activity);
            EvlTracker.getInstance().reportImpress("POPUPSUB_LS_IMPRESS", false);
        } catch (Exception e) {
        }
    }

    /**
     * Returns without showing when the activity is destroyed, is not a FragmentActivity, or
     * already holds a fragment tagged sub_30_ok; the tag check keeps repeated replies from
     * stacking this dialog.
     */
    private void showRewardedSubDialog(Activity activity, String spaceName, String userGroupId) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }

        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fragmentManager =
                ((FragmentActivity) activity).getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag("sub_30_ok") != null) {
            return;
        }

        // Read once when the dialog is built. It picks the second button's label, and its negation
        // is the purchase flag passed to openSubscribeDialog.
        boolean hasSub = UserManager.getInstance().isSubscriptionAvailable();

        VIPGuideDialogFragment dialog =
                VIPGuideDialogFragment.newInstance(7)
                        .setPrimaryTitle(
                                activity
                                        .getResources()
                                        .getString(R.string.popup_suba))
                        .setMainButton(
                                activity
                                        .getResources()
                                        .getString(R.string.popupsub_wv_1),
                                new VIPGuideDialogFragment.ActionListener() {
                                    @Override
                                    public void onSelected(VIPGuideDialogFragment dialog) {
                                        EvlTracker.getInstance().reportClick("POPUPSUB_SDW_CLICK", false);
                                        // A null or empty space name falls back to the fixed guide
                                        // space.
                                        String name = TextUtils.isEmpty(spaceName) ? "lite-scene-guide-rewarded" : spaceName;
                                        // Keeps 16 or 17 and otherwise uses 18; for example
                                        // placementCode 5 becomes 18, while 17 stays 17.
                                        int code = placementCode != 16
                                                && placementCode != 17 ? 18 : placementCode;
                                        requestRewardedAd(activity, name, userGroupId, code);
                                    }
                                })
                        .setSecondButton(
                                activity
                                        .getResources()
                                        .getString(hasSub ? R.string.popupsub_rcta : R.string.popupsub_pcta),
                                3,
                                new VIPGuideDialogFragment.ActionListener() {
                                    @Override
                                    public void onSelected(VIPGuideDialogFragment dialog) {
                                        openSubscribeDialog(activity, !hasSub, placementCode);
                                        EvlTracker.getInstance().reportClick(hasSub ?
                                                "POPUPSUB_SDR_CLICK" : "POPUPSUB_SDP_CLICK");
                                    }
                                }
                        )
                        .setCloseListener(new VIPGuideDialogFragment.ActionListener() {
                            @Override
                            public void onSelected(VIPGuideDialogFragment dialog) {
                                setBaseActivityFlag(true);
                            }
                        });

        // The tag given here is the one the duplicate check above looks for.
        dialog.showInActivity(activity, "sub_30_ok");

        EvlTracker.getInstance().reportImpress("POPUPSUB_SD_IMPRESS", false);
    }

    /**
     * If the top activity exists but is already destroyed, this waits 1500 ms and reads the top
     * activity again before showing; otherwise it shows at once with the current top activity.
     */
    private void showRewardedSubDialogDelayed(String spaceName, String userGroupId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        if (null != activity && ImageLoader.isContextDestroyed(activity)) {
            MusicApplication.getMainHandler()
                    .postDelayed(
                            () -> {
                                Activity currentActivity =
                                        ActivityStack.getInstance().getTopActivity();
                                showRewardedSubDialog(currentActivity, spaceName, userGroupId);
                            },
                            1500);
        } else {
            showRewardedSubDialog(activity, spaceName, userGroupId);
        }
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static final class SingletonHolder {
        private static final RewardAdManager2 INSTANCE = new RewardAdManager2();
    }

    public static RewardAdManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Serves as the loading dialog's skip action. It unbinds this manager from the loader before
     * resetState drops it, then posts false for placements 16 and 17.
     */
    private void releaseRewardedAd() {
        if (rewardCallback != null) {
            rewardCallback.bindListener(null);
        }
        resetState();
        setBaseActivityFlag(false);
    }

    /**
     * The flag is stored per user id, while the timestamp key is shared by all users. Clearing the
     * flag also removes the timestamp, which makes isRewardLimitReached return false for every
     * user until a new limit is saved.
     */
    private void saveRewardLimit(boolean limit) {
        PreferenceUtils.putBoolean(
                "rewarded_sub_to_limit_" + UserManager.getInstance().getCurrentUid(), limit);
        if (limit) {
            PreferenceUtils.putLong("rewarded_sub_to_limit_time", System.currentTimeMillis());
        } else {
            PreferenceUtils.remove("rewarded_sub_to_limit_time");
        }
    }

    /**
     * Opens the in-app web page whose address comes from the URL config, passed under the
     * uwnc_web_key_url extra.
     */
    public void openUwncPage(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(
                "uwnc_web_key_url", UrlConfigHelper.getAdRewardSubIntroUrl());
        ActivityLauncher.startActivity(context,
                UWNCWebActivity.class,
                bundle);
    }

    /**
     * Runs the request on the io scheduler and ignores failures. Only a reply containing
     * subDetailInfo updates the subscription, which is saved for the current user id.
     */
    public void fetchSubDetail() {
        ApiClient.getMainApi()
                .getSubDetailInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new ErrorObserver<JsonObject>() {
                            @Override
                            protected void onFailure(ResultException e) {
                            }

                            @Override
                            protected void onData(JsonObject jsonObject) {
                                if (null == jsonObject) {
                                    return;
                                }
                                if (jsonObject.has("subDetailInfo")) {
                                    // The nested element is turned back into JSON text so Gson can
                                    // map it onto SubDetailInfo.
                                    String subInfoJson = jsonObject.get("subDetailInfo").toString();
                                    SubDetailInfo subDetailInfo =
                                            new Gson().fromJson(subInfoJson, SubDetailInfo.class);
                                    if (subDetailInfo != null) {
                                        SubscriptionManager subscription =
                                                UserManager.getInstance().getSubscription();
                                        if (subscription != null) {
                                            subscription.updateSubInfo(
                                                    subDetailInfo,
                                                    UserManager.getInstance().getCurrentUid(),
                                                    true);
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Removes the pending event so each id is sent at most once, sends it, and returns its
     * spaceName entry. An unknown id, a missing map or missing event data yields null.
     */
    public String takeSpaceNameForEvent(String uniqueId) {
        EvlEvent event = pendingEvents != null ? pendingEvents.remove(uniqueId) : null;
        if (event != null) {
            EvlTracker.getInstance().sendEvent(event);
            if (event.getEvtData() != null) {
                return (String) event.getEvtData().get("spaceName");
            }
        }
        return null;
    }


    public void loadRewardedAd(Activity activity, String spaceId, String userGroupId, int code) {
        // Stored before the early return, so even a rebind to an existing loader updates the
        // placement that later dialogs use.
        placementCode = code;
        // A non-null loader that accepts this listener means a request is already running; the
        // call just reattaches to it and skips both the dialog and a new request.
        if (rewardCallback != null && rewardCallback.bindListener(this)) {
            return;
        }
        cancelAdTimer();

        // The loading dialog is needed only when nothing is cached for the space, and it is shown
        // only on a live activity.
        if (!AdCache.getInstance().hasCachedAd(spaceId)) {
            if (!ImageLoader.isContextDestroyed(activity)) {
                // Skipping the loading dialog abandons the load and resets all state via
                // releaseRewardedAd.
                loadTimer = new AdLoadingDialog(activity).setSkipListener(() -> releaseRewardedAd());
                loadTimer.show(spaceId);
            }
        }

        // The user group is written onto the space object before the space is shown.
        AdSpace adSpace = AdcManager.getInstance().getSpace(spaceId);
        if (adSpace != null) {
            adSpace.setUserGroupId(userGroupId);
        }
        // Releases the previous loader's display before asking for a new one.
        AdcManager.getInstance().releaseDisplay(rewardCallback);
        AdDisplayHelper.showAdSpace(spaceId, this, -1);
    }

    /**
     * Public entry point: with no network, or with today's limit reached, it only shows a toast;
     * otherwise it loads.
     */
    public void requestRewardedAd(Activity activity, String spaceId, String userGroupId, int code) {
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showRewardAdToast(R.string.watch_rewarded_no_net_tip);
            return;
        }
        if (isRewardLimitReached()) {
            ToastUtils.showRewardAdToast(R.string.watch_rewarded_to_times_limit);
            return;
        }
        loadRewardedAd(activity, spaceId, userGroupId, code);
    }

    /**
     * Only tags the space with the user group and starts caching it; nothing is displayed here.
     */
    public void showAdForSpace(String spaceId, String userGroupId) {
        AdSpace adSpace = AdcManager.getInstance().getSpace(spaceId);
        if (adSpace != null) {
            adSpace.setUserGroupId(userGroupId);
        }
        AdcManager.getInstance().startCachingSpace(spaceId);
    }

    @Override
    public void onAdLoadFailed() {
        cancelAdTimer();
        ToastUtils.showRewardAdToast(R.string.watch_rewarded_get_failed);
        rewardCallback = null;
    }

    @Override
    public void onRequestStarted(String spaceId, AdLoader2 callback) {
        rewardCallback = callback;
        if (callback == null) {
            onAdLoadFailed();
        }
    }

    @Override
    public void onAdShow(AdResult result) {
        // The loader is cleared before any check, so whatever happens below, the next load starts
        // fresh.
        cancelAdTimer();
        rewardCallback = null;
        final Activity activity = AppAdUtils.getInstance().getCurrentActivity();
        boolean anotherAdShowing = AppAdUtils.getInstance().isAdShowing();
        boolean responseCached = result != null && result.isPreloaded();
        boolean appInBackground = !AppAdUtils.getInstance().isAppResumed();

        // The checks run in order and the first failing one names the error: another fullscreen
        // ad, then a missing or non-preloaded result, then a backgrounded app, then no activity.
        // An empty message means all passed, which also guarantees that result is non-null.
        String message = "";
        if (anotherAdShowing) {
            message = "Another fullscreen ad is showing";
        } else if (!responseCached) {
            message = "Ad response is invalid";
        } else if (appInBackground) {
            message = "App is in background now";
        } else if (activity == null) {
            message = "Current activity is invalid";
        }

        if (TextUtils.isEmpty(message)) {
            // If the adapter or the space is missing, nothing is shown and nothing is reported.
            if (result.getAdapter() != null && result.getSpace() != null) {
                try {
                    result
                            .getAdapter()
                            .withTrackEnabled(true)
                            .showWithTag(activity, result.getSpace().getSpaceName());
                } catch (Exception e) {
                    // An exception while showing is reported to the user as a failed load.
                    onAdLoadFailed();
                }
            }
        } else {
            if (result != null) {
                // Rejected results are released and reported to their adapter with code -400 and
                // the reason text.
                result.release();
                if (result.getAdapter() != null) {
                    result.getAdapter().reportError(-400, message);
                }
            }
        }
    }

    /**
     * Asks the server to grant the reward subscription, using the ids that prepareRewardedAd
     * packed into the parameters.
     */
    public void requestRewardSubscription(LocalLoginParams loginParams) {
        ApiRequestHelper.requestRewardAdSub(loginParams.userGroupID, loginParams.trackId, loginParams.srModel,
                new ErrorObserver<BaseResponse<RewardAdSubResult>>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        int code = e.getCode();
                        // reach limit
                        if (5000 == code) {
                            saveRewardLimit(true);
                            ToastUtils.showToastResId(R.string.watch_rewarded_to_times_limit);
                            return;
                        }

                        if (2 != code) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                    }

                    @Override
                    protected void onData(BaseResponse<RewardAdSubResult> value) {
                        RewardAdSubResult result = null;
                        if (value != null) {
                            result = value.getData();
                        }
                        SubscriptionManager subscription = UserManager.getInstance().getSubscription();

                        // A reply without data changes nothing, not even the saved limit.
                        if (result == null) {
                            return;
                        }

                        if (subscription != null) {
                            // Device-level data is used only when no account detail came back, and
                            // it is saved with an empty user id; account detail is saved for the
                            // current user. Either branch consumes the pending event and shows the
                            // follow-up dialog, and with no subscription manager neither runs.
                            if (result.getSubDetailInfo() == null && result.getDeviceSub() != null) {
                                subscription.updateSubInfo(DeviceSub.buildSubDetailInfo(result.getDeviceSub()), "", true);
                                String spaceName = takeSpaceNameForEvent(loginParams.uniqueId);
                                showRewardedSubDialogDelayed(spaceName, loginParams.userGroupID);
                            } else if (result.getSubDetailInfo() != null) {
                                subscription.updateSubInfo(result.getSubDetailInfo(),
                                        UserManager.getInstance().getCurrentUid(), true);
                                String spaceName = takeSpaceNameForEvent(loginParams.uniqueId);
                                showRewardedSubDialogDelayed(spaceName, loginParams.userGroupID);
                            }
                        }
                        // Runs even when no subscription manager exists; for example 0 left saves
                        // the limit, while 2 left clears it.
                        boolean limit = result.getSubscriptLeftCount() <= 0;
                        saveRewardLimit(limit);
                    }
                });
    }

    /**
     * Acts only on a dialog that is still showing. The skip listener is removed before dismissing,
     * so the dialog no longer holds a route back to releaseRewardedAd.
     */
    public void cancelAdTimer() {
        try {
            if (loadTimer != null && loadTimer.isShowing()) {
                loadTimer.setSkipListener(null);
                loadTimer.dismiss();
                loadTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses without clearing the fields; resetState nulls them afterwards. Exceptions from
     * dismissing are swallowed.
     */
    public void dismissGuideDialogs() {
        try {
            if (null != firstGuideDialog) {
                firstGuideDialog.dismiss();
            }
            if (null != secondGuideDialog) {
                secondGuideDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Logged-out users are never limited. For a logged-in user, the limit holds only if the shared
     * timestamp is set and falls on today and this user's flag is true, so a limit saved yesterday
     * no longer counts.
     */
    public boolean isRewardLimitReached() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return false;
        }

        long limitTime = PreferenceUtils.getLong("rewarded_sub_to_limit_time", 0);
        if (limitTime == 0 || !DateUtils.isToday(limitTime)) {
            return false;
        }

        return PreferenceUtils.getBoolean(
                "rewarded_sub_to_limit_" + UserManager.getInstance().getCurrentUid(), false);
    }

    /**
     * Convenience form with no observer to notify.
     */
    public void openSubscribeDialog(Activity activity, boolean forPurchase, int placementCode) {
        openRewardedSubscribe(activity, forPurchase, placementCode, null);
    }

    /**
     * Needs a network connection and an active subscription; without them it only shows a toast,
     * with subscription level 1 picking a different tip, and the observer is not called.
     */
    public void openRewardedSubscribe(Activity activity, boolean purchase, int placementCode, Observer<Boolean> observer) {
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.network_unavailable);
            return;
        }

        if (!UserManager.getInstance().hasActiveSubscription()) {
            int audioTipRid = UserManager.getInstance().getSubscriptionLevel() == 1
                    ? R.string.vip_guide_can_not_pause_resume :
                    R.string.vip_guide_time_expired;
            ToastUtils.showToastResId(audioTipRid);
            return;
        }

        String userId = UserManager.getInstance().getCurrentUid();
        // Logged-out users send a null user id.
        ApiRequestHelper.requestRewardAdSubOpen(!UserManager.getInstance().isLoggedIn() ? null : userId, purchase,
                new ErrorObserver<BaseResponse<RewardAdSubOpenResult>>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Code 2 fails without a toast; a non-null observer hears false on any
                        // failure.
                        int code = e.getCode();
                        if (2 != code) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                        if (observer != null) {
                            observer.onChanged(Boolean.FALSE);
                        }
                    }

                    @Override
                    protected void onData(BaseResponse<RewardAdSubOpenResult> value) {
                        RewardAdSubOpenResult result = null;
                        if (value != null) {
                            result = value.getData();
                        }
                        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
                        String userId = UserManager.getInstance().getCurrentUid();
                        // A logged-out user's data is saved with an empty user id.
                        if (!UserManager.getInstance().isLoggedIn()) {
                            userId = "";
                        }
                        if (subscription != null && result != null) {
                            SubDetailInfo subDetailInfo = result.getSubDetailInfo();
                            // Account detail wins. Device-level data is converted only when
                            // account detail is absent, and a null detail is still passed to
                            // update.
                            if (subDetailInfo == null && result.getDeviceSub() != null) {
                                subDetailInfo = DeviceSub.buildSubDetailInfo(result.getDeviceSub());
                            }
                            subscription.update(subDetailInfo, userId);
                        }
                        // The observer hears true once the call succeeds, even if the reply held
                        // no result.
                        if (observer != null) {
                            observer.onChanged(Boolean.TRUE);
                        }

                        // If the calling activity was destroyed while the request ran, the dialog
                        // is attached to the current top activity instead.
                        final Activity resultActivity = ImageLoader.isContextDestroyed(activity) ?
                                ActivityStack.getInstance().getTopActivity() : activity;

                        VIPGuideDialogFragment dialogFragment =
                                VIPGuideDialogFragment.newInstance(11)
                                        .setPrimaryTitle(activity.getResources().getString(
                                                purchase ? R.string.popupsub_pt : R.string.popupsub_rt))
                                        .setMainButton(
                                                activity
                                                        .getResources()
                                                        .getString(R.string.popupsub_wv_1),
                                                new VIPGuideDialogFragment.ActionListener() {
                                                    @Override
                                                    public void onSelected(VIPGuideDialogFragment dialog) {
                                                        // The guide button starts a rewarded ad on the fixed
                                                        // guide space with no user group, under the
                                                        // placement code given to this method rather than
                                                        // the stored field.
                                                        RewardAdManager2.getInstance().requestRewardedAd(resultActivity,
                                                                "lite-scene-guide-rewarded", null, placementCode);
                                                        EvlTracker.getInstance().reportClick(purchase ?
                                                                "FREEMODE_POPPACTA_CLICK" : "FREEMODE_POPRECTA_CLICK");
                                                    }
                                                });

                        // Only the non-purchase dialog posts the download event when closed.
                        if (dialogFragment != null && !purchase) {
                            dialogFragment.setCloseListener(new VIPGuideDialogFragment.ActionListener() {
                                @Override
                                public void onSelected(VIPGuideDialogFragment dialog) {
                                    setBaseActivityFlag(true);
                                }
                            });
                        };

                        dialogFragment.showFromActivity(resultActivity);

                        EvlTracker.getInstance().reportImpress(purchase ?
                                "FREEMODE_POPPA_IMPRESS" : "FREEMODE_POPRE_IMPRESS");

                        // After a purchase-type reply, playback is paused if the player is
                        // prepared and no audio ad is set.
                        if (purchase) {
                            PlayerController2 playerController2 =
                                    PalmMusicPlayer.getInstance().getProxyPlayer();
                            if (playerController2.isPrepared() &&
                                    AudioAdManager.getInstance().getAudioAd() == null) {
                                playerController2.pause();
                            }
                        }
                    }
                });
    }

    /**
     * Takes the ad's space, placement and adapter; the random id ties the stored begin event to
     * the later subscription reply.
     */
    public void prepareRewardedAd(AdSpace adSpace, AdPlacement adPlacement, AdAdapter adAdapter) {
        String uniqueId = UUID.randomUUID().toString();
        if (pendingEvents == null) {
            pendingEvents = new HashMap<>();
        }
        // The event is built now but is sent only when takeSpaceNameForEvent consumes it.
        pendingEvents.put(uniqueId, AdEventReporter.buildSubBeginEvent(adSpace, adPlacement, adAdapter));

        LocalLoginParams loginParams = new LocalLoginParams();
        loginParams.isFromSubscribeReward = true;
        loginParams.userGroupID = adSpace.getUserGroupId();
        loginParams.trackId = adAdapter.getResponseId();
        loginParams.uniqueId = uniqueId;
        // Format 6 is reported as rewardedInterstitial, and any other format as rewardedAd.
        loginParams.srModel = adPlacement.getFormat() == 6 ? "rewardedInterstitial" : "rewardedAd";
        // When the config requires login and the user is logged out, the login guides are shown
        // instead of requesting the subscription now; the pending event stays in the map
        // meanwhile.
        if (RewardAdConfigManager.getInstance().isRewardLoginRequired()
                && !UserManager.getInstance().isLoggedIn()) {
            showSubToLogDialog(loginParams);
        } else {
            requestRewardSubscription(loginParams);
        }
    }

    /**
     * Clears all flow state; the loader's display is released while the field still holds it, and
     * only then is the field nulled.
     */
    public void resetState() {
        cancelAdTimer();
        dismissGuideDialogs();
        firstGuideDialog = null;
        secondGuideDialog = null;
        AdcManager.getInstance().releaseDisplay(rewardCallback);
        rewardCallback = null;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private RewardAdManager2() {
    }
}
