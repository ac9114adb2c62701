/*
 * Builds and drives one ad from one network for one placement. The static factory picks a concrete
 * subclass from the placement source and ad type, and falls back to NoopAdPlacement when nothing
 * matches. startLoad times the request and hands off to the subclass's tryLoad. The subclass then
 * ends the load through fail or succeed, which consume the one-shot AdCallback on the main thread
 * and report the outcome. During display, network events reach the shared lazily built
 * AdListener2, which reports clicks, impressions and closes. For certain space names it also
 * drives the reward, music and startup-ad flows.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;

import com.iab.omid.library.transsnet.adsession.AdEvents;

import ads2.FacebookBannerAdAdapter;
import ads2.FacebookInterstitialAdAdapter;
import ads2.FacebookNativeAdAdapter;
import ads2.FacebookNativeAdProvider;
import ads2.FacebookRewardedInterstitialProvider;
import ads2.FacebookRewardedVideoProvider;

import ads3.AbstractAdHandler;
import ads3.AdaptiveBannerHandler;
import ads3.AdaptiveBannerProvider;
import ads3.AppOpenAdProvider;
import ads3.BannerAdHandler;
import ads3.InlineBannerAdAdapter;
import ads3.InterstitialAdAdapter;
import ads3.NativeAdAdapter;
import ads3.NativeAdHandler;
import ads3.RewardedAdProvider;
import ads3.RewardedInterstitialAdProvider;

import ads4.BannerAdSlot;
import ads4.InterstitialAdSlot;
import ads4.NativeAdProvider;
import ads4.NativeAdSlot;

import ad.placement.NoopAdPlacement;

import app.ads.AdConflictGuard;
import app.ads.AdEventReporter;
import app.ads.AppOpenAdManager;
import app.ads.RewardAdManager;
import app.ads.RewardAdManager2;

import app.ads.ui.ActivityAdController;
import app.ads.ui.AdPlacement2;
import app.ads.ui.AnchorNativeAd;
import app.ads.ui.NativeAdController;
import app.ads.ui.VastNativeAd;

import com.obrerel.biz.sub.AdSubGuideManager;

public abstract class AdAdapter {
    /**
     * Bound to the main looper so load results are always delivered on the UI thread, whatever
     * thread the network SDK calls fail or succeed from.
     */
    protected final Handler mainHandler;
    protected AdPlacement placement;
    protected AdView view;
    protected AdCallback callback;
    protected AdListener2 listener;
    protected long loadStartTime;
    protected long loadEndTime;
    protected long showTime;
    /**
     * Plain state flags with no synchronization; shown and loaded are reset by AdResult.release
     * before the adapter goes back to the cache.
     */
    private boolean shown;
    private boolean loaded;
    private boolean videoStarted;
    private SparseBooleanArray flags;

    /**
     * initialSpace is fixed at construction and used for request reporting; currentSpace is set
     * later by AdResult.createResult and is the one display events report against, so it may be
     * null until a result has been built.
     */
    protected AdSpace initialSpace;
    protected AdSpace currentSpace;
    private String requestId;
    /**
     * When true, fail and succeed still notify the callback but skip request reporting.
     */
    protected boolean silent;
    protected boolean preload;
    private boolean trackEnabled;
    private int priority;
    /**
     * -1 until setRank assigns a real position.
     */
    private int rank = -1;
    private String networkType = "online";

    public AdAdapter(AdSpace space, AdPlacement placement) {
        this.initialSpace = space;
        this.placement = placement;
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Both notifiers tolerate a null callback so the posted lambdas need no extra check.
     */
    private static void notifyFailed(final AdCallback callback, AdResult data) {
        if (callback != null) {
            callback.onAdFailed(data);
        }
    }

    private static void notifySuccess(final AdCallback callback, AdResult data) {
        if (callback != null) {
            callback.onAdLoaded(data);
        }
    }

    /**
     * 创建广告实例
     *
     * @param adSpace   广告位
     * @param placement 广告实例
     */
    public static AdAdapter create(AdSpace adSpace, AdPlacement placement, AdScene scene) {
        return createAd(adSpace, placement, scene, null);
    }

    /**
     * offlineAdBean is only passed to the "BP" adapters, and scene only to the audio one. Every
     * other source and type combination that is not listed ends up as a NoopAdPlacement, so the
     * result is never null.
     */
    public static AdAdapter createAd(AdSpace adSpace, AdPlacement placement, AdScene scene, OfflineAdBean offlineAdBean) {
        AdAdapter adapter = null;
        String adType = adSpace.getAdType(placement);
        // "GO" and "GM" share one mapping, which is the only source that supports app_open and the
        // adaptive banner variants.
        if ("GO".equals(placement.getSource()) || "GM".equals(placement.getSource())) {
            if ("app_open".equals(adType)) {
                adapter = new AppOpenAdProvider(adSpace, placement);
            } else if ("native".equals(adType)) {
                adapter = new NativeAdAdapter(adSpace, placement);
            } else if ("interstitial".equals(adType)) {
                adapter = new InterstitialAdAdapter(adSpace, placement);
            } else if ("reward".equals(adType)) {
                adapter = new RewardedAdProvider(adSpace, placement);
            } else if ("reward_interstitial".equals(adType)) {
                adapter = new RewardedInterstitialAdProvider(adSpace, placement);
            } else if ("banner".equals(adType)) {
                adapter = new BannerAdHandler(adSpace, placement);
            } else if ("anchor_adaptive_banner".equals(adType)) {
                adapter = new AdaptiveBannerHandler(adSpace, placement);
            } else if ("inline_adaptive_banner".equals(adType)) {
                adapter = new InlineBannerAdAdapter(adSpace, placement);
            } else if ("splash_banner".equals(adType)) {
                adapter = new AdaptiveBannerProvider(adSpace, placement);
            } else if ("native_banner".equals(adType)) {
                adapter = new NativeAdHandler(adSpace, placement);
            }
        } else if ("GO-AM-App".equals(placement.getSource())) {
            if ("native".equals(adType)) {
                adapter = new NativeAdProvider(adSpace, placement);
            } else if ("interstitial".equals(adType)) {
                adapter = new InterstitialAdSlot(adSpace, placement);
            } else if ("reward".equals(adType)) {
                adapter = new ads4.RewardedAdProvider(adSpace, placement);
            } else if ("banner".equals(adType)) {
                adapter = new BannerAdSlot(adSpace, placement);
            } else if ("native_banner".equals(adType)) {
                adapter = new NativeAdSlot(adSpace, placement);
            }
        } else if ("FB".equals(placement.getSource())) {
            // These branches return directly. An unknown FB type still leaves adapter null and
            // falls through to the Noop fallback below.
            if ("native".equals(adType)) {
                return new FacebookNativeAdProvider(adSpace, placement);
            } else if ("interstitial".equals(adType)) {
                return new FacebookInterstitialAdAdapter(adSpace, placement);
            } else if ("reward".equals(adType)) {
                return new FacebookRewardedVideoProvider(adSpace, placement);
            } else if ("reward_interstitial".equals(adType)) {
                return new FacebookRewardedInterstitialProvider(adSpace, placement);
            } else if ("banner".equals(adType)) {
                return new FacebookBannerAdAdapter(adSpace, placement);
            } else if ("native_banner".equals(adType)) {
                return new FacebookNativeAdAdapter(adSpace, placement);
            }
        } else if ("BP".equals(placement.getSource())) {
            if ("native".equals(adType)) {
                adapter = new AnchorNativeAd(adSpace, placement, offlineAdBean);
            } else if ("interstitial".equals(adType)) {
                adapter = new ActivityAdController(adSpace, placement, offlineAdBean);
            } else if ("audio".equals(adType)) {
                adapter = new VastNativeAd(adSpace, placement, scene, offlineAdBean);
            } else if ("banner".equals(adType) || "native_banner".equals(adType)) {
                adapter = new NativeAdController(adSpace, placement, offlineAdBean);
            }
        }
        if (adapter == null) {
            adapter = new NoopAdPlacement(adSpace, placement);
        }
        return adapter;
    }

    /**
     * 是否已经显示过
     */
    public final boolean isShown() {
        return shown;
    }

    /**
     * Flags are stored lazily, so a flag that was never added reads as false.
     */
    public boolean hasFlag(int flag) {
        return flags != null && flags.get(flag);
    }

    /**
     * 广告有效性检查
     */
    public boolean isValid() {
        // Measured from the last fail or succeed that had a pending callback. For example, with
        // loadEndTime 10000 ms and an expiry of 3600000 ms, the ad stays valid until
        // elapsedRealtime reaches 3610000.
        return SystemClock.elapsedRealtime() - loadEndTime < placement.getExpiredTime();
    }

    /**
     * 是否加载成功
     */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isNativeView() {
        return false;
    }

    /**
     * Only records the start time and reports the request when tryLoad returns true. AdPlacement2
     * subclasses are never reported here.
     */
    public final void startLoad() {
        // The start time is recorded before tryLoad so that getLoadDuration covers the whole
        // request, even when the subclass finishes synchronously inside tryLoad.
        loadStartTime = SystemClock.elapsedRealtime();
        if (tryLoad()) {
            if (!(this instanceof AdPlacement2)) {
                AdEventReporter.reportClientRequest(initialSpace, placement, this);
            }
        }
    }

    protected abstract boolean tryLoad();

    public abstract void pauseAd();

    /**
     * The optional report flag defaults to true; passing false suppresses the failure report while
     * still notifying the callback.
     */
    protected void fail(int code, String msg, boolean... report) {
        // The callback is read once and cleared before posting, so a load ends at most once. A
        // second fail or succeed only reports and leaves loadEndTime unchanged.
        AdCallback current = callback;
        AdResult adResult = null;
        if (current != null) {
            callback = null;
            loadEndTime = SystemClock.elapsedRealtime();
            AdResult data = AdResult.createError(this, code, msg);
            adResult = data;
            mainHandler.post(() -> notifyFailed(current, data));
        }
        // When there was no callback, a fresh AdErrorFilter is built from code and msg so the
        // failure can still be reported.
        if (!silent && (report == null || report.length == 0 || report[0])) {
            AdErrorFilter adErrorFilter = adResult != null ? adResult.getError() : new AdErrorFilter(code, msg);
            AdEventReporter.reportRequestFail(initialSpace, placement, this, adErrorFilter);
        }
        // Only for this one error code, and only for adapters of the AbstractAdHandler family, the
        // SDK is initialised again using the application instance.
        if(code==-16 && (this instanceof AbstractAdHandler)){
            AbstractAdHandler.initSdk(MusicApplication.getInstance());
        }
    }

    /**
     * Mirrors fail: the callback is consumed once and delivered through the main handler. The
     * success report is sent even when no callback was waiting.
     */
    protected void succeed(AdResult data) {
        AdCallback current = callback;
        if (current != null) {
            callback = null;
            loadEndTime = SystemClock.elapsedRealtime();
            mainHandler.post(() -> notifySuccess(current, data));
        }
        if (!silent) {
            AdEventReporter.reportRequest(initialSpace, placement, this);
        }
    }

    /**
     * Goes through the same listener as display events, so it is reported as an impression failure
     * against currentSpace.
     */
    public void reportError(int code, String msg) {
        getAdListener().onFailed(code, msg);
    }

    public abstract void resumeAd();

    public abstract void showWithTag(Activity activity, String tag);

    public abstract void destroy();

    public abstract void onActivityResume(Activity activity);

    public void clearFlags() {
        if (flags != null) {
            flags.clear();
        }
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    /**
     * Showing stamps showTime; clearing sets it to 0, which getShowDuration treats as never shown.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
        if (shown) {
            showTime = SystemClock.elapsedRealtime();
        } else {
            showTime = 0;
        }
    }

    /**
     * The array is only allocated on the first flag, which keeps adapters without flags from
     * allocating one.
     */
    public void addFlag(int flag) {
        if (flags == null) {
            flags = new SparseBooleanArray();
        }
        flags.put(flag, true);
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * 设置一个优先级
     */
    public AdAdapter withPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 设置为预加载广告
     */
    public AdAdapter withPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AdAdapter withTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
        return this;
    }

    /**
     * Must be set before startLoad; fail and succeed clear it once used, so a reused adapter needs
     * a new callback for each load.
     */
    public AdAdapter withCallback(AdCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCurrentSpace(AdSpace currentSpace) {
        this.currentSpace = currentSpace;
    }

    public AdAdapter withRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public abstract AdView getView(Activity activity);

    public abstract String getMediationSource();

    public abstract String getResponseId();

    public abstract String getAdHeadline(int format);

    public AdPlacement getPlacement() {
        return placement;
    }

    public abstract String getAdBodyText(int format);

    public AdView getView() {
        return view;
    }

    public String getNetworkType() {
        return networkType;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getEcpmFloor() {
        return placement.getUpEcpmFloor();
    }

    /**
     * Only meaningful after a load ended with a pending callback; otherwise loadEndTime keeps its
     * old value or stays 0.
     */
    public final long getLoadDuration() {
        return loadEndTime - loadStartTime;
    }

    // 延迟创建的事件监听器
    protected AdListener2 getAdListener() {
        if (listener == null) {
            listener = new AdListener2() {
                // Set by onShown and later passed to finishRewardFlow in onClose, so the reward
                // flow learns whether onShown happened during this display.
                public boolean shownFlag;
                // The format checks are captured when the listener is first built, from the
                // placement held at that moment.
                final boolean isRewardedInterstitial = placement.getFormat() == AdPlacement.AD_FORMAT_REWARDED_INTERSTITIAL;
                final boolean isReward = placement.getFormat() == AdPlacement.AD_FORMAT_REWARD;
                final boolean isInterstitial = placement.getFormat() == AdPlacement.AD_FORMAT_INTERSTITIAL;
                final boolean isVastAd = AdAdapter.this instanceof VastNativeAd;

                @Override
                public void onMediaStart(MediaEvents events) {
                    videoStarted = true;
                    AdEventReporter.reportClick(currentSpace, placement, AdAdapter.this, events);
                }

                @Override
                public void onStart() {
                    onMediaStart(null);
                }

                @Override
                public void onShown() {
                    // Reports through reportEnd. When currentSpace is set and tracking was enabled
                    // with withTrackEnabled, it also asks RewardAdManager2 to prepare the rewarded
                    // ad.
                    shownFlag = true;
                    AdEventReporter.reportEnd(currentSpace, placement, AdAdapter.this);
                    if (currentSpace != null && AdAdapter.this.trackEnabled) {
                        RewardAdManager2.getInstance().prepareRewardedAd(currentSpace, placement, AdAdapter.this);
                    }
                }

                @Override
                public void onFinish(AdEvents adEvents) {
                    if (currentSpace == null) return;
                    AdEventReporter.reportImpress(currentSpace, placement, AdAdapter.this);
                    if ((isRewardedInterstitial || isReward || isInterstitial || isVastAd)) {
                        if (isReward && AdAdapter.this instanceof FacebookRewardedVideoProvider) {
                            AppAdUtils.getInstance().pauseMusicForAd();
                        }
                    }
                    String spaceName = currentSpace.getSpaceName();
                    // For these three space names an interstitial placement also triggers onShown
                    // right after the impression, since it may have no separate reward event.
                    boolean impressEvent = "lite-download-rewarded".equals(spaceName)
                            || "lite-scene-guide-rewarded".equals(spaceName)
                            || "lite-popup-rewarded".equals(spaceName);
                    if (impressEvent && isInterstitial && currentSpace != null) {
                        onShown();
                    }
                    AdConflictGuard.getInstance().recordShow(spaceName);
                }

                @Override
                public void onFailed(int code, String msg) {
                    AdEventReporter.reportImpressFail(currentSpace, placement, AdAdapter.this, code, msg);
                }

                @Override
                public void onComplete() {
                    // An impression event without OMID events takes the same path as onFinish.
                    onFinish(null);
                }

                @Override
                public void onClose() {
                    if (currentSpace == null) return;
                    String spaceName = currentSpace.getSpaceName();
                    if (isRewardedInterstitial || isReward || isInterstitial) {
                        if ("lite-download-rewarded".equals(spaceName)) {
                            // shownFlag tells the reward flow whether onShown was reached during
                            // this display.
                            RewardAdManager.getInstance().finishRewardFlow(shownFlag);
                        }
                        if (isReward && AdAdapter.this instanceof FacebookRewardedVideoProvider) {
                            AppAdUtils.getInstance().resumeMusicAfterAd();
                        }
                        if (isInterstitial) {
                            if ("lite-startup".equals(spaceName)) {
                                AppOpenAdManager.getInstance().clearCurrentAd();
                            } else if ("lite-play-interstitial".equals(spaceName)) {
                                AdSubGuideManager.getInstance().showGuideIfNeeded(true);
                            }
                        }
                    }
                    AdEventReporter.reportAdClosed(AdAdapter.this);
                    AdConflictGuard.getInstance().recordShow(spaceName);
                }

            };
        }
        return listener;
    }

    public final long getShowDuration() {
        // Returns 0 while not shown; otherwise gives the time in milliseconds since
        // setShown(true), based on elapsedRealtime, so device sleep time is included.
        if (showTime == 0) {
            return 0L;
        }
        return SystemClock.elapsedRealtime() - showTime;
    }

    public int getRank() {
        return rank;
    }

    public AdSpace getCurrentSpace() {
        return currentSpace;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdSpace getInitialSpace() {
        return initialSpace;
    }

    public final boolean isVideoStarted() {
        return videoStarted;
    }
}
