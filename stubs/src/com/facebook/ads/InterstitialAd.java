// Stand-in for Facebook Audience Network (not served by any registry): an interstitial showing the placeholder ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * No server request is made here, unlike Audience Network, so the load succeeds for any
     * non-empty placement id.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.listener);
    }

    @Override
    protected void onShown(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
    }

    @Override
    protected void onClosed(InterstitialAdListener listener) {
        listener.onInterstitialDismissed(this);
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
