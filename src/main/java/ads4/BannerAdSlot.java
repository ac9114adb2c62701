/*
 * Loads a single Google Mobile Ads banner (AdManagerAdView) for a placement, then shows that one
 * banner inside a container built for each Activity. tryLoad checks the placement and SDK state
 * and sizes the banner, either from the placement or from the space-name defaults in
 * getBannerWidth and getBannerHeight. It then reports the result through fail or succeed from
 * AbstractAdHandler. showWithTag inflates a container per Activity, keyed by the Activity's
 * hashCode in adViews, and attachAdView moves the single banner into it, so only the container
 * attached last actually holds the banner. onActivityResume tears down the resumed Activity's
 * container, and destroy releases the banner and every container.
 */
package ads4;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.galviza.obrerel.lite.R;

import ads.AdResult;
import ads3.AbstractAdHandler;

import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;
import app.ads.AnchorAdController;

public class BannerAdSlot extends AbstractAdHandler {

    /**
     * The single banner view, replaced on each tryLoad; null before loading, after a failed load
     * while this handler is not loaded, and after destroy.
     */
    private AdManagerAdView adView;
    /**
     * Containers keyed by Activity.hashCode(), created lazily in showWithTag; a container wraps
     * the shared banner only until another container takes it.
     */
    private SparseArray<AdView> adViews;
    /**
     * Set by destroy and never reset in this class, so from then on pause and resume no longer
     * reach the banner.
     */
    private boolean destroyed;

    public BannerAdSlot(AdSpace initialSpace, AdPlacement placement) {
        super(initialSpace, placement);
    }

    @Override
    protected boolean tryLoad() {
        // A missing placement or empty placement ID returns false without calling fail, unlike the
        // two checks below, which report a code first.
        if (placement == null || TextUtils.isEmpty(placement.getPlacementID())) {
            return false;
        }
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }
        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        // Built on the application context rather than an Activity, which lets attachAdView place
        // it in containers inflated by any Activity.
        adView = new AdManagerAdView(MusicApplication.getInstance());
        // Explicit sizes apply only when both are positive; otherwise the space-name defaults are
        // used, e.g. space lite-comment-list gives an AdSize of 321 x 287.
        if (placement.getAdWidth() > 0 && placement.getAdHeight() > 0) {
            adView.setAdSize(new AdSize(placement.getAdWidth(), placement.getAdHeight()));
        } else {
            AdSize adSize = new AdSize(getBannerWidth(), getBannerHeight());
            fillAdSize(adSize.getWidth(), getBannerHeight());
            adView.setAdSize(adSize);
        }
        adView.setAdUnitId(placement.getPlacementID());
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError err) {
                super.onAdFailedToLoad(err);
                fail(err.getCode(), err.getMessage());
                // The banner is torn down only while isLoaded() is false, so a banner that already
                // produced a successful result is kept.
                if (!BannerAdSlot.this.isLoaded() && adView != null) {
                    adView.destroy();
                    adView = null;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The mediation source and shown flag are reset before succeed, so whatever
                // succeed triggers sees a fresh, unshown result; revenue tracking is bound
                // afterwards.
                clearMediationSource();
                setShown(false);
                succeed(AdResult.createResult(initialSpace, placement, BannerAdSlot.this));
                AdRevenueTracker.bindPaidEventListener(adView, BannerAdSlot.this);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                setVideoStarted(true);
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Show is reported on the SDK's impression callback, not when showWithTag attaches
                // the view.
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
        // Returning true only means a request was issued; the outcome arrives later through the
        // listener above.
        adView.loadAd(adRequest);
        return true;
    }

    /**
     * Fills only dimensions the placement lacks: with width 0 and height 60, fillAdSize(307, 118)
     * sets width to 307 and leaves height at 60.
     */
    public void fillAdSize(int width, int height) {
        if (placement == null) return;
        if (placement.getAdHeight() <= 0) {
            placement.setAdHeight(height);
        }
        if (placement.getAdWidth() <= 0) {
            placement.setAdWidth(width);
        }
    }

    @Override
    public void pauseAd() {
        super.pauseAd();
        // Only the banner is paused; containers in adViews are left as they are.
        if (!destroyed && adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resumeAd() {
        super.resumeAd();
        // Skipped after destroy(), like the pause in pauseAd.
        if (!destroyed && adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        // destroyed is set first, so pauseAd and resumeAd leave the banner alone even if teardown
        // below throws.
        destroyed = true;
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (adViews != null) {
                // Each container is detached and emptied before the map is dropped; an exception
                // anywhere in this block is ignored, so view and listener below are still cleared.
                for (int i = 0; i < adViews.size(); i++) {
                    AdView adView = adViews.valueAt(i);
                    destroyAdView(adView);
                }
                adViews.clear();
                adViews = null;
            }
        } catch (Exception e) {
        }
        view = null;
        listener = null;
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Resuming an Activity discards its container, so the next showWithTag for that Activity
        // builds a new one; the banner itself is kept alive.
        if (adViews != null && activity != null) {
            int key = activity.hashCode();
            AdView adView = adViews.get(key);
            destroyAdView(adView);
            adViews.remove(key);
        }
    }

    /**
     * Unhooks the close view and listeners, removes the container from its parent and empties it,
     * which also detaches the banner if this container held it; the banner is not destroyed here.
     */
    private void destroyAdView(AdView adView) {
        if (adView != null) {
            adView.setOutlineProvider(null);
            View closeView = adView.getCloseView();
            if (closeView != null) {
                closeView.setOnClickListener(null);
            }
            adView.setCloseView(null);
            adView.setCloseListener(null);
            adView.setOnAdViewClickListener(null);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) parent.removeView(adView);
            adView.removeAllViews();
        }
    }

    @Override
    public String getMediationAdapterName() {
        // Both this and getResponseId read the last load's response info and return null before a
        // load or after destroy.
        if (adView != null && adView.getResponseInfo() != null) {
            return adView.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getResponseId() {
        if (adView != null && adView.getResponseInfo() != null) {
            return adView.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public AdView getView() {
        // Uses whichever Activity AppAdUtils reports as current.
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public AdView getView(Activity activity) {
        AdView adView = null;
        if (activity != null && adViews != null) {
            adView = adViews.get(activity.hashCode());
        }
        // A container that lost its children, for example because another Activity's container
        // took the banner, gets the banner reattached using the container's own space name.
        if (adView != null && adView.getChildCount() == 0 && this.adView != null) {
            attachAdView(adView, adView.getSpaceName());
        }
        return adView;
    }

    @Override
    public boolean isNativeView() {
        // True only when a banner exists, it has a video controller and that controller reports
        // video content.
        if (adView != null) {
            VideoController videoController = adView.getVideoController();
            if (videoController != null) {
                return videoController.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        // The base call runs even for a null activity; everything after it needs an Activity to
        // key the container.
        super.showWithTag(activity, tag);
        if (activity == null) return;
        int key = activity.hashCode();
        // A container is built only when a banner exists and this Activity has none yet, so later
        // calls for the same Activity do nothing beyond the base call.
        if (adView != null && (adViews == null || adViews.get(key) == null)) {
            AdView adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
            adView.setAdParams(tag, "GO-AM-App", placement.getFormat());
            // Empties whatever the inflated layout placed inside, so the container ends up holding
            // only what attachAdView adds.
            adView.removeAllViews();
            attachAdView(adView, tag);

            listener = getAdListener();
            if (adViews == null) adViews = new SparseArray<>();
            adViews.put(key, adView);

            // Checked only when a container is newly built and currentSpace is set; the fill
            // report is sent only if consumeShowChange returns true.
            if (currentSpace != null && AnchorAdController.getInstance().consumeShowChange()) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    /**
     * Moves the single banner into adView and lays it out by space tag; any exception, including a
     * failed cast of the layout params, is ignored and may leave the layout partly applied.
     */
    private void attachAdView(AdView adView, String tag) {
        if(this.adView==null){
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) this.adView.getParent();
            if (parent != null) {
                // The old parent is cleared because a View can have only one parent, and addView
                // below would throw while the banner is still attached elsewhere.
                parent.removeAllViews();
            }
            adView.addView(this.adView);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.adView.getLayoutParams();
            // lite-startup centres the banner; lite-library-playhome-1 adds an inflated close
            // view, a top margin and a fixed background; every other tag gets end margin for the
            // container's close button, plus a 14dp start margin for lite-anchor.
            if ("lite-startup".equals(tag)) {
                lp.gravity = Gravity.CENTER;
                this.adView.setLayoutParams(lp);
            } else if ("lite-library-playhome-1".equals(tag)) {
                View closeView = LayoutInflater.from(this.adView.getContext()).inflate(R.layout.include_ad_pbv_close_view, null);
                if (closeView != null) {
                    adView.addView(closeView);
                    adView.setCloseView((ImageView) closeView.findViewById(R.id.ad_close));
                }
                lp.topMargin = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_music_playing_content_top);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                this.adView.setLayoutParams(lp);
                adView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_333333));
            } else {
                if ("lite-anchor".equals(tag)) {
                    lp.setMarginStart(AppUtils2.dpToPx(14.0F));
                }
                lp.setMarginEnd(MusicApplication.getInstance().getResources().
                        getDimensionPixelSize("lite-anchor".equals(tag) ? R.dimen.ad_anchor_btn_close_space : R.dimen.ad_btn_close_space));
                this.adView.setLayoutParams(lp);
                adView.setupCloseButton(tag);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Widths are passed to AdSize: lite-startup divides the screen width by density, e.g. 1080 px
     * at density 3.0 gives 360; other tags use fixed values; 0 when placement or space is missing.
     */
    public int getBannerWidth() {
        if (placement == null || initialSpace == null) return 0;
        String tag = initialSpace.getSpaceName();
        if ("lite-startup".equals(tag)) {
            return (int) (AppUtils2.getScreenWidth() / AppUtils2.getDensity());
        } else if ("lite-comment-list".equals(tag)) {
            return 321;
        } else if ("lite-library-playhome-1".equals(tag)) {
            return 330;
        } else {
            return 307;
        }
    }

    /**
     * Same scheme as getBannerWidth for heights; lite-anchor gets its own height of 50 but falls
     * through to the default width of 307.
     */
    public int getBannerHeight() {
        if (placement == null || initialSpace == null) return 0;
        String tag = initialSpace.getSpaceName();
        if ("lite-startup".equals(tag)) {
            return (int) (AppUtils2.getScreenHeight() / AppUtils2.getDensity());
        } else if ("lite-comment-list".equals(tag)) {
            return 287;
        } else if ("lite-anchor".equals(tag)) {
            return 50;
        } else if ("lite-library-playhome-1".equals(tag)) {
            return 292;
        } else {
            return 118;
        }
    }
}
