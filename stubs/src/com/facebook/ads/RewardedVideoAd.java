// Stand-in for Facebook Audience Network (not served by any registry): a rewarded video showing the placeholder
// ad; closing it counts as watching it to the end.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdExtendedListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.listener);
    }

    @Override
    protected void onClosed(RewardedVideoAdExtendedListener listener) {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
        listener.onRewardedVideoActivityDestroyed();
    }

    public static final class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdExtendedListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdExtendedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Every placeholder is a rewarded experience. */
        public RewardedVideoAdLoadConfigBuilder withAdExperience(AdExperienceType type) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdExtendedListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdExtendedListener listener) {
            this.listener = listener;
        }
    }
}
