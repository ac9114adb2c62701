// Stand-in for Facebook Audience Network (not served by any registry): rewarded interstitial events.
package com.facebook.ads;

public interface RewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();
}
