// Stand-in for Google Mobile Ads (not served by any registry): a full-screen ad; a load hands back the placeholder ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

public class AppOpenAd extends FullScreenAd {
    protected AppOpenAd(String unitId) {
        super(unitId);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    public static void load(Context context, String unitId, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback) {
        StandInAds.post(() -> callback.onAdLoaded(new AppOpenAd(unitId)));
    }

    public void show(Activity activity) {
        showIn(activity, null);
    }
}
