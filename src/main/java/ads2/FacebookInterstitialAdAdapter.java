/*
 * Loads an Audience Network interstitial in tryLoad and shows it full screen in showWithTag.
 * Close, click and impression events are forwarded to the listener taken at show time. Load
 * results reach the owner through succeed and fail, and destroy releases the ad and clears the
 * callback and listener.
 */
package ads2;

import android.app.Activity;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ads.AdResult;
import app.ads.AdEventReporter;

public class FacebookInterstitialAdAdapter extends BaseAdAdapter {

    /**
     * Set by each tryLoad and nulled by destroy. showWithTag does nothing while it is null.
     */
    InterstitialAd interstitialAd;

    public FacebookInterstitialAdAdapter(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }
    @Override
    public void showWithTag(final Activity activity, String AdSpaceName) {
        super.showWithTag(activity, AdSpaceName);
        if(interstitialAd!=null){
            // The listener is stored before show() so that the dismissed, clicked and impression
            // callbacks reach it.
            this.listener=this.getAdListener();
            interstitialAd.show();
            // The fill is reported right after show() is called, whatever the displayed callback
            // later does.
            if(currentSpace!=null) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    @Override
    protected boolean tryLoad() {
        // Without a successful initAdSdk, this fails with -16 and returns false before any ad is
        // created.
        if(!sdkInitialized){
            fail(-16, "SDK init not complete");
            return false;
        }
        interstitialAd = new InterstitialAd(MusicApplication.getInstance(), placement.getPlacementID());
        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(listener != null){
                    listener.onClose();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fail(adError.getErrorCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Unlike the banner and native adapters, success is reported here without
                // comparing the callback's ad to the current field.
                succeed(AdResult.createResult(initialSpace, placement, FacebookInterstitialAdAdapter.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener != null){
                    listener.onAdClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        };

        InterstitialAd.InterstitialAdLoadConfigBuilder config=interstitialAd.buildLoadAdConfig().withAdListener(adListener);
        interstitialAd.loadAd(config.build());
        return true;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Cleared unconditionally, so calling destroy twice is harmless.
        interstitialAd = null;
        callback = null;
        listener = null;
    }

}
