// Stand-in for Google Mobile Ads (not served by any registry): an Ad Manager interstitial; a load hands back the placeholder ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String unitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        StandInAds.post(() -> callback.onAdLoaded(new AdManagerInterstitialAd(unitId)));
    }
}
