/*
 * Loads and shows an AdMob rewarded ad. tryLoad checks the OS level, then SDK readiness, and
 * starts an async load; on success the callback stores the ad, attaches full-screen callbacks that
 * forward click, close and shown events, calls succeed and binds revenue tracking. showWithTag
 * then displays the stored ad, marking the reward and notifying the listener when the user earns
 * it. A show failure reports the error and drops the ad, so a later show does nothing until the
 * next load; destroy clears the ad and both callbacks.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;

public class RewardedAdProvider extends AbstractAdHandler {
    /**
     * Null until a load succeeds; cleared again on load failure, show failure and destroy.
     */
    private RewardedAd rewardedAd;
    /**
     * Set to true by the SDK's reward callback during a show.
     */
    private boolean rewarded;

    public RewardedAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // With no stored ad the call does nothing beyond the base showWithTag.
        if (rewardedAd != null) {
            // The full-screen callbacks were attached at load time but read this field when events
            // fire, so they notify the listener set here.
            listener = getAdListener();

            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewarded = true;
                    if (listener != null) listener.onRewardEarned();
                }
            });
            // The fill report is sent only when a current space is set, and right after show is
            // called rather than when the ad appears.
            if (currentSpace != null)
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
        }
    }

    @Override
    protected boolean tryLoad() {
        // The OS level is checked before SDK readiness, so an old device fails with -10 even when
        // the SDK is not ready; false means fail was already called.
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }

        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        AdRequest adRequest = createAdRequest();
        RewardedAd.load(MusicApplication.getInstance(), placement.getPlacementID(), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        rewardedAd = ad;
                        // Callbacks are attached once per loaded ad, at load time, instead of on
                        // each show.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                // Dropping the ad after a show failure makes later showWithTag
                                // calls no-ops until a new load succeeds.
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                if (listener != null) listener.onAdShown();
                                // The ad begin event is reported once the SDK confirms the ad is
                                // on screen, and only when a current space is set.
                                if (currentSpace!=null)
                                    AdEventReporter.reportAdBegin(currentSpace,placement,RewardedAdProvider.this);
                            }
                        });
                        succeed(AdResult.createResult(initialSpace, placement, RewardedAdProvider.this));
                        // Revenue tracking is bound right after succeed, inside the same load
                        // callback.
                        AdRevenueTracker.bindPaidEventListener(ad, RewardedAdProvider.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Clearing here keeps an ad from an earlier load from being shown after a
                        // failed reload.
                        rewardedAd = null;
                        fail(adError.getCode(), adError.getMessage());
                    }
                });
        return true;
    }

    @Override
    public void destroy() {
        // With listener cleared, callbacks still attached to the SDK ad find it null and forward
        // nothing.
        rewardedAd = null;
        callback = null;
        listener = null;
    }

    @Override
    public String getMediationAdapterName() {
        // Returns null before a load or when the SDK gives no response info.
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) {
            return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getResponseId() {
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) {
            return rewardedAd.getResponseInfo().getResponseId();
        }
        return null;
    }
}
