// Stand-in for Google Mobile Ads (not served by any registry): a full-screen ad; a load hands back the placeholder ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInAds.post(() -> callback.onAdLoaded(new InterstitialAd(unitId)));
    }

    public void show(Activity activity) {
        showIn(activity, null);
    }
}
