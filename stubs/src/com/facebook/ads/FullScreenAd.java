// Stand-in for Facebook Audience Network (not served by any registry): what the full-screen formats share. A load
// hands back the placeholder ad; show puts it over the resumed activity once and reports the impression, a tap
// the click, and closing it the format's own end events.
package com.facebook.ads;

import android.content.Context;

public abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    protected L listener;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    protected void load(L adListener) {
        listener = adListener;
        loaded = false;
        StandInAudienceNetwork.post(() -> {
            if (destroyed || listener == null) return;
            AdError error = StandInAudienceNetwork.loadError(placementId);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdInvalidated() {
        return !loaded || destroyed;
    }

    /** Shows the ad once; an ad not loaded, or with no screen to show in, reports an error. */
    public boolean show() {
        if (listener == null) return false;
        if (isAdInvalidated()) {
            listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Show called before the ad loaded"));
            return false;
        }
        boolean shown = StandInAudienceNetwork.showFullScreen(placementId, () -> {
            if (listener != null) listener.onAdClicked(this);
        }, () -> {
            if (listener != null) onClosed(listener);
        });
        if (!shown) {
            listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "No activity to show in"));
            return false;
        }
        loaded = false;
        onShown(listener);
        listener.onLoggingImpression(this);
        return true;
    }

    protected void onShown(L listener) {
    }

    protected abstract void onClosed(L listener);

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
