/*
 * Runs app startup through a single lazily created instance. initApp installs process-wide
 * handlers on an io thread. Once permissions are granted, startApp runs initCore and then
 * initAnalytics on one io thread and initLibraries on another. whenUserReady holds the server
 * refreshes until initCore has marked user info ready. Atomic flags keep startApp from running
 * twice and record how far startup got. Server responses arrive through ErrorObserver subscribers
 * and are handed to the caches and managers that keep them.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.manager.CrashHandler;
import app.playback.notification.PlayerNotificationManager;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import app.ads.AdRevenueTracker;
import app.ads.OfflineAdManager;
import app.iab.OmidAdSessions;
import app.urlconfig.UrlConfigHelper;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.AdSpaceList;
import com.obrerel.biz.cks.StringResourceManager;
import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadTaskManager;
import com.obrerel.biz.event.EvlManager;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.biz.privacy.PrivacyManager;
import com.obrerel.biz.sub.AdSubGuideManager;
import com.obrerel.biz.sub.DeviceSub;
import com.obrerel.biz.sub.DeviceSubData;
import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Group;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.ConfBean;
import com.obrerel.model.net.TermsInfo;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.ItemSetting;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdvertisingIdUtil;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.MediaSessionManager;
import com.obrerel.util.NotificationDialogManager;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.RoyalHostManager;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.AppForegroundTracker;
import com.obrerel.lib.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.ObservableEmitter;
import promo.config.RewardAdConfigManager;
import skin.SkinManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App initialization manager using Singleton pattern
 * Handles background app initialization and operations
 */
public class AppInitializer {
    public boolean enabled = true;

    /**
     * This is the wall-clock time of the last refreshSettings call that got past the throttle.
     */
    private long lastRequestTime;
    /**
     * Set when startApp begins its work and cleared only in that work's error handler. A running
     * start therefore blocks a second call, while a failed one can be retried.
     */
    private AtomicBoolean startInProgress = new AtomicBoolean(false);
    /**
     * Set as the last step of initCore. startApp returns early once it is true, and isStarted
     * reports it.
     */
    private AtomicBoolean appStarted = new AtomicBoolean(false);
    private AtomicBoolean postInitDone = new AtomicBoolean(false);
    /**
     * Set by initCore just before it posts init_user_info_complete. whenUserReady checks it first,
     * so a caller that arrives after that point schedules init directly instead of observing the
     * event.
     */
    private AtomicBoolean userInfoReady = new AtomicBoolean(false);
    /**
     * Told via onReady on the main thread once initCore finishes inside startApp. When it is null,
     * that call is skipped.
     */
    private GuideCallback listener;

    private void onAppStart() {
    }

    /**
     * With delayed true, performInit runs on an io thread when the Observable is subscribed. With
     * false it runs on the caller's thread. whenUserReady passes its scheduleImmediately argument
     * through unchanged.
     */
    private void scheduleInit(boolean delayed) {
        if (delayed) {
            io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    performInit(true);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        } else {
            performInit(false);
        }
    }

    /**
     * Runs three server refreshes in order: settings (throttled to one per five seconds), ad
     * spaces (fetched even when cached, because of false), and server config.
     */
    private void performInit(boolean force) {
        refreshSettings();
        loadAdSpaces(false);
        loadConfigs();
    }

    /**
     * Fetch the server's configuration and hand each part to the class that keeps it
     */
    private void loadConfigs() {
        // The EULA and privacy policy versions come from the locally stored terms. Each is sent as
        // 0 when no local terms exist.
        TermsInfo terms = PrivacyManager.getInstance().getLocalTerms();
        // The app keeps no update setting (sID), platform code or rate setting (raID): 0 is sent for each.
        ApiClient.getMainApi().getConfigs(0, StringResourceManager.getInstance().getConfigVersion(), 0,
                        terms == null ? 0 : terms.getEulaVersion(), 0, terms == null ? 0 : terms.getPrivacyPolicyVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ErrorObserver<ConfBean>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                    }

                    @Override
                    protected void onData(ConfBean conf) {
                        // Each part of the response goes to the class that keeps it. String
                        // resources are saved only when their list is present. Task center, points
                        // mall and game center are saved only when non-null. The IAB config,
                        // sub-center redirect, terms, guide config, reward-ad settings and CPA
                        // threshold are passed on as received, even when null.
                        OmidAdSessions.saveIabConfig(conf.getIabConfig());
                        if (conf.getConfStringsInfo() != null && conf.getConfStringsInfo().getConfStrings() != null)
                            StringResourceManager.getInstance().saveConfig(conf.getConfStringsInfo());
                        UrlConfigHelper.saveSubCenterConfig(conf.getRedirectSubCenter());
                        if (conf.getRedirectTaskCenter() != null)
                            UrlConfigHelper.saveTaskCenterConfig(conf.getRedirectTaskCenter());
                        if (conf.getRedirectPointMall() != null)
                            UrlConfigHelper.savePointsMallConfig(conf.getRedirectPointMall());
                        if (conf.getGameCenterInfo() != null)
                            UrlConfigHelper.saveGameCenterConfig(conf.getGameCenterInfo());
                        PrivacyManager.getInstance().saveRemoteTerms(conf.getTermsInfo());
                        AdSubGuideManager.getInstance().setConfig(conf.getSubEntryGuideConfig());
                        RewardAdConfigManager.getInstance().saveConfig(conf.getRewardAd(), conf.getAdVideoConf());
                        AdRevenueTracker.saveThresholdCpa(conf.getTaichiThresholdCPA());
                    }
                });
    }

    /**
     * The try covers all four calls. An exception from any of them is swallowed and skips the
     * calls after it, but startup carries on.
     */
    private void enableFirebase() {
        try {
            // Enable performance monitoring
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);

            // Enable Firebase Messaging
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            // Enable Firebase Analytics
            FirebaseAnalytics.getInstance(MusicApplication.getInstance()).setAnalyticsCollectionEnabled(true);

            // Fetch remote configuration
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetch device subscription status
     */
    private void fetchDeviceSub() {
        // Requests the subscription tied to this device. refreshSettings calls it only when no
        // user is logged in, and the response is handled on the main thread.
        ApiClient.getMainApi().getDeviceSub()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<BaseBean<DeviceSubData>>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                        new StringBuilder().append("onException: ").append(resultException.getDesc());
                    }

                    @Override
                    protected void onData(BaseBean<DeviceSubData> deviceSubData) {
                        // The data and its device subscription may each be null. The subscription
                        // manager is updated only when both exist and a manager is present, with
                        // an empty string passed where a uid would go.
                        DeviceSubData data = deviceSubData.data;
                        if (data != null) {
                            DeviceSub deviceSub = data.getDeviceSub();
                            if (deviceSub != null) {
                                SubDetailInfo subDetailInfo = DeviceSub.buildSubDetailInfo(deviceSub);
                                SubscriptionManager subscription = UserManager.getInstance().getSubscription();
                                if (subscription != null) {
                                    subscription.update(subDetailInfo, "");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns the one shared instance. The JVM creates it lazily and only once, when
     * SingletonHolder is first loaded.
     */
    public static AppInitializer getInstance() {
        return AppInitializer.SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }

    private AppInitializer() {
    }

    /**
     * Initialize core services and data
     */
    private void initCore() {
        // Stop the finalizer watchdog daemon
        AppFlags.daemonsStopped = true;
        try {
            // Uses reflection on the runtime's internal FinalizerWatchdogDaemon and stops it
            // through its superclass's stop method. If the class or a member is missing, or access
            // fails, the Throwable is caught and the daemon keeps running. The flag above is set
            // before the attempt, so it is true either way.
            Class<?> daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method stopMethod = daemonClass.getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);
            Field instanceField = daemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);

            // The daemon's thread reference is read before stop is called and written back into
            // the instance afterwards.
            Field threadField = daemonClass.getSuperclass().getDeclaredField("thread");
            Thread threadInstance = (Thread) threadField.get(instanceField.get(null));
            stopMethod.invoke(instanceField.get(null));
            threadField.setAccessible(true);
            threadField.set(instanceField.get(null), threadInstance);
        } catch (Throwable tr) {
        }
        // Initialize data cache
        ItemCache.getInstance();
        // Start the player service
        MusicApplication.getInstance().startPlayerService(new Intent());
        // Mark episodes ready for the download permission sync
        DownloadPermissionSync.markSyncReady(false, false, true);
        // Initialize device identifiers
        DeviceIdentifiers.getInstance().init();
        // Restore user authentication state
        UserManager.getInstance().restoreAuthState();
        // Set user info ready flag
        userInfoReady.set(true);
        // Notify UI that user info is ready
        LiveEventBus.get("init_user_info_complete").post(true);
        // Apply default black theme
        SkinManager.getInstance().applyBlackTheme();
        EvlManager.getInstance().release();
        // Mark app as started
        appStarted.set(true);
    }

    /**
     * Initialize analytics and secondary services
     */
    private void initAnalytics() {
        // Overwrites the default of true with the result of shouldShowPromptLevel2 each time
        // initAnalytics runs.
        AppFlags.privacyAccepted = AppUtils2.shouldShowPromptLevel2();
        // Enable Firebase services
        enableFirebase();
        // Load push notification commands
        NotificationDialogManager.getInstance().loadCommands();
        // Initialize download managers
        DownloadManager.getInstance().init();
        DownloadCacheManager.getInstance().init();
        // Start message dispatcher
        MessageDispatcher.getInstance().start();
        // Restore popup messages
        MessageManager.getInstance().restorePopMessages();
        // Pause all downloads
        DownloadTaskManager.getInstance().pauseAll(true);
        // Mark music ready for the download permission sync
        DownloadPermissionSync.markSyncReady(true, false, false);
        // Cache advertising identifier
        AdvertisingIdUtil.cacheAdvertisingIdFromApp();
        // Set post-init done flag
        postInitDone.set(true);
    }
    /**
     * Builds the conversion listener, passes it to init, sets the out-of-store channel, then calls
     * start. The listener must exist before init, which receives it.
     */
    private void initAppsFlyer() {

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                if (attributionData == null) {
                    return;
                }
                for (Map.Entry<String, String> attrName : attributionData.entrySet()) {
                    String key = attrName.getKey();
                    String value = attrName.getValue();
                    new StringBuilder().append("onAppOpenAttribution, key = ").append(key).append(", value = ").append(value);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }


            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                if (conversionData == null) {
                    return;
                }
                for (Map.Entry attrName : conversionData.entrySet()) {
                    if (attrName.getValue() == null) {
                        continue;
                    }
                    String key = (String) attrName.getKey();
                    String value = attrName.getValue().toString();
                    new StringBuilder().append("onConversionDataSuccess, key = ").append(key).append(", value = ").append(value);
                }

                // Derives two attribution values. The model comes from af_sub1 and falls back to
                // media_source; the list comes from af_sub2 and falls back to campaign. A fallback
                // is used when the first key is absent or gives an empty string. Example: af_sub1
                // missing and media_source "abc" gives a model of "abc".
                String userSrModel = null;
                String userSrList = null;

                if (conversionData.get("af_sub1") != null) {
                    userSrModel =  conversionData.get("af_sub1").toString();
                }
                if (conversionData.get("af_sub2") != null) {
                    userSrList = conversionData.get("af_sub2").toString();
                }

                if (TextUtils.isEmpty(userSrModel) && conversionData.get("media_source") != null) {
                    userSrModel =conversionData.get("media_source").toString();
                }

                if (TextUtils.isEmpty(userSrList) && conversionData.get("campaign") != null) {
                    userSrList = conversionData.get("campaign").toString();
                }
                // Only non-empty values are stored as the pending auth key and token.
                // refreshSettings sends both with its settings request.
                if (!TextUtils.isEmpty(userSrModel))
                    UserManager.setPendingAuthKey(userSrModel);
                if (!TextUtils.isEmpty(userSrList))
                    UserManager.setPendingAuthToken(userSrList);

                new StringBuilder().append("initAppsFlyer: userSrModel-->").append(userSrModel)
                        .append("  userSrList--->").append(userSrList);
            }

        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, MusicApplication.getInstance());
        AppsFlyerLib.getInstance().setOutOfStore(com.obrerel.util.AppUtils3.getChannel());
        AppsFlyerLib.getInstance().start(MusicApplication.getInstance());
    }

    /**
     * Called from startApp on an io thread. It registers the media-control receiver, creates the
     * media session singleton and starts AppsFlyer.
     */
    private void initLibraries() {
        // Register player control receiver for media controls
        PlayerNotificationManager.registerControlReceiver(MusicApplication.getInstance());
        // Initialize media session
        MediaSessionManager.getInstance();
        // Initialize appsFlyer
        initAppsFlyer();
    }

    private static void ignoreError(Throwable error) throws Exception {
    }

    /**
     * Run background tasks that don't need UI
     */
    private void initBackground() {
        // Install crash handler
        CrashHandler.getInstance().installHandler();

        // Configure LiveEventBus
        try {
            // lifecycleObserverAlwaysActive(true) lets observers receive events even when their
            // owner is not active. autoClear(false) keeps an event's data after its observers go
            // away. Any exception from configuring is ignored.
            LiveEventBus.config()
                    .lifecycleObserverAlwaysActive(true)
                    .autoClear(false);
        } catch (Exception ignored) {
        }

        // Set RxJava error handler
        setRxErrorHandler();

        // Run app startup tasks
        onAppStart();
    }

    private void setRxErrorHandler() {
        // RxJava sends errors that no subscriber can receive to this handler. ignoreError does
        // nothing with them, so they do not reach the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(error -> ignoreError(error));
    }

    /**
     * Refresh app settings from server
     */
    public void refreshSettings() {
        // Throttle settings refresh to maximum once every 5 seconds
        long now = System.currentTimeMillis() - lastRequestTime;
        // now is the time elapsed since the last request. A call within 5000 ms returns early.
        // Example: a call 3000 ms after the last returns, while one after 6000 ms proceeds. The
        // first call, with lastRequestTime at 0, always passes, and a negative gap from a clock
        // moved backwards also passes.
        if (now > 0 && now < 5 * 1000) {
            return;
        }
        // The time is recorded before the request is sent, so a failed request still blocks
        // another one for five seconds.
        lastRequestTime = System.currentTimeMillis();

        // Get theme color setting
        int themeColor = SkinAttribute.imgColor2;

        // Update trending display preference
        String trendingPref = PreferenceUtils.getString("is_trending_first_show", "F");
        // Copies the flag saved from the previous settings response into a boolean preference.
        // Only "T" gives true; the default "F" or any other value gives false.
        boolean showTrendingFirst = "T".equals(trendingPref);
        PreferenceUtils.putBoolean("home_trending_priority_display", showTrendingFirst);

        // Fetch device subscription if not logged in
        if (!UserManager.getInstance().isLoggedIn()) {
            fetchDeviceSub();
        }

        // Fetch app settings from server
        ApiClient.getMainApi().fetchSettings("", "Dark", "" + themeColor,
                        UserManager.getPendingAuthKey(), UserManager.getPendingAuthToken())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<ItemSetting>() {
                    @Override
                    public void accept(ItemSetting itemSetting) throws Exception {
                        if (itemSetting == null) {
                            return;
                        }

                        // Check for cached groups
                        List<Group> groups = ItemCache.getInstance().loadGroups();
                        // When no groups are cached, the data version is set to 0 so the stored
                        // setting matches an empty cache. When groups exist, the cached version
                        // replaces the one the server sent.
                        boolean hasCachedData = groups != null && groups.size() != 0;

                        // Reset data version if no groups exist
                        if (hasCachedData) {
                            itemSetting.setNowDataVersion(ItemCache.getInstance().getNowDataVersion());
                        } else {
                            itemSetting.setNowDataVersion(0);
                        }

                        // Set pull message cooldown time
                        PreferenceUtils.putLong("PULL_MESSAGE_COOL_DOWN_TIME", itemSetting.getPullCooldownInterval());

                        // Update royal hosts
                        List<String> royalHosts = itemSetting.getRoyalHosts();
                        if (royalHosts != null) {
                            // Royal hosts are replaced only when the response carries a list, and
                            // the list is stored together with its version.
                            RoyalHostManager.getInstance().setRoyalHosts(itemSetting.getRoyalHostVersion(), royalHosts);
                        }

                        // Cache settings
                        ItemCache.getInstance().setSetting(itemSetting);

                        // Update first show preference
                        PreferenceUtils.putString("is_trending_first_show", itemSetting.getIsFirstShow());

                        // Update subscription status
                        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
                        // Updates the logged-in user's subscription with the current uid. doOnNext
                        // runs this and all the caching above on the io thread, before the
                        // subscriber, whose callbacks do nothing.
                        if (subscription != null) {
                            SubDetailInfo subDetailInfo = itemSetting.getSubDetailInfo();
                            if (subDetailInfo != null) {
                                subscription.update(subDetailInfo, UserManager.getInstance().getCurrentUid());
                            }
                        }
                    }
                })
                .subscribe(new ErrorObserver<ItemSetting>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                    }

                    @Override
                    protected void onData(ItemSetting itemSetting) {
                    }
                });
    }

    /**
     * Log startup to server
     */
    public void logStartup() {
        // Reports the app start to the server. The outcome is only logged, on the main thread.
        ApiClient.getMainApi().reportStartup()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {
                    @Override
                    protected void onFailure(ResultException resultException) {
                        Logger.e("startup2 onException!");
                    }

                    @Override
                    protected void onData(CommonCode commonCode) {
                        Logger.e("startup2 onDone!");
                    }
                });
    }

    /**
     * Start app initialization once all permissions are granted
     */
    @SuppressLint("CheckResult")
    public void startApp() {
        // Check for missing permissions
        List<String> missingPermissions = PermissionUtils.getMissingPermissions(MusicApplication.getInstance().getApplicationContext(), false);
        // Any missing permission stops the start here, and nothing in this method retries.
        // startApp has to be called again once permissions are granted.
        if (missingPermissions.size() > 0) {
            return;
        }

        if (startInProgress.get() || appStarted.get()) {
            return;
        }

        // Mark start in progress
        startInProgress.set(true);

        // An empty Observable completes at once on an io thread, so initLibraries runs in the
        // background. The core chain below runs independently, with no order between the two.
        io.reactivex.Observable.empty()
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Initialize app Services
                        initLibraries();
                    }
                });

        // Run core initialization tasks
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Initialize core services
                        initCore();
                        // Emitting 1 between the phases lets the main-thread consumer call onReady
                        // as soon as initCore finishes, while initAnalytics is still running on
                        // the io thread.
                        emitter.onNext(1);

                        // Initialize analytics and other services
                        initAnalytics();
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Only the value 1 triggers onReady. The foreground tracker is
                                // fetched for each value emitted, and this chain emits exactly
                                // one.
                                if (listener != null && integer != null) {
                                    if (integer == 1) {
                                        listener.onReady();
                                    }
                                }
                                // Start tracking app foreground activity
                                AppForegroundTracker.getInstance(MusicApplication.getAppContext());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Clearing startInProgress lets startApp run again. appStarted
                                // keeps whatever initCore set: if initAnalytics throws, appStarted
                                // is already true, so a retry returns early.
                                startInProgress.set(false);
                                throwable.printStackTrace();
                                // A null message becomes empty, so the toast ends in " error="
                                // with nothing after it.
                                String errorMsg = throwable.getMessage() == null ? "" : throwable.getMessage();
                                if (MusicApplication.getInstance() != null) {
                                    // Show error message
                                    ToastUtils.postToastText(MusicApplication.getInstance().getString(R.string.init_app_error) + " error=" + errorMsg);
                                }
                            }
                        });
    }

    /**
     * Initialize app on background threads
     */
    @SuppressLint("CheckResult")
    public void initApp() {
        // initBackground runs on an io thread. The stream completes without emitting, so the first
        // consumer never runs, and only a thrown error reaches the main thread as a toast.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        initBackground();
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<Integer>() {
                               @Override
                               public void accept(Integer integer) throws Exception {
                                   Logger.log("revertStart", "initApp --> integer == " + integer);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                String errorMsg = throwable.getMessage() == null ? "" : throwable.getMessage();
                                if (MusicApplication.getInstance() != null) {
                                    // Show error message
                                    ToastUtils.postToastText(MusicApplication.getInstance().getString(R.string.init_app_error) + " error=" + errorMsg);
                                }
                            }
                        });
    }

    /**
     * Check if app is started
     */
    public boolean isStarted() {
        return appStarted.get();
    }

    /**
     * Load ad spaces data
     */
    public void loadAdSpaces(boolean cacheOnly) {
        // Check existing ad spaces
        Map<String, AdSpace> existingSpaces = AdcManager.getInstance().getSpaces();
        // With cacheOnly true, a non-empty cached map skips the request, while a null or empty one
        // still fetches. With cacheOnly false, the request is always sent.
        if (cacheOnly && existingSpaces != null && !existingSpaces.isEmpty()) {
            return;
        }

        // Fetch ad spaces from server
        ApiRequestHelper.requestAdSpaces(new ErrorObserver<AdSpaceList>() {
            @Override
            protected void onFailure(ResultException resultException) {
                new StringBuilder().append("getAdSpaces -->").append(resultException.getDesc());
            }

            @Override
            protected void onData(AdSpaceList adSpaceList) {
                // A null list leaves AdcManager unchanged. Otherwise the spaces are updated first,
                // and offline ads are cached from them afterwards.
                if (adSpaceList != null) {
                    // Update ad spaces
                    AdcManager.getInstance().updateSpaces(adSpaceList.getSpaces(), 0, false);

                    // Cache offline ads
                    OfflineAdManager.cacheOfflineAds();
                }
            }
        });
    }

    /**
     * When user is ready, perform initialization
     */
    public void whenUserReady(FragmentActivity activity, boolean scheduleImmediately) {
        // If initCore has already finished, init is scheduled at once. Otherwise it waits for the
        // init_user_info_complete event, observed with the activity as its lifecycle owner, and
        // runs on every event delivered to that observer.
        if (userInfoReady.get()) {
            scheduleInit(scheduleImmediately);
        } else {
            LiveEventBus.get("init_user_info_complete").observe(activity, new Observer<Object>() {
                @Override
                public void onChanged(Object unused) {
                    scheduleInit(scheduleImmediately);
                }
            });
        }
    }

    /**
     * Set callback for core initialization
     */
    public void setCallback(GuideCallback callback) {
        // Replaces any earlier callback. startApp reads it when initCore's value arrives on the
        // main thread, so it must be set before then for onReady to reach it.
        listener = callback;
    }
}
