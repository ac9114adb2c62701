// Stand-in for Google Mobile Ads (not served by any registry): the container of a native ad's asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    /** Registers the ad: a tap on the view or its call to action is a click; showing it an impression. */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        OnClickListener click = v -> {
            if (nativeAd != null) nativeAd.performClick();
        };
        setOnClickListener(click);
        if (callToActionView != null) callToActionView.setOnClickListener(click);
        if (isAttachedToWindow() && ad != null) ad.recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.recordImpression();
    }

    public void destroy() {
        nativeAd = null;
        setOnClickListener(null);
        if (callToActionView != null) callToActionView.setOnClickListener(null);
    }
}
