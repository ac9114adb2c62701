// Stand-in for Facebook Audience Network (not served by any registry): a rewarded interstitial showing the
// placeholder ad; closing it counts as completing it.
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends FullScreenAd<RewardedInterstitialAdListener> {
    public RewardedInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedInterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedInterstitialAdLoadConfigBuilder();
    }

    public void loadAd(RewardedInterstitialLoadAdConfig config) {
        load(config.listener);
    }

    @Override
    protected void onClosed(RewardedInterstitialAdListener listener) {
        // Completion is reported on every close, whereas Audience Network reports it only once the
        // reward has been earned.
        listener.onRewardedInterstitialCompleted();
        listener.onRewardedInterstitialClosed();
    }

    public static final class RewardedInterstitialAdLoadConfigBuilder {
        private RewardedInterstitialAdListener listener;

        public RewardedInterstitialAdLoadConfigBuilder withAdListener(RewardedInterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedInterstitialLoadAdConfig build() {
            return new RewardedInterstitialLoadAdConfig(listener);
        }
    }

    public static final class RewardedInterstitialLoadAdConfig {
        private final RewardedInterstitialAdListener listener;

        private RewardedInterstitialLoadAdConfig(RewardedInterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
