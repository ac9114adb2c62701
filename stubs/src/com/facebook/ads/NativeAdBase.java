// Stand-in for Facebook Audience Network (not served by any registry): a native ad with placeholder assets (the
// headline "Ad", the placement id as its text); a load reports the media cached (if asked) and loaded.
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        NONE, ALL
    }

    public enum AdCreativeType {
        IMAGE, VIDEO
    }

    private final String placementId;
    protected NativeAdListener listener;
    protected boolean loaded;
    protected boolean destroyed;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        StandInAudienceNetwork.post(() -> {
            if (destroyed || listener == null) return;
            // No server request is made here, unlike Audience Network, so any non-empty placement
            // id gets filled.
            AdError error = StandInAudienceNetwork.loadError(placementId);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            loaded = true;
            if (config.mediaCacheFlag == MediaCacheFlag.ALL) listener.onMediaDownloaded(this);
            listener.onAdLoaded(this);
        });
    }

    public AdCreativeType getAdCreativeType() {
        // This is always IMAGE here, whereas Audience Network reports the loaded ad's creative
        // type, including VIDEO.
        return AdCreativeType.IMAGE;
    }

    public String getAdHeadline() {
        // This is fixed placeholder text, where Audience Network returns the loaded ad's own
        // headline.
        return loaded ? "Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? placementId : null;
    }

    public String getAdvertiserName() {
        return loaded ? "Ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public abstract void unregisterView();

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;
        private MediaCacheFlag mediaCacheFlag = MediaCacheFlag.NONE;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            this.mediaCacheFlag = flag;
            return this;
        }

        /** The placeholder has no icon to preload. */
        public NativeAdLoadConfigBuilder withPreloadedIconView(int width, int height) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener, mediaCacheFlag);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;
        private final MediaCacheFlag mediaCacheFlag;

        private NativeLoadAdConfig(NativeAdListener listener, MediaCacheFlag mediaCacheFlag) {
            this.listener = listener;
            this.mediaCacheFlag = mediaCacheFlag;
        }
    }
}
