/*
 * Loads a Google native ad through AdLoader and renders it for each activity into a NativeAdView.
 * The layout is chosen by space tag, and the view is wrapped in an app AdView container with a
 * close button. tryLoad checks version support and SDK readiness and builds the loader;
 * onNativeAdLoaded stores the ad and reports success. showWithTag binds headline, call-to-action
 * and media into a new NativeAdView for each activity that lacks one, keyed by hashCode.
 * getAdBodyText and getAdHeadline return ad text only when the space's collect list names the ad's
 * source. destroy releases the ad and every container.
 */
package ads3;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galviza.obrerel.lite.R;

import java.util.List;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AdRevenueTracker;
import app.ads.AnchorAdController;

public class NativeAdHandler extends AbstractAdHandler {

    /**
     * Latest loaded ad, shared by every container in adViews.
     */
    private NativeAd nativeAd;
    private AdLoader adLoader;
    /**
     * Containers keyed by Activity.hashCode(), created lazily in showWithTag.
     */
    private SparseArray<AdView> adViews;

    public NativeAdHandler(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }
    /**
     * Destroys the inner NativeAdView (found by id native_ad_view), then clears listeners and
     * detaches the container; the shared NativeAd is not destroyed here.
     */
    private void destroyAdView(AdView adView){
        if(adView != null){
            NativeAdView av = adView.findViewById(R.id.native_ad_view);
            if (av != null) {
                av.destroy();
            }
            adView.setOutlineProvider(null);
            View cb = adView.getCloseView();
            if(cb != null){
                cb.setOnClickListener(null);
            }
            adView.setCloseView(null);
            adView.setCloseListener(null);
            adView.setOnAdViewClickListener(null);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if(parent != null){
                parent.removeView(adView);
            }
            adView.removeAllViews();
        }
    }

    /**
     * Stored before succeed, so code run from the success report can already read the ad through
     * isNativeView or the text getters.
     */
    private void onNativeAdLoaded(NativeAd ad){
        this.nativeAd = ad;
        succeed(AdResult.createResult(initialSpace, placement, this));

        AdRevenueTracker.bindPaidEventListener(ad, this);
    }

    /**
     * True only when the loaded ad has media content with video.
     */
    @Override
    public boolean isNativeView(){
        if(nativeAd != null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            if(mediaContent != null) {
                return mediaContent.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        if(activity == null){
            return;
        }
        int key = activity.hashCode();

        // Builds a view only when an ad is loaded and this activity has no container yet.
        if(nativeAd != null && (adViews == null || adViews.get(key) == null)){
            AdView container = new AdView(activity);
            container.setAdParams(tag, "GO", placement.getFormat());
            // The layout comes from AdLayoutIds by tag and "GO"; its root must be a NativeAdView
            // for the cast to hold.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(AdLayoutIds.getLayoutId(tag, "GO"), null);
            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.native_title));
            MediaView mv = adView.findViewById(R.id.native_main_image);
            ViewGroup.LayoutParams lp = mv.getLayoutParams();
            // The media view is 89dp wide for video content and 60dp otherwise.
            if(isNativeView()) {
                lp.width = AppUtils2.dpToPx(89);
            }else{
                lp.width = AppUtils2.dpToPx(60);
            }
            mv.setLayoutParams(lp);
            adView.setMediaView(mv);

            if (adView.getHeadlineView() != null && nativeAd != null) {
                TextView title = (TextView) adView.getHeadlineView();
                title.setText(AdLabelSpans.buildLabel(activity, nativeAd.getHeadline()));
            }
            adView.setCallToActionView(adView.findViewById(R.id.native_cta_btn));
            if (adView.getCallToActionView() != null && nativeAd != null) {
                TextView cta = (TextView) adView.getCallToActionView();
                cta.setText(nativeAd.getCallToAction());
            }

            if (adView.getMediaView() != null && nativeAd != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }

            // setNativeAd comes after the headline, call-to-action and media views are assigned,
            // so the SDK registers those views with this ad.
            if(nativeAd != null) {
                adView.setNativeAd(nativeAd);
            }

            container.removeAllViews();
            container.addView(adView);
            container.setupCloseButton(tag);

            // Aligns the ad's children to start or end depending on the space and the layout
            // direction.
            AbstractAdHandler.adjustLayoutRules(activity, tag, adView);

            listener = getAdListener();

            if(adViews == null){
                adViews = new SparseArray<>();
            }
            adViews.put(key, container);
            if(currentSpace != null && AnchorAdController.getInstance().consumeShowChange()) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    /**
     * Checks version support (-10) before SDK readiness (-16). An exception from the
     * AdLoader.Builder constructor leaves builder null and fails with -19. The result arrives
     * later through onNativeAdLoaded or onAdFailedToLoad.
     */
    @Override
    protected boolean tryLoad() {
        if(isSdkVersionUnsupported()){
            fail(-10, "Phone system version < 23");
            return false;
        }
        if(!sdkReady){
            fail(-16, "SDK init not complete");
            return false;
        }

        AdLoader.Builder builder = null;
        try {
            builder = new AdLoader.Builder(MusicApplication.getInstance(), placement.getPlacementID());
        } catch (Exception e) {
        }
        if (builder == null) {
            fail(-19, "AdLoader failed, System WebView maybe not installed");
            return false;
        }
        // forNativeAd sends each loaded ad to onNativeAdLoaded; the AdListener handles failure,
        // impressions and clicks.
        adLoader = builder.forNativeAd(this::onNativeAdLoaded).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError ae) {
                        super.onAdFailedToLoad(ae);
                        fail(ae.getCode(), ae.getMessage());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if(listener != null){
                            listener.onImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }
                })
                .build();

        AdRequest adRequest = createAdRequest();
        adLoader.loadAd(adRequest);
        return true;
    }

    @Override
    public void destroy() {
        // Exceptions during teardown are caught, so the fields below are cleared either way.
        adLoader = null;
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if(adViews != null){
                for(int i=0; i<adViews.size(); i++){
                    AdView v = adViews.valueAt(i);
                    destroyAdView(v);
                }
                adViews.clear();
                adViews = null;
            }
        } catch (Exception e) {}
        this.view = null;
        this.nativeAd = null;
        this.callback = null;
        this.listener = null;
    }

    /**
     * Tears down this activity's container and its NativeAdView but keeps the loaded ad, so a
     * later showWithTag can render it again.
     */
    @Override
    public void onActivityResume(Activity activity) {
        if(adViews != null && activity != null) {
            int key = activity.hashCode();
            AdView adView = adViews.get(key);
            destroyAdView(adView);
            adViews.remove(key);
        }
    }

    @Override
    public String getMediationAdapterName() {
        if(nativeAd != null && nativeAd.getResponseInfo() != null){
            return nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public AdView getView() {
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public AdView getView(Activity activity) {
        AdView container=null;
        if(activity != null && adViews != null){
            container = adViews.get(activity.hashCode());
        }
        return container;
    }

    /**
     * Key is "FB" when the ad came through FAN and "GO" otherwise. Example: with collect list
     * ["FB"], a FAN-filled ad returns its body, while an AdMob-filled ad gives key "GO", is not
     * found, and falls back to super, which returns null.
     */
    @Override
    public String getAdBodyText(int type) {
        if(nativeAd != null && currentSpace != null){
            List<String> collects = getCollectData(type);
            if(collects != null && !collects.isEmpty()){
                String key = isFacebookSource() ? "FB" : "GO";
                if(collects.contains(key)){
                    return nativeAd.getBody();
                }
            }
        }
        return super.getAdBodyText(type);
    }

    /**
     * Same selection rule as getAdBodyText, returning the headline.
     */
    @Override
    public String getAdHeadline(int type) {
        if(nativeAd != null && currentSpace != null){
            List<String> collects = getCollectData(type);
            if(collects != null && !collects.isEmpty()){
                String key = isFacebookSource() ? "FB" : "GO";
                if(collects.contains(key)){
                    return nativeAd.getHeadline();
                }
            }
        }
        return super.getAdHeadline(type);
    }

    /**
     * Null until the ad has response info.
     */
    @Override
    public String getResponseId(){
        if(nativeAd != null && nativeAd.getResponseInfo() != null){
            return nativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }
}
