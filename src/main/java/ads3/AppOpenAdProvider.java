/*
 * Loads and shows an AdMob app-open ad within the shared ad handler flow. tryLoad checks SDK
 * readiness and the OS level, then starts an async load whose callback stores the ad and calls
 * succeed, or calls fail with the SDK's code and message. showWithTag needs a successful load
 * first: it wires the listener, revenue tracking and full-screen callbacks before calling show.
 * Errors go through reportError, which also closes a foreground AdActivity and clears the app-open
 * manager's current ad, while destroy detaches the ad and drops both callbacks.
 */
package ads3;

import android.app.Activity;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;
import app.ads.AppOpenAdManager;

/**
 * Admob 应用开屏广告
 *
 */
public class AppOpenAdProvider extends AbstractAdHandler {
    /**
     * Set only by a successful load callback and cleared by destroy; null means there is nothing
     * to show.
     */
    private AppOpenAd appOpenAd;

    public AppOpenAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void reportError(int code, String message) {
        super.reportError(code, message);
        // 关闭仍在前台的广告页面
        Activity activity = AppAdUtils.getInstance().getCurrentActivity();
        if (activity instanceof AdActivity) activity.finish();
        // Clearing the manager's current ad keeps a failed ad from staying registered as the
        // current one.
        AppOpenAdManager.getInstance().clearCurrentAd();
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // Without a loaded ad only the base showWithTag runs: no callbacks, no show and no fill
        // report.
        if (appOpenAd==null){
            return;
        }
        // The listener is fetched at show time, and each callback below reads this field when its
        // event fires, so events reach the listener current at that moment.
        listener = getAdListener();
        // Revenue tracking is bound before show so paid events from this display are reported for
        // this handler.
        AdRevenueTracker.bindPaidEventListener(appOpenAd, this);
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null) listener.onClose();
                // Dismissal ends this ad's run, so the manager no longer holds it as current.
                AppOpenAdManager.getInstance().clearCurrentAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Going through reportError also finishes a leftover AdActivity and clears the
                // manager's current ad.
                reportError(adError.getCode(), adError.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (listener != null) listener.onAdShown();
            }
        });
        try {
            appOpenAd.show(activity);
            // The fill is reported as soon as show returns, not when the SDK later confirms the ad
            // is on screen.
            AdEventReporter.reportClientFilled(currentSpace, placement, this);
        } catch (Exception e) {
            // Any exception thrown by show is reported with code -1 and takes the same cleanup
            // path as an SDK show failure.
            reportError(-1,"Go open ad render failed");
        }
    }

    @Override
    protected boolean tryLoad() {
        // SDK readiness is checked before the OS level here, giving -16 or -10; returning false
        // means fail was already called and no load started.
        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }

        AdRequest request=createAdRequest();
        AppOpenAd.load(MusicApplication.getInstance(), placement.getPlacementID(), request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                AppOpenAdProvider.this.appOpenAd=appOpenAd;

                succeed(AdResult.createResult(initialSpace, placement, AppOpenAdProvider.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                fail(loadAdError.getCode(), loadAdError.getMessage());
            }
        });
        // True only means a load is in flight; the outcome arrives later through succeed or fail.
        return true;
    }

    @Override
    public void destroy() {
        // 释放AppOpen资源
        if (appOpenAd != null) {
            // Detaching the callback stops the SDK from calling back into this handler after
            // destroy.
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        callback = null;
        listener = null;
    }

    @Override
    public String getMediationAdapterName() {
        // Both the ad and its response info are checked, so this returns null before a load or
        // when the SDK gives no response info.
        if (appOpenAd != null && appOpenAd.getResponseInfo()!=null) {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getResponseId() {
        if (appOpenAd != null && appOpenAd.getResponseInfo()!=null){
            return appOpenAd.getResponseInfo().getResponseId();
        }
        return null;
    }
}
