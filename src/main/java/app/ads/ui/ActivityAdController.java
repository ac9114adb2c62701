/*
 * Shows the ad in a separate screen instead of building a view here. showAd registers this
 * controller with BPAdActivity as the pending ad, starts that activity and reports the fill. The
 * shown screen can then hand back its AdView through setAdView and send playback and close
 * callbacks through notifyMediaEvents and notifyClose. Both forward to the listener that showAd
 * creates. release clears that listener and frees the AdView's 1x1 web view.
 */
package app.ads.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.ui.mall.view.BPWebView;

import ads.AdListener2;

import app.ads.AdEventReporter;

public class ActivityAdController extends AdPlacement2 {

    public ActivityAdController(AdSpace adSpace, AdPlacement placement, OfflineAdBean bpAdBean) {
        super(adSpace, placement, bpAdBean);
    }

    @Override
    public void releaseWebView(BPWebView webView) {
        super.releaseWebView(webView);
    }

    @Override
    public void showAd(Activity activity, String appSource) {
        super.showAd(activity, appSource);

        adListener = createAdListener();

        // The controller is registered as pending before startActivity, so it is in place by the
        // time the intent is sent.
        BPAdActivity.setPendingAd(this);
        activity.startActivity(new Intent(activity, BPAdActivity.class));

        if (adSpace != null) {
            AdEventReporter.reportClientFilled(adSpace, placement, this);
        }
    }

    @Override
    public void attachWebView(BPWebView webView) {
        super.attachWebView(webView);
    }

    @Override
    public void bindImage(ImageView nativeMainImage) {
        super.bindImage(nativeMainImage);
    }

    public BPWebView getWebView() {
        return webView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    public void notifyMediaEvents(com.iab.omid.library.transsnet.adsession.media.MediaEvents mediaEvents) {
        // The field is copied to a local so the null check and the call use the same listener even
        // if release clears the field between them.
        AdListener2 lsn = adListener;
        if (lsn != null) lsn.onMediaStart(mediaEvents);
    }

    public void notifyClose() {
        AdListener2 lsn = adListener;
        if (lsn != null) lsn.onClose();
    }

    @Override
    public void release() {
        pendingAdView = null;
        adListener = null;
        // adView is read before it is nulled so its 1x1 web view can still be released.
        AdView currentAdView = adView;
        if (currentAdView != null) {
            releaseWebView(currentAdView.getWv1X1());
        }
        adView = null;
    }
}
