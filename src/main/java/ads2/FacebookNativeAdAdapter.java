/*
 * Loads an Audience Network native ad and renders it into a container per activity, built from a
 * layout chosen by space name. tryLoad requests the ad with all media cached and reports through
 * succeed or fail. showWithTag fills the layout's title, call-to-action, media view and AdChoices,
 * registers those views for clicks, and stores the container in adViews under the activity's hash
 * code. getAdBodyText and getAdHeadline expose the ad's text only when the current space's collect
 * list contains FB. onActivityResume and destroy tear the containers down.
 */
package ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AnchorAdController;

public class FacebookNativeAdAdapter extends BaseAdAdapter {

    /**
     * A single ad backs every activity's container. It is null before tryLoad and after destroy.
     */
    private NativeAd nativeAd;

    /**
     * Containers keyed by Activity.hashCode(). Created lazily by the first showWithTag.
     */
    private SparseArray<AdView> adViews;


    public FacebookNativeAdAdapter(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);

    }

    /**
     * Unhooks the close and click listeners, destroys the media view, then detaches the container
     * from its parent and drops its children. A null container is ignored.
     */
    private void destroyNativeView(AdView adView) {
        if (adView != null) {
            adView.setOutlineProvider(null);
            View closeBtn = adView.getCloseView();
            if (closeBtn != null) {
                closeBtn.setOnClickListener(null);
            }
            adView.setCloseView(null);
            adView.setCloseListener(null);
            adView.setOnAdViewClickListener(null);


            MediaView iconView = adView.findViewById(R.id.native_main_image);
            if (iconView != null) {
                iconView.destroy();
            }
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }

            adView.removeAllViews();
        }
    }

    @Override
    public boolean isNativeView() {
        // True only for a video creative. showWithTag uses this to give the media view a wider
        // slot.
        if (nativeAd != null && nativeAd.getAdCreativeType() == NativeAdBase.AdCreativeType.VIDEO) {
            return true;
        }
        return false;
    }


    @Override
    public void showWithTag(final Activity activity, String AdSpaceName) {
        super.showWithTag(activity, AdSpaceName);

        if (activity == null) {
            return;
        }
        int actId = activity.hashCode();
        // Nothing is shown before a load, and an activity that already has a container keeps the
        // one it has.
        if (nativeAd == null || (adViews != null && adViews.get(actId) != null)) {
            return;
        }

        final AdView adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        adView.setAdParams(AdSpaceName, "FB", placement.getFormat());

        if (nativeAd != null) {
            // Removes the ad's registration with any earlier activity's layout before it is
            // registered with this one further down.
            nativeAd.unregisterView();
        }

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(activity).inflate(AdLayoutIds.getLayoutId(AdSpaceName, "FB"), null);
        adView.removeAllViews();
        adView.addView(nativeAdLayout);

        //add close btn
        adView.setupCloseButton(AdSpaceName);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_main_image);
        // Expects the media view to sit in a LinearLayout. A video creative gets an 89dp-wide slot
        // and any other creative 60dp.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nativeAdIcon.getLayoutParams();
        if (isNativeView()) {
            lp.width = AppUtils2.dpToPx(89);
        } else {
            lp.width = AppUtils2.dpToPx(60);
        }
        nativeAdIcon.setLayoutParams(lp);

        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_title);
        if (nativeAd != null) {
            String body = nativeAd.getAdBodyText();
            // Uses the body text when it is non-empty and falls back to the advertiser name.
            // Either text is wrapped by AdLabelSpans.buildLabel.
            if (!TextUtils.isEmpty(body)) {
                nativeAdTitle.setText(AdLabelSpans.buildLabel(activity,  body));
            } else {
                nativeAdTitle.setText(AdLabelSpans.buildLabel(activity,  nativeAd.getAdvertiserName()));
            }
        }

        TextView nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_cta_btn);
        if (nativeAd != null) {
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        }

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        // Any old options view is cleared, and this one is inserted at index 0 of its container.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // The CTA button, media view and title respond to clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        // Register the clickable views to listen for clicks.
        if (nativeAd != null) {
            // Registers the layout with the media view and the three clickable views, so the SDK
            // tracks clicks and impressions on them.
            nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);
        }

        // Click and impression callbacks use the listener stored here at show time, and do nothing
        // while it is null.
        listener = this.getAdListener();


        if (adViews == null) {
            adViews = new SparseArray<>();
        }

        adViews.put(actId, adView);
        // A fill is reported only when a current space exists and the anchor controller's
        // consumeShowChange returns true.
        if (currentSpace != null && AnchorAdController.getInstance().consumeShowChange()) {
            AdEventReporter.reportClientFilled(currentSpace, placement, this);
        }

    }


    @Override
    protected boolean tryLoad() {
        // Without a successful initAdSdk, this fails with -16 and returns false before any ad is
        // created.
        if(!sdkInitialized){
            fail(-16, "SDK init not complete");
            return false;
        }
        // Built on the application context and assigned before the listener exists, so that
        // onAdLoaded can compare its ad against this instance.
        nativeAd = new NativeAd(MusicApplication.getInstance(), placement.getPlacementID());
        try {
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    fail(adError.getErrorCode(), adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only a callback for the current nativeAd succeeds. A callback from an ad
                    // replaced by a newer tryLoad, or one arriving after destroy, fails with -11.
                    if (nativeAd != null && nativeAd == ad) {
                        succeed(AdResult.createResult(initialSpace, placement, FacebookNativeAdAdapter.this));
                    } else {
                        fail(-11, "Ad engine not match");
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if(listener != null){
                        listener.onAdClick();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if(listener != null){
                        listener.onAdImpression();
                    }
                }

            };

            NativeAdBase.NativeAdLoadConfigBuilder config=nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener);
            // Asks the SDK to cache all media as part of the load.
            config.withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL);
            config.withPreloadedIconView(-1, -1);

            NativeAdBase.NativeLoadAdConfig loadConfig = config.build();
            nativeAd.loadAd(loadConfig);

        } catch (Exception e) {
            // Any exception while building or starting the request is reported as code -1.
            // String.valueOf turns a null message into the text null.
            fail(-1, String.valueOf(e.getMessage()));
            return false;
        }

        return true;
    }

    @Override
    public void destroy() {

        if (nativeAd != null) {
            // The view registration is removed before the ad is destroyed.
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }

        if (adViews != null) {
            for (int i = 0; i < adViews.size(); i++) {
                destroyNativeView(adViews.valueAt(i));
            }
            adViews.clear();
            adViews = null;
        }

        callback = null;
        listener = null;
    }

    @Override
    public void onActivityResume(Activity currentActivity) {
        // A resume drops that activity's container, so the next showWithTag for it inflates and
        // registers a new one.
        if (adViews != null && currentActivity != null) {
            int actId = currentActivity.hashCode();
            AdView adView = adViews.get(actId);
            destroyNativeView(adView);
            adViews.remove(actId);
        }

    }

    @Override
    public AdView getView() {
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public AdView getView(Activity activity){
        // Unlike the banner adapter, nothing is re-attached here, because each container holds its
        // own layout. The result is null for an unknown activity.
        AdView adView = null;
        if (activity != null && adViews != null) {
            adView = adViews.get(activity.hashCode());
        }
        return adView;
    }


    @Override
    public String getAdBodyText(int collectType) {
        if (nativeAd == null) {
            return super.getAdBodyText(collectType);
        }
        // collectType 0 reads the impression list and any other value reads the click list. For
        // example, with an impression list of [FB], getAdBodyText(0) returns the ad's body. A null
        // list, an empty one, or one without FB falls back to the base class's null.
        List<String> adTypes = getCollectData(collectType);
        if (adTypes == null || adTypes.isEmpty()) {
            return super.getAdBodyText(collectType);
        }
        if (adTypes.contains("FB")) {
            return nativeAd.getAdBodyText();
        }

        return super.getAdBodyText(collectType);
    }

    @Override
    public String getAdHeadline(int collectType) {
        if (nativeAd == null) {
            return super.getAdHeadline(collectType);
        }
        // Same rule as getAdBodyText, but it returns the headline.
        List<String> adTypes = getCollectData(collectType);
        if (adTypes == null || adTypes.isEmpty()) {
            return super.getAdHeadline(collectType);
        }
        if (adTypes.contains("FB")) {
            return nativeAd.getAdHeadline();
        }

        return super.getAdHeadline(collectType);
    }

}
