/*
 * Forwards pause and resume to an ad adapter, and does nothing when the ad is null.
 */
package app.ads;

import ads.AdAdapter;

public class AdPlaybackUtil {
    public static void pause(AdAdapter ad) {
        if (ad == null) return;

        ad.pauseAd();
    }

    public static void resume(AdAdapter ad) {
        if (ad == null) return;

        ad.resumeAd();
    }
}
