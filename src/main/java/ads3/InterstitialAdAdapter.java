/*
 * Loads one full-screen interstitial through InterstitialAd.load and shows it on request. tryLoad
 * checks OS support and SDK readiness, then starts an asynchronous load. On success the callback
 * stores the ad, installs the full-screen callbacks and reports success; on failure it reports
 * through fail. showWithTag shows only when an ad is stored, and destroy drops the ad along with
 * the handler's callback and listener.
 */
package ads3;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;
import ads.AdResult;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdAdapter extends AbstractAdHandler {
    /**
     * Set when a load succeeds; cleared when loading or showing fails and by destroy.
     */
    private InterstitialAd interstitialAd;

    public InterstitialAdAdapter(AdSpace initialSpace, AdPlacement placement) {
        super(initialSpace, placement);
    }

    @Override
    protected boolean tryLoad() {
        // The OS check runs before the SDK check here, so a device that fails both reports -10.
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }
        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        AdRequest adRequest = createAdRequest();
        // The load uses the application context. Returning true below means only that the request
        // started; the outcome arrives later through this callback.
        InterstitialAd.load(MusicApplication.getInstance(), placement.getPlacementID(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // The callbacks are installed before succeed, so the ad already reports
                        // clicks, dismissal and show failures when callers learn of the fill.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (listener != null)
                                    listener.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Dismissal reaches the listener as onClose, using the listener
                                // fetched in showWithTag.
                                if (listener != null)
                                    listener.onClose();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // A show failure drops the ad, so later showWithTag calls do
                                // nothing until a new load succeeds; the error goes through
                                // reportError rather than fail.
                                interstitialAd = null;
                                reportError(adError.getCode(), adError.getMessage());
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // The listener's impression is raised when the ad is shown full
                                // screen, not from onAdImpression above.
                                if (listener != null)
                                    listener.onAdImpression();
                            }
                        });
                        succeed(AdResult.createResult(initialSpace, placement, InterstitialAdAdapter.this));
                        AdRevenueTracker.bindPaidEventListener(ad, InterstitialAdAdapter.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        fail(loadAdError.getCode(), loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
        return true;
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        if (interstitialAd != null) {
            // The listener is refreshed before show so the full-screen callbacks reach the current
            // one.
            listener = getAdListener();
            interstitialAd.show(activity);
            // The fill report is skipped when no current space is set.
            if (currentSpace != null) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    @Override
    public String getMediationAdapterName() {
        // Null when no ad is stored or the ad has no response info.
        return interstitialAd != null && interstitialAd.getResponseInfo() != null
                ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    @Override
    public String getResponseId() {
        return interstitialAd != null && interstitialAd.getResponseInfo() != null
                ? interstitialAd.getResponseInfo().getResponseId() : null;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Removing the full-screen callback stops the dropped ad from calling back into this
            // handler.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
        callback = null;
        listener = null;
    }
}
