// Stand-in for Facebook Audience Network (not served by any registry): a native ad bound to the app's own layout.
// The media view shows the placeholder; the impression is reported once the layout is on a window, a click when a
// registered view is tapped.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final List<View> clickViews = new ArrayList<>();
    private View adView;
    private View.OnAttachStateChangeListener attachListener;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        unregisterView();
        if (!loaded || destroyed || view == null) return;
        adView = view;
        if (mediaView != null) mediaView.showPlaceholder(getPlacementId());
        if (clickableViews != null) {
            for (View v : clickableViews) {
                if (v == null) continue;
                v.setOnClickListener(x -> {
                    if (listener != null) listener.onAdClicked(this);
                });
                clickViews.add(v);
            }
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    logImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };
            view.addOnAttachStateChangeListener(attachListener);
        }
    }

    private void logImpression() {
        if (impressionLogged || destroyed || listener == null) return;
        impressionLogged = true;
        listener.onLoggingImpression(this);
    }

    @Override
    public void unregisterView() {
        for (View v : clickViews) v.setOnClickListener(null);
        clickViews.clear();
        if (adView != null && attachListener != null) adView.removeOnAttachStateChangeListener(attachListener);
        adView = null;
        attachListener = null;
    }

    @Override
    public void destroy() {
        unregisterView();
        super.destroy();
    }
}
