/*
 * Collects one launch deep link from whichever of four lookups answers: the Facebook deferred app
 * link, the AppsFlyer deep-link callback, the launch intent, and a server deferred-link request. A
 * successful lookup stores an attribution source and calls routeToUrl, which turns the URL into
 * pendingIntent. routePendingDeepLink later hands that intent to DeepLinkRouter once an activity
 * is ready. Each failed lookup adds one to failureCount through onDeepLinkFailed. When the count
 * reaches MAX_FAILURE_COUNT, a ControllerActivity on screen is told to go on without a link. All
 * state is static and shared by every caller.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.net.DeferDeepLinkData;
import com.obrerel.net.ResultException;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.AppUtils3;
import com.facebook.applinks.AppLinkData;

import app.core.AppFlags;
import app.core.AppInitializer;

import prefs.PreferenceUtils;

import io.reactivex.Observable;

import app.net.ApiClient;
import app.net.ErrorObserver;

public class DeepLinkManager {
    private static final String TAG = "d";
    /**
     * Equals the number of lookups runDeepLinkChain starts. A ControllerActivity is released only
     * after four failures have been counted since the last resetState, so a single success before
     * that leaves routing to routeToUrl.
     */
    private static final int MAX_FAILURE_COUNT = 4;

    private static final String SOURCE_AF_DL = "AF_DL";
    private static final String SOURCE_FB_DDL = "FB_DDL";
    private static final String SOURCE_GO_DDL = "GO_DDL";

    private static String attributionSource;   //   待上报的来源标识
    private static boolean awaitingController; //   true：取得链接后通知 ControllerActivity 继续
    private static Intent pendingIntent;       //   ddl，路由 intent
    /**
     * Changed only inside the main-thread task posted by onDeepLinkFailed, so increments from the
     * io thread and from SDK callbacks are applied one at a time on the main looper.
     */
    private static int failureCount;           //   失败次数
    private static boolean activityReady;      //   已可直接路由
    private static boolean googleDdlRequested; //   google ddl 是否已请求

    /**
     * Every branch ends in onDeepLinkFailed, so this lookup always adds exactly one failure. A
     * null activity or intent counts the same as a launch intent that was read.
     */
    public static void handleLaunchIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            Uri data = intent.getData();
            String packageName = intent.getPackage();
            // Matches a VIEW intent addressed to this package whose data starts with one of the
            // app's own web URLs. It is counted as a failure and then returns early.
            if (data != null &&
                    (data.toString().startsWith("https://www.streamapp.example") ||
                            data.toString().startsWith("https://www.streamapp-web.example")) &&
                    TextUtils.equals(packageName, activity.getPackageName()) &&
                    TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                // 本应用自身的网页链接，计一次失败
                onDeepLinkFailed();
                return;
            }
            // Any other launch intent counts one failure and returns here.
            boolean sessionStarted = AppFlags.sessionStarted;
            onDeepLinkFailed();
            return;
        }
        // 没有启动 intent
        onDeepLinkFailed();
    }

    /**
     * Marks activities as ready before anything else, so a link that arrives later is routed at
     * once by routeToUrl instead of waiting. With a null argument, the activity currently tracked
     * by AppAdUtils is used.
     */
    public static void routePendingDeepLink(Activity activity) {
        activityReady = true;
        if (pendingIntent != null) {
            Activity current = activity == null ? AppAdUtils.getInstance().getCurrentActivity() : activity;
            if (current instanceof BaseActivity) {
                // The source is reported before routing and then cleared, so the same
                // deferred-link source is sent once even if routing is triggered again.
                if (!TextUtils.isEmpty(attributionSource)) {
                    DeepLinkRouter.reportTrackData(new EvtData().setActSource(attributionSource));
                    attributionSource = null;
                }
                // 按待处理的 intent 进行跳转
                DeepLinkRouter.handleIntent((BaseActivity) current, pendingIntent);
            }
            // Cleared even when the chosen activity is not a BaseActivity, in which case the link
            // is dropped without routing.
            pendingIntent = null;
        }
    }

    /**
     * The chain runs on an io thread because the "" item is observed on Schedulers.io() before
     * doOnNext. The subscription is not kept, so the chain cannot be cancelled from here.
     */
    public static void launchDeepLinkSequence(Activity activity) {
        Observable.just("")
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(s -> runDeepLinkChain(activity, s))
                .subscribe();
    }


    /**
     * When set, routeToUrl tells a ControllerActivity on screen to proceed as soon as a link
     * arrives, if activities are not yet marked ready.
     */
    public static void setAwaitingController(boolean awaiting) {
        awaitingController = awaiting;
    }

    /**
     * Clears every flag and the failure count so a new chain starts from zero. It must run before
     * any lookup is started, or results from an earlier chain would be counted toward the new one.
     */
    private static void resetState() {
        attributionSource = null;
        failureCount = 0;
        pendingIntent = null;
        awaitingController = false;
        activityReady = false;
        googleDdlRequested = false;
    }


    public static boolean hasPendingIntent() {
        return pendingIntent != null;
    }

    /**
     * True from the fourth failure onward, for example 4 or 5 counted failures. It is also checked
     * inside onDeepLinkFailed after each increment.
     */
    public static boolean hasReachedRetryLimit() {
        return failureCount >= MAX_FAILURE_COUNT;
    }


    private static void fetchFacebookDeferredLink(Context context) {
        AppLinkData.fetchDeferredAppLinkData(context, appLinkData -> onFacebookDeferredLink(appLinkData));
    }


    private static void initAppsFlyer() {
        AppsFlyerLib.getInstance().setDebugLog(!true);
        // The callback may arrive on an SDK thread. onAppsFlyerDeepLink touches the shared static
        // fields directly.
        AppsFlyerLib.getInstance().subscribeForDeepLink(result -> onAppsFlyerDeepLink(result));
    }


    /**
     * Runs at most once per chain because googleDdlRequested is set before any check. Each way of
     * not sending the request, and each failed or empty reply, counts one failure.
     */
    public static void requestGoogleDeferredLink() {
        boolean requested = googleDdlRequested;
        new StringBuilder().append("google ddl: requested = ").append(requested);
        if (requested) {
            return;
        }
        googleDdlRequested = true;
        boolean isFirst = PreferenceUtils.getBoolean("isFirstIn", true);
        boolean needReq = PreferenceUtils.getBoolean("need_request_google_ddl", true);
        boolean prepared = AppInitializer.getInstance().isStarted();
        String gaid = DeviceIdentifiers.getInstance().getCachedExtraId();
        new StringBuilder().append("google ddl: isFirstIn = ").append(isFirst).append(", needRequestedGoogleDDL = ").append(needReq)
                .append(", isAppInit = ").append(prepared).append(", gaid = ").append(gaid == null ? "null" : gaid);

        // Written before the eligibility test, so later launches read false and skip the request
        // even when this attempt failed the other conditions.
        PreferenceUtils.putBoolean("need_request_google_ddl", false);
        // Example: first launch, flag still true and initializer started, but the cached id is
        // empty. The request is not sent and one failure is counted.
        if (!(isFirst && needReq && prepared) || TextUtils.isEmpty(gaid)) {
            // 记录一次失败
            onDeepLinkFailed();
            return;
        }

        // The network call runs on io and the reply is handled on the main thread. Both onData and
        // onFailure therefore change the shared state from the main looper.
        ApiClient.getMainApi().getDeferDeepLink(AppUtils3.getAppVersionName(), Build.VERSION.RELEASE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<DeferDeepLinkData>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        String tag = TAG;
                        new StringBuilder().append("google ddl: linkData exception = ").append(e.getMessage());
                        onDeepLinkFailed();
                    }

                    @Override
                    protected void onData(DeferDeepLinkData linkData) {
                        // A reply with a null body or an empty deeplink string counts as a
                        // failure, not as a route to an empty URL.
                        boolean ok = linkData != null && !TextUtils.isEmpty(linkData.getDeeplink());
                        new StringBuilder().append("google ddl: linkData = ").append(linkData == null ? "null" : linkData.getDeeplink());
                        if (ok) {
                            attributionSource = SOURCE_GO_DDL;
                            routeToUrl(linkData.getDeeplink());
                        } else {
                            onDeepLinkFailed();
                        }
                    }
                });
    }

    /**
     * Order matters. resetState must come first, and the two SDK lookups are registered before the
     * launch intent and the server request are checked. An exception here, such as a null
     * activity, ends only this io task.
     */
    private static void runDeepLinkChain(Activity activity, String s) throws Exception {
        resetState();
        fetchFacebookDeferredLink(activity.getApplicationContext());
        initAppsFlyer();
        handleLaunchIntent(activity);
        requestGoogleDeferredLink();
    }

    /**
     * Accepts the AppsFlyer link only when its status is FOUND and its URL carries srModel=AF_DL.
     * Any other status or value, or an exception while parsing, counts one failure.
     */
    private static void onAppsFlyerDeepLink(DeepLinkResult result) {
        DeepLinkResult.Status status = result.getStatus();
        boolean noDeepLinkFound = true;
        if (DeepLinkResult.Status.FOUND == status) {
            DeepLink deepLink = result.getDeepLink();
            try {
                String url = deepLink.getDeepLinkValue();
                Uri uri = Uri.parse(url);
                String srModel = uri.getQueryParameter("srModel");
                if (TextUtils.equals(SOURCE_AF_DL, srModel)) {
                    // A direct link keeps "AF_DL", which consumeAttributionSource recognises. A
                    // deferred link is tagged "AF_DDL" and is reported later by
                    // routePendingDeepLink.
                    attributionSource = !deepLink.isDeferred() ? SOURCE_AF_DL : "AF_DDL";
                    String deepLinkValue = deepLink.getDeepLinkValue();
                    new StringBuilder().append("The DeepLink will route to: ").append(deepLinkValue);
                    routeToUrl(deepLinkValue);
                    noDeepLinkFound = false;
                }
            } catch (Exception ignored) {
            }
        }
        if (noDeepLinkFound) {
            onDeepLinkFailed();
        }
    }


    private static void onFacebookDeferredLink(AppLinkData data) {
        if (data != null) {
            data.toString();
        }
        // Needs a non-null target URI. A null result from the SDK counts as a failure.
        if (data != null && data.getTargetUri() != null) {
            attributionSource = SOURCE_FB_DDL;
            routeToUrl(data.getTargetUri().toString());
        } else {
            // 记录一次失败
            onDeepLinkFailed();
        }
    }


    /**
     * The increment and the limit check are posted to the main thread, so callers on any thread
     * can use this method. Only the call that moves the count to 4 or more can trigger
     * openGuideOrMain(false), and only if a ControllerActivity is current.
     */
    private static void onDeepLinkFailed() {
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> {
            failureCount++;
            if (hasReachedRetryLimit()) {
                Activity activity = AppAdUtils.getInstance().getCurrentActivity();
                if (activity instanceof ControllerActivity) {
                    ((ControllerActivity) activity).openGuideOrMain(false);
                }
            }
        });
    }

    /**
     * An empty URL clears pendingIntent but still runs the readiness branch below. The new intent
     * carries only data and no action or component, so DeepLinkRouter chooses the target from its
     * scheme.
     */
    private static void routeToUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            pendingIntent = null;
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            pendingIntent = intent;
        }
        // If activities are ready, the link is routed now. Otherwise, when a controller is
        // waiting, it is told to continue and the intent stays pending until routePendingDeepLink
        // is called.
        if (activityReady) {
            routePendingDeepLink(null);
        } else if (awaitingController) {
            Activity activity = AppAdUtils.getInstance().getCurrentActivity();
            if (activity instanceof ControllerActivity) {
                ((ControllerActivity) activity).openGuideOrMain(false);
            }
        }
    }

    /**
     * Reports and clears the source only for the four listed values. Any other stored value, such
     * as "FB_DDL" or "GO_DDL", is kept and returns false, so the router goes on to record a source
     * from the intent itself.
     */
    public static boolean consumeAttributionSource() {
        boolean consumed = TextUtils.equals(attributionSource, "AF_DL")
                || TextUtils.equals(attributionSource, "FR_DL")
                || TextUtils.equals(attributionSource, "FB_DL")
                || TextUtils.equals(attributionSource, "GO_DL");
        if (consumed) {
            DeepLinkRouter.reportTrackData(new EvtData().setActSource(attributionSource));
            attributionSource = null;
        }
        return consumed;
    }

}
