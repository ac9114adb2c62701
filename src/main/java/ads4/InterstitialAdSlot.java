/*
 * Loads a full-screen Google Mobile Ads interstitial for a placement and shows it on demand.
 * tryLoad checks the OS and SDK state and issues an asynchronous load. The load callback stores
 * the ad, attaches a full-screen content callback and reports success or failure through the base
 * handler. showWithTag shows the stored ad in the given Activity. Dismiss, show and click events
 * are forwarded to the listener fetched at that moment, and destroy drops the ad and both
 * callbacks.
 */
package ads4;

import android.app.Activity;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import ads.AdResult;
import ads3.AbstractAdHandler;

import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;

public class InterstitialAdSlot extends AbstractAdHandler {
    /**
     * Set only by a successful load; cleared on load failure, show failure and destroy. While
     * null, showWithTag does nothing beyond the base call.
     */
    private AdManagerInterstitialAd interstitialAd;

    public InterstitialAdSlot(AdSpace initialSpace, AdPlacement placement) {
        super(initialSpace, placement);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // listener is fetched before show, so the content callbacks, which read the field, find it
        // once the ad opens.
        if (interstitialAd != null) {
            listener = getAdListener();
            interstitialAd.show(activity);
            // The fill report is sent on every show of a stored ad while a current space exists,
            // without consulting AnchorAdController as the banner and native slots do.
            if(currentSpace != null){
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    @Override
    protected boolean tryLoad() {
        // Precondition: placement must be non-null, since its ID is read below without a check.
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }
        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(MusicApplication.getInstance(), placement.getPlacementID(),
                adRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The field is written before succeed, so code reacting to success can
                        // already show the ad.
                        InterstitialAdSlot.this.interstitialAd = interstitialAd;
                        InterstitialAdSlot.this.interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        if (listener != null) {
                                            listener.onClose();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        // A show failure discards the ad so it cannot be shown
                                        // again, and is reported through reportError rather than
                                        // fail.
                                        InterstitialAdSlot.this.interstitialAd = null;
                                        reportError(adError.getCode(), adError.getMessage());
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                        if (listener != null) {
                                            listener.onShow();
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        if (listener != null) {
                                            listener.onClick();
                                        }
                                    }
                                });
                        // Revenue tracking is bound only after success has been reported.
                        succeed(AdResult.createResult(initialSpace, placement, InterstitialAdSlot.this));
                        AdRevenueTracker.bindPaidEventListener(interstitialAd, InterstitialAdSlot.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The ad is cleared before fail, so anything fail triggers sees no stored
                        // ad.
                        interstitialAd = null;
                        fail(loadAdError.getCode(), loadAdError.getMessage());
                    }
                });
        // True only means the request was issued; the outcome arrives through the callback above.
        return true;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
        // With the content callback detached and these fields cleared, no later SDK event reaches
        // a listener.
        callback = null;
        listener = null;
    }

    @Override
    public String getMediationAdapterName() {
        // Both this and getResponseId return null before a load succeeds or after destroy.
        if (interstitialAd != null && interstitialAd.getResponseInfo() != null) {
            return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getResponseId() {
        if (interstitialAd != null && interstitialAd.getResponseInfo() != null) {
            return interstitialAd.getResponseInfo().getResponseId();
        }
        return null;
    }
}
