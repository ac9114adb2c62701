/*
 * Loads and shows one Google rewarded ad for a placement. tryLoad checks the SDK version and
 * sdkReady, then asks the SDK to load. The load callback stores the ad, attaches full-screen
 * callbacks and reports through succeed, or reports errors through fail. showWithTag presents the
 * stored ad and sets listener, which the full-screen callbacks and the reward handler read to
 * forward clicks, shows, closes and rewards. destroy only drops references.
 */
package ads4;

import android.app.Activity;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.AdResult;
import ads3.AbstractAdHandler;
import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;

public class RewardedAdProvider extends AbstractAdHandler {
    private RewardedAd rewardedAd;
    /**
     * Set to true by the reward handler; no code here resets it, so once earned it stays true for
     * this instance.
     */
    private boolean rewardEarned;

    public RewardedAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // Without a loaded ad only the base class runs, and listener is not updated.
        if (rewardedAd != null) {
            // Set before show so the full-screen callbacks attached at load time can forward
            // events from the first one.
            listener = getAdListener();
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewardEarned = true;
                    if (listener != null) {
                        listener.onReward();
                    }
                }
            });
            // Fill is reported right after show is requested, before the content appears.
            if (currentSpace != null) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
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
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        // The load is asynchronous; true is returned at once and the outcome arrives through this
        // callback.
        RewardedAd.load(MusicApplication.getInstance(), placement.getPlacementID(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;
                // Callbacks are attached before succeed, so a show started right after the result
                // already forwards events.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }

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
                        // Dropping the ad makes the getters return null and a second show do
                        // nothing; the error goes through reportError, not fail.
                        rewardedAd = null;
                        reportError(adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        if (listener != null) {
                            listener.onAdShow();
                        }
                        // The begin event is reported once the content is on screen, separate from
                        // the fill report in showWithTag.
                        if (currentSpace != null) {
                            AdEventReporter.reportAdBegin(currentSpace, placement, RewardedAdProvider.this);
                        }
                    }
                });
                succeed(AdResult.createResult(initialSpace, placement, RewardedAdProvider.this));
                AdRevenueTracker.bindPaidEventListener(ad, RewardedAdProvider.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clears any earlier ad so a failed reload leaves nothing to show.
                rewardedAd = null;
                fail(loadAdError.getCode(), loadAdError.getMessage());
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        rewardedAd = null;
        callback = null;
        listener = null;
    }

    @Override
    public String getMediationAdapterName() {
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
