// Stand-in for Facebook Audience Network (not served by any registry): a banner. A load puts the placeholder ad in
// it and reports loaded; it reports the impression once it is on a window and a click when tapped.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        StandInAudienceNetwork.post(() -> {
            if (destroyed || listener == null) return;
            // Audience Network requests an ad from its servers, but here any non-empty placement
            // id gets the local placeholder.
            AdError error = StandInAudienceNetwork.loadError(placementId);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            removeAllViews();
            TextView block = StandInAudienceNetwork.placeholder(getContext(), placementId);
            float density = getResources().getDisplayMetrics().density;
            int w = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
            block.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
            addView(block, new LayoutParams(w, Math.round(adSize.getHeight() * density)));
            loaded = true;
            impressionLogged = false;
            listener.onAdLoaded(this);
            // The impression is counted as soon as the view is on a window, whereas Audience
            // Network waits until the ad is visible on screen.
            if (isAttachedToWindow()) logImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) logImpression();
    }

    private void logImpression() {
        if (impressionLogged || destroyed || listener == null) return;
        impressionLogged = true;
        listener.onLoggingImpression(this);
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
