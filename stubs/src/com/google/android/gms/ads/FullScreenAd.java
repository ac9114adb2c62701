// Stand-in for Google Mobile Ads (not served by any registry): what the full-screen formats share.
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Shows the placeholder in a dialog and grants any reward as soon as it shows, unlike the SDK,
 * which rewards once the user earns it.
 */
public abstract class FullScreenAd {
    protected final String unitId;
    protected final ResponseInfo responseInfo = new ResponseInfo();
    protected FullScreenContentCallback callback;
    protected OnPaidEventListener paidListener;

    protected FullScreenAd(String unitId) {
        this.unitId = unitId;
    }

    public String getAdUnitId() {
        return unitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    protected void showIn(Activity activity, OnUserEarnedRewardListener rewardListener) {
        StandInAds.showFullScreen(activity, unitId, callback, paidListener, rewardListener == null ? null
                : () -> rewardListener.onUserEarnedReward(new com.google.android.gms.ads.rewarded.RewardItem(1, "reward")));
    }
}
