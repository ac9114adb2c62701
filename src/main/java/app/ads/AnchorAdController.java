/*
 * Runs a singleton, main-looper timer that requests, refreshes and finally releases the
 * "lite-anchor" ad across the scenes configured for that space. loadScene copies a scene's wait
 * time, exposure duration and refresh interval into counters and advances sceneIndex. Handler
 * message 1000 ticks once a second and counts these down, calling requestAd when an ad is due.
 * requestAd asks AdcManager for a display and keeps the result in adHolder. setVisible decides
 * whether ticks count, reset restarts from the first scene, and clear stops the timer and any
 * pending request.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.Observer;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import ads3.AbstractAdHandler;
import app.ads.ui.NativeAdController;
import app.image.ImageLoader;

public class AnchorAdController {

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private volatile static AnchorAdController instance;

    /**
     * This holds the latest loaded ad. Before a new ad takes its place, the old adapter is handed
     * to releaseProcess.
     */
    private AdResult adHolder;

    /**
     * consumeShowChange compares these two counts to report each newly shown ad once.
     */
    private int lastShownCount = 0;
    private int shownCount = 0;
    /**
     * These are second countdowns loaded from the current scene by loadScene.
     */
    private int waitSeconds;
    private int exposureSeconds;
    private int intervalSeconds;
    private int sceneIndex;
    private boolean hasScene;
    private boolean visible;
    private AdLoader2 adRequest;
    /**
     * This is true while a display request is in flight, which stops requestAd from starting a
     * second one.
     */
    private boolean loading = false;
    private AdScene scene;
    private Observer<Object> initObserver;
    /**
     * Each message 1000 is one tick. While the wait time remains, the countdown drops only on
     * visible ticks, but the next tick is always scheduled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (waitSeconds > 0) {
                if (visible) {
                    waitSeconds--;
                }
                handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
            } else {
                // At least one ad has been shown in this scene. Visible ticks consume exposure and
                // interval time. When the interval reaches zero, a new ad is requested instead of
                // scheduling another tick, and the request's callbacks restart ticking.
                if (shownCount > 0) {
                    if (exposureSeconds > 0 && visible) { // 广告曝光时间内
                        // 广告可见
                        exposureSeconds--;
                        if (intervalSeconds > 0) {
                            intervalSeconds--;
                            handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
                        } else {
                            requestAd();
                        }
                    } else {
                        // While hidden with exposure left, ticks continue without counting
                        // anything down.
                        if (exposureSeconds > 0) { // 广告不可见
                            handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
                        } else { // 广告曝光时间已结束, 刷新
                            LiveEventBus.get("notification_ad_anchor_success").post(null);
                            loadScene();
                            if (hasScene) {
                                requestAd();
                            } else {
                                release();
                            }
                        }
                    }
                } else {
                    // No ad has been shown yet in this scene, so whenever a scene exists an ad is
                    // requested right away. This branch schedules no further tick itself.
                    if (exposureSeconds > 0 && visible) { // 广告曝光时间内
                        if (hasScene) {
                            requestAd();
                        }
                    } else {
                        if (exposureSeconds > 0) { // 广告不可见
                            if (hasScene) {
                                requestAd();
                            }
                        } else { // 广告曝光时间已结束, 刷新
                            loadScene();
                            if (hasScene) {
                                requestAd();
                            }
                        }
                    }
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    private AnchorAdController() {
    }

    /**
     * This sets hasScene to false when the space is missing, has no scenes, or sceneIndex is past
     * the end. With two scenes, for example, the third call finds index 2 and sets hasScene false.
     * It leaves the other fields as they were in that case.
     */
    private void loadScene() {
        AdSpace adSpace = AdcManager.getInstance().getSpaces().get("lite-anchor");
        if (adSpace != null) {
            List<AdScene> scenes = adSpace.getScenes();
            if (scenes != null && scenes.size() > 0) {
                if (sceneIndex < scenes.size()) {
                    scene = scenes.get(sceneIndex);
                    waitSeconds = scene.getTimeSpan();
                    exposureSeconds = scene.getExposureDuration();
                    intervalSeconds = scene.getTimeInterval();
                    shownCount = 0;
                    lastShownCount = 0;
                    sceneIndex++;
                    hasScene = true;
                } else {
                    hasScene = false;
                }
            } else {
                hasScene = false;
            }
        } else {
            hasScene = false;
        }
    }

    /**
     * Only when the ad SDK is not yet ready, this keeps exactly one observer on "init_end",
     * replacing any earlier one. When init ends, the observer removes itself. If no request is in
     * flight, it also drops pending ticks, restarts from the first scene and requests again.
     */
    private void observeInit() {
        if (AbstractAdHandler.sdkReady) {
            return;
        }
        if (initObserver != null) {
            LiveEventBus.get("init_end").removeObserver(initObserver);
        }
        initObserver = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                LiveEventBus.get("init_end").removeObserver(this);
                if (loading) {
                    return;
                }
                handler.removeMessages(1000);
                reset();
                requestAd();
            }
        };
        LiveEventBus.get("init_end").observeForever(initObserver);
    }

    /**
     * This destroys the held ad and cancels the pending display request. It does not stop the
     * handler's ticks.
     */
    private void release() {
        scene = null;
        if (adHolder != null) {
            if (adHolder.getAdapter() != null) {
                adHolder.getAdapter().destroy();
            }
            adHolder = null;
        }

        AdcManager.getInstance().releaseDisplay(adRequest);
        adRequest = null;
    }

    public static AnchorAdController getInstance() {
        if (instance == null) {
            synchronized (AnchorAdController.class) {
                if (instance == null) {
                    instance = new AnchorAdController();
                }
            }
        }
        return instance;
    }

    public AdAdapter getAd() {
        if (adHolder != null) {
            return adHolder.getAdapter();
        } else {
            return null;
        }
    }

    public void requestAd() {
        // While a wait time remains, this only schedules the next tick, and the tick counts the
        // wait down.
        if (waitSeconds > 0) {
            String log = "anchor waitTime---->" + waitSeconds;
            handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
        } else {
            String log = "" + exposureSeconds + "---->" + intervalSeconds;
            if (!loading) {
                if (hasScene) {
                    loading = true;
                    // Any earlier display request is released before a new one replaces it.
                    AdcManager.getInstance().releaseDisplay(adRequest);
                    adRequest = AdcManager.getInstance().startDisplayWithScene("lite-anchor", scene,false, new AdRequestListener() {
                        // This path succeeds without a result object. It posts a null
                        // notification, releases the held ad and counts a showing. It restarts
                        // ticking only if the scene's interval is positive, then checks again for
                        // SDK initialisation.
                        @Override
                        public void onSuccess() {
                            LiveEventBus.get("notification_ad_anchor_success").post(null);
                            adRequest = null;
                            if (adHolder != null) {
                                AdcManager.getInstance().releaseProcess(adHolder.getAdapter());
                                adHolder = null;
                            }
                            shownCount++;
                            intervalSeconds = scene.getTimeInterval();
                            if (intervalSeconds > 0) {
                                handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
                            }
                            loading = false;
                            observeInit();
                        }

                        @Override
                        public void onResult(AdResult result) {
                            adRequest = null;
                            // A result is applied only while a scene is active. Applying it swaps
                            // in the new ad, counts it as shown and notifies listeners with it.
                            if (hasScene) {
                                if (adHolder != null) {
                                    AdcManager.getInstance().releaseProcess(adHolder.getAdapter());
                                }
                                adHolder = result;
                                shownCount++;
                                LiveEventBus.get("notification_ad_anchor_success").post(adHolder);
                                loading = false;
                                intervalSeconds = scene.getTimeInterval();
                                // All pending ticks are cleared first, so only one tick chain
                                // runs, and a positive interval restarts it at once.
                                handler.removeCallbacksAndMessages(null);
                                if (intervalSeconds > 0) {
                                    handler.sendMessage(handler.obtainMessage(1000));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * This returns true once for each change in shownCount. For example, with shownCount 2 and
     * lastShownCount 1 it returns true and syncs them, and the next call returns false.
     */
    public boolean consumeShowChange() {
        if (lastShownCount != shownCount) {
            lastShownCount = shownCount;
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is true only for a native-view NativeAdController whose video player, found in the
     * activity, is in the playing state.
     */
    public boolean isVideoPlaying(Activity activity) {
        if (adHolder == null) {
            return false;
        } else {
            AdAdapter adapter = adHolder.getAdapter();
            if (adapter == null) {
                return false;
            }
            if (!(adapter instanceof NativeAdController)) {
                return false;
            }
            if (!adapter.isNativeView()) {
                return false;
            }
            Jzvd jzvd = ((NativeAdController) adapter).findVideoPlayer(activity);
            if (jzvd == null) {
                return false;
            } else {
                return jzvd.state == Jzvd.STATE_PLAYING;
            }
        }
    }

    /**
     * Native adapters reattach into the given view. Other adapters fetch (and re-attach) their view
     * only for formats 4 and 8, and only while the activity is alive.
     */
    public void showAd(Activity activity, View view) {
        AdAdapter adapter = getAd();
        if (adapter != null) {
            if (!ImageLoader.isContextDestroyed(activity)) {
                if (adapter instanceof NativeAdController) {
                    ((NativeAdController) adapter).reattachWebView(activity, view);
                } else {
                    int format = adapter.getPlacement().getFormat();
                    if (format == 4 || format == 8) {
                        adapter.getView(activity);
                    }
                }
            }
        }
    }

    /**
     * This goes back to the first scene and reloads its counters, but it does not request an ad
     * itself.
     */
    public void reset() {
        sceneIndex = 0;
        loadScene();
    }

    /**
     * Becoming visible drops pending ticks and starts a single fresh chain one second later.
     * Becoming hidden only clears the flag, so ticks keep running without counting.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(handler.obtainMessage(1000), 1000);
        }
        this.visible = visible;
    }

    /**
     * This asks AdcManager to cache the current scene. It does nothing when no scene is active.
     */
    public void refreshScene() {
        if (hasScene && scene != null) {
            AdcManager.getInstance().startCachingScene("lite-anchor", scene, 0);
        }
    }

    /**
     * This stops ticking and cancels any pending request, but keeps adHolder, the scene and the
     * counters, so setVisible(true) can resume the timer.
     */
    public void clear() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AdcManager.getInstance().releaseDisplay(adRequest);
        adRequest = null;
        loading = false;
    }

    public AdResult getAdHolder() {
        return adHolder;
    }
}
