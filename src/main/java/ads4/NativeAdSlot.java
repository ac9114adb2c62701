/*
 * Loads one Google Mobile Ads native ad for a placement and renders it into a container built for
 * each Activity. tryLoad builds an AdLoader: its native-ad callback stores the ad and reports
 * success, while its listener reports failure, clicks and impressions. For each Activity without a
 * container, showWithTag inflates one plus a tag-specific NativeAdView. It binds the headline,
 * call-to-action and media views to the stored ad and keeps the container in adViews, keyed by
 * Activity.hashCode(). onActivityResume and destroy tear containers down. getAdBodyText and
 * getAdHeadline expose the ad's text to positions whose collected tags include GO-AM-App.
 */
package ads4;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galviza.obrerel.lite.R;

import java.util.List;

import ads.AdResult;
import ads3.AbstractAdHandler;

import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AdRevenueTracker;
import app.ads.AnchorAdController;

public class NativeAdSlot extends AbstractAdHandler {

    /**
     * Containers keyed by Activity.hashCode(); each holds its own NativeAdView bound to the same
     * ad, created lazily in showWithTag and removed by onActivityResume.
     */
    private SparseArray<AdView> adViews;
    /**
     * The last loaded ad; set by onNativeAdLoaded, destroyed and cleared by destroy.
     */
    private NativeAd nativeAd;
    private AdLoader loader;

    public NativeAdSlot(AdSpace initialSpace, AdPlacement placement) {
        super(initialSpace, placement);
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
        // Any exception from the builder constructor leaves builder null and is reported as code
        // -19 instead of propagating.
        AdLoader.Builder builder = null;
        try {
            builder = new AdLoader.Builder(MusicApplication.getInstance(), placement.getPlacementID());
        } catch (Exception ignored) {
        }
        if (builder == null) {
            fail(-19, "AdLoader failed, System WebView maybe not installed");
            return false;
        }
        // Success arrives through forNativeAd, while failure, clicks and impressions arrive
        // through the AdListener below.
        loader = builder.forNativeAd(ad -> {
            onNativeAdLoaded(ad);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                fail(loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Show is reported on the impression callback, not when showWithTag builds the
                // view.
                if(listener!=null){
                    listener.onShow();
                }
            }
        }).build();
        // True only means the request was issued; the outcome arrives through the callbacks above.
        loader.loadAd(new AdManagerAdRequest.Builder().build());
        return true;
    }

    /**
     * The ad is stored before succeed, so code reacting to success finds it when calling
     * showWithTag; revenue tracking is bound afterwards.
     */
    private void onNativeAdLoaded(NativeAd ad) {
        nativeAd = ad;
        succeed(AdResult.createResult(initialSpace, placement, NativeAdSlot.this));
        AdRevenueTracker.bindPaidEventListener(ad, this);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        if (activity == null) return;
        int key = activity.hashCode();
        // A container is built only when an ad is loaded and this Activity has none, so later
        // calls for the same Activity do nothing beyond the base call.
        if (nativeAd != null && (adViews == null || adViews.get(key) == null)) {
            AdView adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
            adView.setAdParams(tag, "GO-AM-App", placement.getFormat());
            // The layout is chosen by tag through AdLayoutIds; mediaView is used without a null
            // check, so the chosen layout must contain native_main_image.
            NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(activity).inflate(AdLayoutIds.getLayoutId(tag, "GO"), null);
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.native_title));
            MediaView mediaView = nativeAdView.findViewById(R.id.native_main_image);
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            // Video ads get a wider media view, 89dp against 60dp, converted to pixels.
            if (isNativeView()) {
                params.width = AppUtils2.dpToPx(89.0F);
            } else {
                params.width = AppUtils2.dpToPx(60.0F);
            }
            mediaView.setLayoutParams(params);
            nativeAdView.setMediaView(mediaView);
            // The headline goes through AdLabelSpans.buildLabel, while the call to action is set
            // as plain text.
            if (nativeAdView.getHeadlineView() != null && nativeAd != null) {
                ((TextView) nativeAdView.getHeadlineView()).setText(AdLabelSpans.buildLabel(activity, nativeAd.getHeadline()));
            }
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.native_cta_btn));
            if (nativeAdView.getCallToActionView() != null && nativeAd != null) {
                ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAdView.getMediaView() != null && nativeAd != null) {
                nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }

            if (nativeAd != null) {
                // Every asset view is assigned before the ad is set on the view.
                nativeAdView.setNativeAd(nativeAd);
            }
            adView.removeAllViews();
            adView.addView(nativeAdView);
            // The close button and layout adjustments are applied only once the native view sits
            // inside the container.
            adView.setupCloseButton(tag);
            adjustLayoutRules(activity, tag, nativeAdView);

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

    @Override
    public void destroy() {
        // The loader is dropped outside the try, so it is cleared even if teardown below throws.
        loader = null;
        try {
            // The ad is destroyed before its containers; any exception in this block is ignored,
            // so the fields below are still cleared.
            if (nativeAd != null) nativeAd.destroy();
            if (adViews != null) {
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
        nativeAd = null;
        callback = null;
        listener = null;
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Resuming an Activity discards its container, so the next showWithTag for that Activity
        // renders the ad again.
        if (adViews != null && activity != null) {
            int key = activity.hashCode();
            AdView adView = adViews.get(key);
            destroyAdView(adView);
            adViews.remove(key);
        }
    }

    private void destroyAdView(AdView adView) {
        if (adView != null) {
            // Only a child with id native_ad_view is destroyed; the rest of the teardown runs
            // either way.
            NativeAdView nativeAdView = adView.findViewById(R.id.native_ad_view);
            if (nativeAdView != null) nativeAdView.destroy();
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
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getResponseId() {
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    /**
     * Returns the AdView already built for the current Activity, or null. Neither this nor
     * getView(Activity) ever inflates a view.
     */
    @Override
    public AdView getView() {
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public AdView getView(Activity activity) {
        if (activity != null && adViews != null) {
            return adViews.get(activity.hashCode());
        }
        return null;
    }

    @Override
    public boolean isNativeView() {
        // Video is judged from the ad's media content; showWithTag uses this to size the media
        // view.
        if (nativeAd != null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            if (mediaContent != null) {
                return mediaContent.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public String getAdBodyText(int position) {
        // The ad's own body is returned only when an ad and current space exist and the tags for
        // this position include GO-AM-App; otherwise, including for a null or empty list, the base
        // handler answers.
        if (nativeAd != null && currentSpace != null) {
            List<String> tags = getCollectData(position);
            if (tags != null && !tags.isEmpty()) {
                if (tags.contains("GO-AM-App")) {
                    return nativeAd.getBody();
                }
            }
        }
        return super.getAdBodyText(position);
    }

    @Override
    public String getAdHeadline(int position) {
        // Same rule as getAdBodyText, returning the ad's headline instead.
        if (nativeAd != null && currentSpace != null) {
            List<String> tags = getCollectData(position);
            if (tags != null && !tags.isEmpty()) {
                if (tags.contains("GO-AM-App")) {
                    return nativeAd.getHeadline();
                }
            }
        }
        return super.getAdHeadline(position);
    }
}
