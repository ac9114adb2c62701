/*
 * Loads one Audience Network native ad per tryLoad call and binds it into a newly inflated,
 * space-specific layout on each show, wrapped in the shared ad container. Load results reach the
 * base adapter through succeed or fail from the SDK listener. Click and impression callbacks go to
 * whatever listener holds, which showWithTag sets from getAdListener. nativeAd is the state that
 * loading, showing, the text getters and destroy all share.
 */
package ads2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.AdResult;

import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.galviza.obrerel.lite.R;

import ads3.AbstractAdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that loads an Audience Network native ad in tryLoad and binds it into a freshly inflated
 * layout on each show. nativeAd is replaced on every load and cleared in destroy.
 */
public class FacebookNativeAdProvider extends BaseAdAdapter {

    private NativeAd nativeAd;

    public FacebookNativeAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    // Startup and comment-list spaces show the plain text, all others get the ad label
    private void setLocalizedText(TextView textView, String spaceAlias, String text) {
        if ("lite-startup".equals(spaceAlias) || "lite-comment-list".equals(spaceAlias)) {
            textView.setText(text);
        } else {
            textView.setText(AdLabelSpans.buildLabel(
                    textView.getContext(),
                    text));
        }
    }

    @Override
    public void showWithTag(Activity activity, String spaceAlias) {
        super.showWithTag(activity, spaceAlias);
        // Detaches the ad from views bound by an earlier show, because a fresh layout is inflated
        // below and registered again.
        if (nativeAd != null){
            nativeAd.unregisterView();
        }
        // The inner layout is picked by space alias for the "FB" network. It goes into a new
        // AdView container, whose children are cleared first so only this layout is shown.
        NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(activity).inflate(AdLayoutIds.getLayoutId(spaceAlias, "FB"), null);
        view = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        view.setAdParams(spaceAlias, "FB", placement.getFormat());
        view.removeAllViews();
        view.addView(adView);
        view.setupCloseButton(spaceAlias);
        MediaView contentImage = adView.findViewById(R.id.native_main_image);
        TextView title = adView.findViewById(R.id.native_title);
        if(nativeAd != null) {
            // Body text comes first; when it is null or empty the advertiser name is used instead.
            // setLocalizedText then decides whether the label is added.
            String displayText = nativeAd.getAdBodyText();
            if (TextUtils.isEmpty(displayText)) {
                displayText = nativeAd.getAdvertiserName();
            }
            setLocalizedText(title, spaceAlias, displayText);
        }
        TextView cta = adView.findViewById(R.id.native_cta_btn);
        if (nativeAd != null) {
            cta.setText(nativeAd.getAdCallToAction());
        }

        // The slot is emptied before the options view is inserted at index 0, so repeated shows do
        // not stack several of them.
        LinearLayout choicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
        choicesContainer.removeAllViews();
        choicesContainer.addView(adOptionsView, 0);

        // The call button, main media and title are the clickable views. The media view is also
        // passed as the SDK's media slot.
        List<View> clickableViews = new ArrayList<>(3);
        clickableViews.add(cta);
        clickableViews.add(contentImage);
        clickableViews.add(title);
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(adView, contentImage, clickableViews);
        }
        // Set after binding, so the load listener's click and impression callbacks reach the
        // listener for this show.
        listener = getAdListener();
        if (currentSpace != null) {
            AdEventReporter.reportClientFilled(currentSpace, placement, this);
        }
    }

    @Override
    protected boolean tryLoad() {
        // Fails at once with -16 when the SDK is not ready. Returning true only means a request
        // was sent; the outcome arrives later through succeed or fail.
        if (!AbstractAdHandler.sdkReady) {
            fail(-16, "SDK init not complete");
            return false;
        }
        // Each call replaces the previous ad object and builds it with the application context.
        nativeAd = new NativeAd(MusicApplication.getInstance(), placement.getPlacementID());
        try {
            nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                    .withAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError e) {
                            fail(e.getErrorCode(), e.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Identity check: a load callback from an ad that a newer tryLoad
                            // replaced, or that destroy cleared, reports -11 instead of success.
                            if (nativeAd != null && nativeAd == ad) {
                                succeed(AdResult.createResult(initialSpace, placement, FacebookNativeAdProvider.this));
                            } else {
                                fail(-11, "Ad engine not match");
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            if (listener != null) {
                                listener.onAdClick();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            if (listener != null) {
                                listener.onAdImpression();
                            }
                        }
                    })
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withPreloadedIconView(-1,-1)
                    .build());
        } catch (Exception e) {
            // Exceptions thrown while starting the load become failure -1. String.valueOf turns a
            // null message into the text "null".
            fail(-1, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public boolean isNativeView() {
        // Only a video creative gives true; any other creative type, or no ad, gives false.
        return nativeAd != null && nativeAd.getAdCreativeType() == NativeAd.AdCreativeType.VIDEO;
    }

    @Override
    public void destroy() {
        // The ad is unregistered before it is destroyed, then nulled so later calls see no ad.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
        // Close and click listeners are cleared and the media view is destroyed, then the
        // references to the container, callback and listener are dropped.
        if (view != null) {
            View closeBtn = view.getCloseView();
            if (closeBtn != null) {
                closeBtn.setOnClickListener(null);
            }
            view.setCloseView(null);
            view.setCloseListener(null);
            view.setOnAdViewClickListener(null);
            MediaView media = view.findViewById(R.id.native_main_image);
            if (media != null) {
                media.destroy();
            }
            view = null;
        }
        callback = null;
        listener = null;
    }

    @Override
    public String getAdBodyText(int originalAdType) {
        if (nativeAd != null) {
            // The SDK body text is returned only when the collect list for this ad type contains
            // "FB". No ad, or a null, empty or non-matching list, falls back to the base class.
            List<String> list = getCollectData(originalAdType);
            if (list != null && !list.isEmpty() && list.contains("FB")) {
                return nativeAd.getAdBodyText();
            }
        }
        return super.getAdBodyText(originalAdType);
    }

    @Override
    public String getAdHeadline(int originalFormat) {
        if (nativeAd != null) {
            List<String> list = getCollectData(originalFormat);
            if (list != null && !list.isEmpty() && list.contains("FB")) {
                // Same rule as getAdBodyText, using the ad headline.
                return nativeAd.getAdHeadline();
            }
        }
        return super.getAdHeadline(originalFormat);
    }
}
