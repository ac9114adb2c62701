/*
 * Loads one Google Mobile Ads banner per handler and shows it inside per-activity containers.
 * tryLoad checks SDK readiness, OS support, the placement and the size, then builds the AdView. It
 * uses the application context, or the current player cover activity for one collapsible space.
 * Load results reach fail or succeed through the listener callbacks. showWithTag inflates one
 * container per activity, keyed by the activity's hashCode, and moves the single AdView into it;
 * getView moves it back when a container was emptied. Subclasses supply size and layout through
 * getAdSize and configureView.
 */
package ads3;

import android.app.Activity;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;
import ads.AdResult;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galviza.obrerel.lite.R;

public abstract class BannerAdAdapter extends AbstractAdHandler {
    /**
     * The one banner this handler owns. It can sit in only one container at a time, so
     * attachAdView moves it between containers. It is null before tryLoad, after a load failure
     * while nothing is loaded, and after destroy.
     */
    protected AdView adView;
    /**
     * Containers keyed by Activity.hashCode(), one for each activity that has called showWithTag;
     * created lazily and set to null by destroy.
     */
    private SparseArray<com.obrerel.biz.adc.ui.AdView> adViews;
    /**
     * Set only by destroy and never reset; pauseAd, resumeAd and onAdClosed check it.
     */
    private boolean destroyed;

    public BannerAdAdapter(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public void pauseAd() {
        super.pauseAd();
        // pauseAd pauses the banner and resumeAd resumes it; both are skipped once destroyed.
        if (!destroyed && (adView != null))
            adView.pause();
    }

    @Override
    public void resumeAd() {
        super.resumeAd();
        if (!destroyed && (adView != null)) {
            adView.resume();
        }
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        if (activity == null)
            return;
        // The activity's hashCode is the key, so a second call from the same activity reuses its
        // container instead of inflating another.
        int hash = activity.hashCode();
        // Nothing can be shown until tryLoad has created the AdView.
        if ((adView == null))
            return;
        if (adViews == null || adViews.get(hash) == null) {
            com.obrerel.biz.adc.ui.AdView adVie;
            adVie = (com.obrerel.biz.adc.ui.AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
            adVie.setAdParams(tag, "GO", placement.getFormat());
            // Clears whatever the inflated layout holds before the banner and the subclass's views
            // are added.
            adVie.removeAllViews();
            attachAdView(adVie, tag);
            // Refreshes the listener used by the click and impression callbacks, once per new
            // container.
            listener = getAdListener();
            if (adViews == null)
                adViews = new SparseArray<>();
            adViews.put(hash, adVie);
            // Reported only when a container is created, not on repeat shows in the same activity.
            AdEventReporter.reportClientFilled(currentSpace, placement, this);
        }
    }

    @Override
    protected boolean tryLoad() {
        // The checks run in order and stop at the first failure, each reporting a code and message
        // through fail and returning false; none of the first four builds an AdView.
        if (!sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        if (isSdkVersionUnsupported()) {
            fail(-10, "Phone system version < 23");
            return false;
        }
        if (placement == null || TextUtils.isEmpty(placement.getPlacementID())) {
            fail(-15, "Placement is invalid");
            return false;
        }
        // The size comes from initialSpace, the space the handler was created for, not
        // currentSpace.
        AdSize adSize = getAdSize(initialSpace.getSpaceName());
        if (adSize == null) {
            fail(-1, "AdSize is null");
            return false;
        }
        ContextWrapper context;
        // Only a collapsible banner in the play-home space gets an activity context, and only
        // while the current activity is the player cover screen; every other case uses the
        // application context.
        if (this instanceof CollapsibleBannerHandler) {
            if ("lite-library-playhome-1".equals(initialSpace.getSpaceName())) {
                Activity activity = AppAdUtils.getInstance().getCurrentActivity();
                if (!(activity instanceof MusicPlayerCoverActivity)) {
                    fail(-20, "Requires an Activity context");
                    return false;
                }
                context = activity;
            } else context = MusicApplication.getInstance();
        } else context = MusicApplication.getInstance();
        // Each call builds a fresh AdView and stores it in adView before the request is created.
        adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(placement.getPlacementID());
        AdRequest adRequest = createAdRequest();
        if (adRequest == null) {
            fail(-2, "AdRequest is null");
            return false;
        }
        try {
            // The callbacks drive the handler's state: load results go to fail or succeed, and
            // clicks, impressions and open or close changes go to the listeners.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // onAdOpened and onAdClosed report true and false to the external listener,
                    // which subclasses supply through getExternalListener; the base returns null.
                    CollapsibleBannerHandler.AdStateListener externalListener = getExternalListener();
                    if (externalListener != null)
                        externalListener.onStateChanged(BannerAdAdapter.this, false);
                    // If destroy ran while a collapsible banner was open, closing it clears the
                    // handler's current ad through setCurrentAd(null).
                    if (destroyed && BannerAdAdapter.this instanceof CollapsibleBannerHandler) {
                        ((CollapsibleBannerHandler) BannerAdAdapter.this).setCurrentAd(null);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    fail(loadAdError.getCode(), loadAdError.getMessage());
                    // The banner is released only when isLoaded() is false, so a failure after a
                    // successful load leaves the banner in place.
                    if (!isLoaded()) {
                        if (adView != null) {
                            adView.destroy();
                            adView = null;
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (listener != null)
                        listener.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Resets the shown flag so the new banner counts as unshown before succeed;
                    // revenue tracking is bound only after success is reported.
                    clearMediationSource();
                    setShown(false);
                    succeed(AdResult.createResult(initialSpace, placement, BannerAdAdapter.this));
                    AdRevenueTracker.bindPaidEventListener(adView, BannerAdAdapter.this);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    CollapsibleBannerHandler.AdStateListener externalListener = getExternalListener();
                    if (externalListener != null)
                        externalListener.onStateChanged(BannerAdAdapter.this, true);
                }
            });
            // Any exception while setting the listener or starting the load becomes failure -2
            // with the subclass name. Returning true means only that the request was sent; the
            // result arrives later through the listener.
            adView.loadAd(adRequest);
        } catch (Exception e) {
            fail(-2, getClass().getSimpleName() + " load failed");
            return false;
        }
        return true;
    }

    @Override
    public com.obrerel.biz.adc.ui.AdView getView() {
        // Looks up the container for the activity that AppAdUtils reports as current.
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public com.obrerel.biz.adc.ui.AdView getView(Activity activity) {
        com.obrerel.biz.adc.ui.AdView adVie = (activity == null || adViews == null) ? null : adViews.get(activity.hashCode());
        // An empty container had its banner moved to another activity's container, so the banner
        // is moved back. Example: showing in A, then in B moves the banner into B and empties A; a
        // later getView for A reattaches it.
        if (adVie != null && adVie.getChildCount() == 0 && adView != null) {
            attachAdView(adVie, adVie.getSpaceName());
        }
        return adVie;
    }

    private void attachAdView(com.obrerel.biz.adc.ui.AdView adVie, String tag) {
        if (adView == null)
            return;
        try {
            FrameLayout.LayoutParams vlp = null;
            // A view can have only one parent. Emptying the old container frees the AdView, and
            // getView(Activity) later spots that container by its zero child count.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adVie.addView(adView);
            // The params are read after addView, so they are the ones the container assigned;
            // configureView edits this object in place.
            vlp = (FrameLayout.LayoutParams) adView.getLayoutParams();
            configureView(tag, adVie, vlp);
        } catch (Exception e) {
        }
    }

    /**
     * Base banners have no external listener; subclasses override this to receive open and close
     * events.
     */
    protected CollapsibleBannerHandler.AdStateListener getExternalListener() {
        return null;
    }

    @Override
    public void destroy() {
        // The flag is set first so callbacks that arrive during teardown see the handler as
        // destroyed.
        destroyed = true;
        try {
            if (adViews != null) {
                // Each container is unhooked and removed from its parent before the map is
                // dropped.
                for (int i = 0; i < adViews.size(); i++) {
                    detachAdView(adViews.valueAt(i));
                }
                adViews.clear();
                adViews = null;
            }

            if (adView != null) {
                // The banner is removed from any container still holding it before the SDK view is
                // destroyed.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null)
                    parent.removeView(adView);
                adView.destroy();
            }

        } catch (Exception e) {
        }
        // These references are cleared outside the try, so they reset even if teardown throws.
        adView = null;
        view = null;
        listener = null;
        callback = null;
    }

    /**
     * Returning null makes tryLoad fail with -1.
     */
    public abstract AdSize getAdSize(String tag);

    /**
     * Called after the banner is added to the container, with the banner's layout params to change
     * in place.
     */
    protected abstract void configureView(String tag, com.obrerel.biz.adc.ui.AdView container, FrameLayout.LayoutParams vlp);

    @Override
    public void onActivityResume(Activity activity) {
        // A resumed activity's cached container is unhooked and dropped, so its next showWithTag
        // inflates a new one.
        if (adViews != null && activity != null) {
            int key = activity.hashCode();
            com.obrerel.biz.adc.ui.AdView adVie = adViews.get(key);
            detachAdView(adVie);
            adViews.remove(key);
        }
    }

    private void detachAdView(com.obrerel.biz.adc.ui.AdView adVie) {
        if (adVie != null) {
            // Clears the outline, close button and listeners set on the container before detaching
            // it.
            adVie.setOutlineProvider(null);
            View closeView = adVie.getCloseView();
            if (closeView != null) {
                closeView.setOnClickListener(null);
            }
            adVie.setCloseView(null);
            adVie.setCloseListener(null);
            adVie.setOnAdViewClickListener(null);
            ViewGroup parent = (ViewGroup) adVie.getParent();
            if (parent != null)
                parent.removeView(adVie);
            // Emptying the container also frees the banner so it can be attached elsewhere.
            adVie.removeAllViews();
        }
    }

    @Override
    public String getMediationAdapterName() {
        // Both values come from the loaded banner's response info and are null before a load or
        // after destroy.
        return adView != null && adView.getResponseInfo() != null
                ? adView.getResponseInfo().getMediationAdapterClassName() : null;
    }

    @Override
    public String getResponseId() {
        return adView != null && adView.getResponseInfo() != null
                ? adView.getResponseInfo().getResponseId() : null;
    }
}
