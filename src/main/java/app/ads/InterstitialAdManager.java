/*
 * Shows the interstitial ad on click sources that the ad space allows, counting each attempt in a
 * daily rank kept in preferences per host environment. triggerInterstitial runs the checks, bumps
 * the rank and asks AdDisplayHelper to show, passing itself as the listener. The loader handed to
 * onRequestStarted marks a request in flight until onAdReady or onRequestFailed clears it.
 * onAdReady shows the result on the current activity, or releases it with a reason.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;

import ads.AdResult;
import ads.waterfall.AdLoader2;
import app.net.HostConfig;
import prefs.PreferenceUtils;

public class InterstitialAdManager implements AdDisplayHelper.AdShowListener {

    private final String rankKeyPrefix = "rank_interstitial_";
    private final String rankTimeKeyPrefix = "rank_interstitial_time_";
    /**
     * Rank kept across launches; it is read once in the constructor.
     */
    private int rank;
    /**
     * Non-null while a request is in flight, which blocks new triggers.
     */
    private AdLoader2 listener;

    private static final class InstanceHolder{
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private InterstitialAdManager() {
        rank = PreferenceUtils.getInt(rankKeyPrefix + HostConfig.environment, 0);
    }

    /**
     * Restarts at 1 on the first count of a new day and otherwise adds one. Example: rank 4 last
     * counted yesterday becomes 1, rank 4 counted today becomes 5, and rank 0 becomes 1 either
     * way. The time is saved on every call.
     */
    private void updateRankCount() {
        long lastRankTime = PreferenceUtils.getLong(rankTimeKeyPrefix + HostConfig.environment, 0L);
        if (rank != 0 && !DateUtils.isToday(lastRankTime)) {
            rank = 1;
        } else {
            rank = rank + 1;
        }
        PreferenceUtils.putInt(rankKeyPrefix + HostConfig.environment, rank);
        PreferenceUtils.putLong(rankTimeKeyPrefix + HostConfig.environment, System.currentTimeMillis());
    }

    @Override
    public void onRequestFailed() {
        listener = null;
    }

    @Override
    public void onRequestStarted(String adSpaceId, AdLoader2 loader) {
        listener = loader;
    }

    @Override
    public void onAdReady(AdResult adResponse) {
        Activity currentActivity = AppAdUtils.getInstance().getCurrentActivity();
        boolean isAdShowing = AppAdUtils.getInstance().isAdShowing();
        boolean isResponseInvalid = adResponse == null || !adResponse.isPreloaded();
        boolean isAppBackground = !AppAdUtils.getInstance().isAppResumed();
        if (!isResponseInvalid) {
            adResponse.getAdapter();
        }
        // The checks run in this order and the first failing one gives the reason; an empty string
        // means the ad can be shown.
        String invalidReasons = isAdShowing? "Another fullscreen ad is showing" : isResponseInvalid? "Ad response is invalid" : isAppBackground? "App is in background now" : null == currentActivity? "Current activity is invalid" : "";
        if (TextUtils.isEmpty(invalidReasons)) {
            try {
                adResponse.getAdapter().showWithTag(currentActivity, "lite-play-interstitial");
            } catch (Exception e) {
                adResponse.getAdapter().destroy();
            }
        } else {
            if (adResponse != null) {
                adResponse.release();
                if (adResponse.getAdapter() != null) {
                    // An invalid result is released and reported with code -400 and the reason.
                    adResponse.getAdapter().reportError(-400, invalidReasons);
                }
            }
        }
        listener = null;
    }

    public void triggerInterstitialDefault() {
        triggerInterstitial(8);
    }

    public void triggerInterstitial(int clickSource) {
        // In test mode only the default click source 8 passes.
        if (AdcManager.isTestMode()) {
            if (clickSource != 8) {
                return;
            }
        }
        if (AdcManager.getInstance().isVipBlocked("lite-play-interstitial")) {
            return;
        }
        AdSpace adSpace = AdcManager.getInstance().getSpace("lite-play-interstitial");
        if (adSpace == null || adSpace.getClickSources() == null || !adSpace.getClickSources().contains(clickSource)) {
            return;
        }
        if (AdConflictGuard.getInstance().shouldBlock(2)) {
            return;
        }
        if (null != listener) {
            return;
        }
        // The rank is counted before the checks below, so it grows even when no request follows.
        updateRankCount();
        boolean isAudioPlaying = AudioAdManager.getInstance().getAudioAd() != null;
        // A true answer from isRankAllowed stops the request, as does a set audio ad bean.
        boolean notRequestRank = AdcManager.getInstance().isRankAllowed("lite-play-interstitial", rank);
        if (isAudioPlaying || notRequestRank) {
            return;
        }
        AdDisplayHelper.showInterstitial(clickSource, this);
    }
}
