// Stand-in for Google Mobile Ads (not served by any registry): a banner view: a load puts the placeholder block in it and reports
// loaded; it reports an impression (and its paid value) when shown and a click when tapped.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each load, posted to the main thread, fills the banner with a placeholder block and reports
 * loaded, never failing. Unlike the SDK, which fetches the ad over the network, it ignores the
 * request. A missing ad size falls back to full width and wrapped height.
 */
public class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionSent;
    private boolean destroyed;
    private final VideoController videoController = new VideoController();

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (destroyed) return;
            removeAllViews();
            TextView block = StandInAds.placeholder(getContext(), adUnitId);
            float density = getResources().getDisplayMetrics().density;
            int w = adSize != null ? Math.round(adSize.getWidth() * density) : LayoutParams.MATCH_PARENT;
            int h = adSize != null ? Math.round(adSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
            block.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            addView(block, new LayoutParams(w, h));
            responseInfo = new ResponseInfo();
            impressionSent = false;
            if (adListener != null) adListener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null) reportImpression();
    }

    private void reportImpression() {
        if (impressionSent || destroyed) return;
        impressionSent = true;
        if (adListener != null) adListener.onAdImpression();
        // The paid value is always zero micros of USD with unknown precision, unlike the SDK,
        // which reports what the impression earned.
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
