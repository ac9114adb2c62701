/*
 * Wraps an Audience Network rewarded interstitial. tryLoad creates a fresh ad and starts loading
 * it; its listener reports success or failure to the base adapter, and showWithTag displays the
 * loaded ad. Reward, close, click and impression callbacks go to listener, which showWithTag fills
 * just before show(). Impressions are also sent to AdEventReporter, and destroy releases the ad
 * and drops both callback references.
 */
package ads2;

import android.app.Activity;

import ads.AdResult;

import app.ads.AdEventReporter;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedInterstitialAdListener;

import ads3.AbstractAdHandler;

public class FacebookRewardedInterstitialProvider extends BaseAdAdapter {

    private RewardedInterstitialAd rewardedInterstitialAd;

    public FacebookRewardedInterstitialProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void showWithTag(Activity activity, String spaceAlias) {
        super.showWithTag(activity, spaceAlias);
        // Nothing is shown, set or reported when no ad was created or the SDK says it is no longer
        // valid.
        if (rewardedInterstitialAd == null) {
            return;
        }
        if (rewardedInterstitialAd.isAdInvalidated()) {
            return;
        }
        // Assigned before show() so that callbacks fired while the ad is on screen reach this
        // show's listener.
        listener = getAdListener();
        rewardedInterstitialAd.show();
        AdEventReporter.reportClientFilled(currentSpace, placement, this);
    }

    @Override
    protected boolean tryLoad() {
        // Fails at once with -16 when the SDK is not ready. Otherwise it returns true as soon as
        // the request is sent, and the outcome comes through the listener below.
        if (!AbstractAdHandler.sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        rewardedInterstitialAd = new RewardedInterstitialAd(
                MusicApplication.getInstance(),
                placement.getPlacementID());
        RewardedInterstitialAdListener rewardedInterstitialAdListener = new RewardedInterstitialAdListener() {

            // Finishing the ad is what grants the reward to the listener.
            @Override
            public void onRewardedInterstitialCompleted() {
                if (listener != null) {
                    listener.onRewardEarned();
                }
            }

            @Override
            public void onRewardedInterstitialClosed() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fail(adError.getErrorCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                succeed(AdResult.createResult(initialSpace, placement, FacebookRewardedInterstitialProvider.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdImpression();
                }
                // The impression is reported here even when no listener is set.
                AdEventReporter.reportImpress(currentSpace, placement, FacebookRewardedInterstitialProvider.this);
            }
        };

        RewardedInterstitialAd.RewardedInterstitialLoadAdConfig loadAdConfig =
                rewardedInterstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(rewardedInterstitialAdListener)
                        .build();
        rewardedInterstitialAd.loadAd(loadAdConfig);
        return true;
    }

    @Override
    public void destroy() {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.destroy();
            rewardedInterstitialAd = null;
        }
        listener = null;
        callback = null;
    }

}
