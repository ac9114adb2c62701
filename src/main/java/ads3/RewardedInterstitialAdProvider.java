/*
 * Loads and shows an AdMob rewarded interstitial ad. tryLoad checks the OS level, then SDK
 * readiness, and starts an async load with a request that carries no extra parameters; the
 * callback stores the ad, calls succeed and binds revenue tracking, or clears the ad and calls
 * fail. showWithTag attaches the full-screen callbacks, shows the ad with a reward listener and
 * reports the fill. The stored ad is cleared on load failure, on show failure and by destroy.
 */
package ads3;

import android.app.Activity;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;

public class RewardedInterstitialAdProvider extends AbstractAdHandler {
    /**
     * Null until a load succeeds; cleared on load failure, show failure and destroy.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // Without a loaded ad only the base showWithTag runs.
        if (rewardedInterstitialAd==null){
            return;
        }
        // The listener is fetched at show time; the callbacks below read this field when their
        // events fire.
        listener = getAdListener();

        // Callbacks are set on every show, replacing any set by an earlier call on the same ad.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null) listener.onClose();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                reportError(adError.getCode(), adError.getMessage());
                // Clearing the ad after a show failure turns later showWithTag calls into no-ops
                // until the next load.
                rewardedInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (listener != null) listener.onAdShown();
                // Ad begin is reported once the SDK confirms the ad is on screen, apart from the
                // fill reported after show.
                AdEventReporter.reportAdBegin(currentSpace,placement,RewardedInterstitialAdProvider.this);
            }
        });
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Earning the reward only notifies the listener; no reward state is kept in this
                // class.
                if (listener != null) listener.onRewardEarned();
            }
        });
        // The fill is reported right after show is called, before the SDK confirms the ad is
        // visible.
        AdEventReporter.reportClientFilled(currentSpace, placement, this);
    }

    @Override
    protected boolean tryLoad() {
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }

        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        // The request is built here directly, with no extra parameters.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(MusicApplication.getInstance(), placement.getPlacementID(), adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        super.onAdLoaded(ad);
                        rewardedInterstitialAd = ad;
                        succeed(AdResult.createResult(initialSpace, placement, RewardedInterstitialAdProvider.this));
                        // Revenue tracking is bound right after succeed, within the same load
                        // callback.
                        AdRevenueTracker.bindPaidEventListener(ad, RewardedInterstitialAdProvider.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Clearing on failure keeps an ad from an earlier load from outliving a
                        // failed reload.
                        rewardedInterstitialAd = null;
                        fail(adError.getCode(), adError.getMessage());
                    }
                });

        return true;
    }

    @Override
    public void destroy() {
        // With listener cleared, SDK callbacks still attached to the ad find it null and forward
        // nothing.
        rewardedInterstitialAd = null;
        listener = null;
        callback = null;
    }

    @Override
    public String getMediationAdapterName() {
        // Null when no ad is stored.
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    @Override
    public String getResponseId() {
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getResponseId() : null;
    }
}
