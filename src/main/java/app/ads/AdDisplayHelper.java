/*
 * Thin wrappers that start displaying a named ad space through AdcManager and then hand the
 * resulting loader back through the listener. Interstitial and generic spaces are shown at a given
 * depth. Startup is shown under a key that depends on whether the launch was cold or warm.
 */
package app.ads;

import com.obrerel.biz.adc.AdcManager;

import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;

/**
 * In each method, onRequestStarted fires right after the display call returns, with whatever loader
 * it returned (null when no request started).
 */
public class AdDisplayHelper {
    /**
     * The default is a no-op, so callers that don't need the loader can pass a plain request
     * listener implementation.
     */
    public interface AdShowListener extends AdRequestListener {
        default void onRequestStarted(String spaceName, AdLoader2 loader2) {
        }
    }

    public static void showInterstitial(int depth, AdShowListener listener) {
        String spaceName = "lite-play-interstitial";
        AdLoader2 loader2 = AdcManager.getInstance().startDisplayAt(spaceName, depth, false, listener);
        if (listener != null) {
            listener.onRequestStarted(spaceName, loader2);
        }
    }

    /**
     * The key "cold_start" or "warm_start" picks which startup variant AdcManager displays. The
     * same keys are used when caching in OfflineAdManager.preloadStartupAds.
     */
    public static void showStartup(boolean oneShow, AdShowListener listener, boolean isColdStart) {
        String spaceName = "lite-startup";
        AdLoader2 loader2 = AdcManager.getInstance().startDisplayWithKey(spaceName, oneShow, isColdStart ? "cold_start" : "warm_start", listener);
        if (listener != null) {
            listener.onRequestStarted(spaceName, loader2);
        }
    }

    /**
     * Same path as showInterstitial, but for any space name the caller supplies.
     */
    public static void showAdSpace(String spaceName, AdShowListener listener, int depth) {
        AdLoader2 loader2 = AdcManager.getInstance().startDisplayAt(spaceName, depth, false, listener);
        if (listener != null) {
            listener.onRequestStarted(spaceName, loader2);
        }
    }
}
