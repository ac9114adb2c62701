/*
 * Wraps an Audience Network rewarded video. tryLoad builds a new ad with the rewarded experience
 * type and starts loading it; load success or failure goes to the base adapter. showWithTag
 * displays the ad and reports the fill. The extended listener turns completion into a reward and
 * activity destruction into a close, and forwards clicks and impressions to listener.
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
import com.facebook.ads.AdExperienceType;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import ads3.AbstractAdHandler;

public class FacebookRewardedVideoProvider extends BaseAdAdapter {

    RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedVideoProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void showWithTag(Activity activity, String spaceAlias) {
        super.showWithTag(activity, spaceAlias);
        // With no ad object nothing is shown or reported. The fill is reported only when
        // currentSpace is set.
        if (rewardedVideoAd != null) {
            listener = getAdListener();
            rewardedVideoAd.show();
            if (currentSpace != null) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    @Override
    protected boolean tryLoad() {
        // Fails at once with -16 when the SDK is not ready. Returning true only means the load was
        // started.
        if (!AbstractAdHandler.sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }

        rewardedVideoAd = new RewardedVideoAd(MusicApplication.getInstance(), placement.getPlacementID());
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(new RewardedVideoAdExtendedListener() {
                            @Override
                            public void onRewardedVideoCompleted() {
                                if (listener != null) {
                                    listener.onRewardEarned();
                                }
                            }


                            // Left empty. The close reaches listener from
                            // onRewardedVideoActivityDestroyed instead.
                            @Override
                            public void onRewardedVideoClosed() {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                succeed(AdResult.createResult(initialSpace, placement, FacebookRewardedVideoProvider.this));
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                if (listener != null) {
                                    listener.onAdClick();
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                fail(adError.getErrorCode(), adError.getErrorMessage());
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // The impression goes to the listener if one is set, and to
                                // AdEventReporter only when currentSpace is known.
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                                if(currentSpace!=null) {
                                    AdEventReporter.reportImpress(currentSpace,placement, FacebookRewardedVideoProvider.this);
                                }
                            }

                            @Override
                            public void onRewardedVideoActivityDestroyed() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        })
                        .withAdExperience(AdExperienceType.AD_EXPERIENCE_TYPE_REWARDED)
                        .build());
        return true;
    }

    @Override
    public void destroy() {
        // Destroys and clears the ad, then drops callback and listener, so the null checks above
        // skip any later SDK event.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        callback = null;
        listener = null;
    }
}
