// Stand-in for Google Mobile Ads (not served by any registry): a native ad with placeholder assets; its view reports the
// impression and paid value, a tap on it the click.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final String unitId;
    private final AdListener listener;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;
    private boolean impressionSent;
    private boolean destroyed;

    public NativeAd(String unitId, AdListener listener) {
        this.unitId = unitId;
        this.listener = listener;
        this.mediaContent = new MediaContent(unitId);
    }

    /**
     * Headline, body (the unit id) and call to action are fixed in this stub; the SDK returns the
     * served ad's assets.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return unitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (impressionSent || destroyed) return;
        impressionSent = true;
        if (listener != null) listener.onAdImpression();
        // This stub always reports a zero value, unlike a served ad's real earnings.
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
    }

    void performClick() {
        if (!destroyed && listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
        }
    }
}
