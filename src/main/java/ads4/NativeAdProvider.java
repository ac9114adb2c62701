/*
 * Loads one Google native ad for a placement and renders it inside an AdView container. tryLoad
 * creates an AdLoader.Builder on an io thread. It then builds the loader on the main thread and
 * sends the request. A loaded ad is kept in nativeAd and reported through succeed, while load
 * errors go through fail. showWithTag fills the headline, call-to-action and media views from
 * nativeAd, skipping each binding while it is still null. The listener it sets is read by the
 * AdListener built in tryLoad, and destroy releases the ad, the view and every callback.
 */
package ads4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galviza.obrerel.lite.R;

import ads.AdResult;
import ads3.AbstractAdHandler;
import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AdRevenueTracker;
import io.reactivex.functions.Consumer;
import app.rx.android.MainThreadScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class NativeAdProvider extends AbstractAdHandler {

    /**
     * Replaced on each tryLoad that gets a builder and set to null by destroy; load results arrive
     * through the handlers attached to it, not through this field.
     */
    private AdLoader adLoader;

    /**
     * Set only by the forNativeAd handler on a successful load and cleared by destroy; showWithTag
     * and every getter check it for null first.
     */
    private NativeAd nativeAd;

    public NativeAdProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public boolean isNativeView() {
        // True only for a loaded ad whose media content has video; an image-only ad, or no ad yet,
        // gives false.
        if (nativeAd != null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            return mediaContent != null && mediaContent.hasVideoContent();
        }
        return false;
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        // The layout chosen for this tag is cast to NativeAdView below, so its root view must be
        // one.
        int layoutId = AdLayoutIds.getLayoutId(tag, "GO");
        // A fresh container is inflated on each call and replaces whatever view held before.
        view = ((AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null));
        view.setAdParams(tag, "GO-AM-App", placement.getFormat());
        NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(activity).inflate(layoutId, null);
        // A missing id leaves the registered view null, and the null checks below then skip
        // filling that asset.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.native_title));
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.native_main_image));

        if (nativeAd != null){
            setHeadlineText(nativeAdView, tag, nativeAd.getHeadline());
        }

        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.native_cta_btn));

        if (nativeAdView.getCallToActionView() != null && nativeAd != null) {
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAdView.getMediaView() != null && nativeAd != null) {
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd != null) {
            // setNativeAd runs after all asset views are registered and filled.
            nativeAdView.setNativeAd(nativeAd);
        }
        // Clears any earlier content so the container holds only this ad's view.
        view.removeAllViews();
        view.addView(nativeAdView);
        view.setupCloseButton(tag);
        adjustLayoutRules(activity, tag, nativeAdView);
        // The AdListener built in tryLoad reads this field. Clicks or impressions that arrive
        // before show reach no listener.
        listener = getAdListener();
        // Fill is reported against currentSpace, while the load result in tryLoad uses
        // initialSpace.
        if (currentSpace != null) {
            AdEventReporter.reportClientFilled(currentSpace, placement, this);
        }
    }

    /**
     * Two tags get the headline as plain text; every other tag gets it wrapped by
     * AdLabelSpans.buildLabel. Without a registered headline view nothing is set.
     */
    private void setHeadlineText(NativeAdView nativeAdView, String adTag, String headline) {
        View headlineView = nativeAdView.getHeadlineView();
        if (headlineView == null) return;
        if ("lite-startup".equals(adTag) || "lite-comment-list".equals(adTag)) {
            ((TextView) headlineView).setText(headline);
        } else {
            ((TextView) headlineView).setText(AdLabelSpans.buildLabel(headlineView.getContext(), headline));
        }
    }

    /**
     * Returns false only when a precondition fails. True means the asynchronous load has started,
     * and its outcome arrives later through succeed or fail.
     */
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
        // The Builder constructor runs on an io thread and may throw; the consumer runs on the
        // main thread, where the loader is built and the request sent.
        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // Emits the builder, or a marker value when it could not be created
                        AdLoader.Builder builder = null;
                        try {
                            builder = new AdLoader.Builder(MusicApplication.getInstance(), placement.getPlacementID());
                        } catch (Exception e) {
                        }
                        if (builder != null) {
                            emitter.onNext(builder);
                        } else {
                            emitter.onNext(1);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<Object>() {

                    // Stores the ad before succeed, so code reacting to the result can already
                    // read it, then binds paid-event tracking to this provider.
                    private void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeAdProvider.this.nativeAd = nativeAd;
                        succeed(AdResult.createResult(initialSpace, placement, NativeAdProvider.this));
                        AdRevenueTracker.bindPaidEventListener(nativeAd, NativeAdProvider.this);
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        // Any value that is not a builder, such as the marker 1, ends the load
                        // with code -19.
                        if (!(o instanceof AdLoader.Builder)) {
                            fail(-19, "AdLoader failed, System WebView maybe not installed");
                        } else {
                            adLoader = ((AdLoader.Builder) o).forNativeAd(nativeAd -> {
                                        onNativeAdLoaded(nativeAd);
                                    })
                                    .withAdListener(new AdListener() {
                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            if (listener != null) {
                                                listener.onAdClick();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            // Ends the attempt through fail with the SDK's error
                                            // code and message.
                                            fail(loadAdError.getCode(), loadAdError.getMessage());
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                            if (listener != null) {
                                                listener.onAdShow();
                                            }
                                        }
                                    })
                                    .build();
                            // One request per tryLoad call; each call builds a new loader that
                            // replaces adLoader.
                            adLoader.loadAd(new AdManagerAdRequest.Builder().build());
                        }
                    }
                });
        return true;
    }

    @Override
    public void destroy() {
        adLoader = null;
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (view != null) {
                View closeButton = view.getCloseView();
                if (closeButton != null) {
                    closeButton.setOnClickListener(null);
                }
                view.setCloseView(null);
                view.setCloseListener(null);
                view.setOnAdViewClickListener(null);
                // Found by id inside the container, so it is destroyed only when the inflated
                // layout gives it that id.
                NativeAdView nativeAdView = view.findViewById(R.id.native_ad_view);
                if (nativeAdView != null) {
                    nativeAdView.destroy();
                }
            }
        }catch ( Exception e ){

        }
        view = null;
        nativeAd = null;
        callback = null;
        listener = null;
    }

    @Override
    public String getMediationAdapterName() {
        // Null before an ad with response info has loaded, and after destroy.
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getAdBodyText(int biType) {
        // Returns the ad body only when an ad is loaded, currentSpace is set and the collect list
        // for biType contains "GO-AM-App"; otherwise the base class decides.
        if (nativeAd != null && currentSpace != null) {
            List<String> c3List = getCollectData(biType);
            if(c3List != null && !c3List.isEmpty()){
                //只有google adView配置才返回
                if(c3List.contains("GO-AM-App")){
                    return nativeAd.getBody();
                }
            }
        }
        return super.getAdBodyText(biType);
    }

    @Override
    public String getAdHeadline(int biTpe) {
        // Same checks as getAdBodyText, returning the headline instead.
        if (nativeAd != null && currentSpace != null) {
            List<String> c3List = getCollectData(biTpe);
            if(c3List != null && !c3List.isEmpty()){
                //只有google adView配置才返回
                if(c3List.contains("GO-AM-App")){
                    return nativeAd.getHeadline();
                }
            }
        }
        return super.getAdHeadline(biTpe);
    }

    @Override
    public String getResponseId() {
        // Null until an ad with response info has loaded, and after destroy.
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            return nativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }
}
