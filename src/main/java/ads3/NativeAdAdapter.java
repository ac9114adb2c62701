/*
 * Loads one Google native ad and renders it into an app container when shown. tryLoad builds an
 * AdLoader.Builder on the io scheduler, because construction can throw when the system WebView is
 * missing. On the main thread it then either fails with -19 or builds the loader and starts the
 * request. The loaded ad is stored in nativeAd and reported through succeed. showWithTag inflates
 * the layout for the tag, binds the ad's headline, call to action and media into a NativeAdView,
 * and places it in view. The body and headline getters expose ad text only when collected data
 * allows the current source.
 */
package ads3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ads.AdEventReporter;
import app.ads.AdLabelSpans;
import app.ads.AdRevenueTracker;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import ads.AdResult;
import com.obrerel.biz.adc.AdLayoutIds;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galviza.obrerel.lite.R;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class NativeAdAdapter extends AbstractAdHandler {
    /**
     * Set by the loader's native-ad callback and null before a load and after destroy; showWithTag
     * still builds the layout when it is null.
     */
    private NativeAd nativeAd;
    /**
     * Holds the loader built on the main thread; destroy clears it first.
     */
    private AdLoader adLoader;

    public NativeAdAdapter(@NonNull AdSpace initialSpace, @NonNull AdPlacement placement) {
        super(initialSpace, placement);
    }

    @Override
    public boolean isNativeView() {
        // True only when the loaded ad's media content has video; false with no ad or no media
        // content.
        if (nativeAd != null) {
            MediaContent mediaContent = nativeAd.getMediaContent();
            if (mediaContent != null)
                return mediaContent.hasVideoContent();
        }
        return false;
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);

        // The layout depends on the tag with source "GO" and must inflate to a NativeAdView, as
        // the cast below requires.
        int layoutId = AdLayoutIds.getLayoutId(tag, "GO");
        // A new container replaces view on every call, so each show builds a fresh view tree from
        // the same nativeAd.
        view = new AdView(activity);
        view.setAdParams(tag, "GO", placement.getFormat());
        View adView = LayoutInflater.from(activity).inflate(layoutId, null);
        populateNativeAdView(activity, (NativeAdView) adView, tag);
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
        // The builder is made off the main thread. The emitter sends either the builder or the
        // integer 1 as a failure marker, and the consumer tells them apart by type.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                AdLoader.Builder builder = null;
                try {
                    builder = new AdLoader.Builder(MusicApplication.getInstance(),
                            placement.getPlacementID());
                } catch (Exception e) {
                    //Failed to load AdLoader. System WebView is not installed.
                }
                if (builder != null)
                    emitter.onNext(builder);
                else emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        if (!(o instanceof AdLoader.Builder)) {
                            fail(-19, "AdLoader failed, System WebView maybe not installed");
                            return;
                        }
                        // The callback stores the ad before succeed, so anything notified of
                        // success can already read it.
                        adLoader = ((AdLoader.Builder) o).forNativeAd(nativeAd -> {

                            NativeAdAdapter.this.nativeAd = nativeAd;
                            succeed(AdResult.createResult(initialSpace, placement, NativeAdAdapter.this));

                            AdRevenueTracker.bindPaidEventListener(nativeAd, NativeAdAdapter.this);
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (listener != null)
                                    listener.onAdClicked();
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // Load failures report the SDK's own code and message.
                                fail(loadAdError.getCode(), loadAdError.getMessage());
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                if (listener != null)
                                    listener.onAdImpression();
                            }
                        }).build();
                        AdRequest adRequest = createAdRequest();
                        // The request goes out only once the loader exists, so tryLoad returning
                        // true means only that the async chain started.
                        adLoader.loadAd(adRequest);
                    }
                });
        return true;
    }

    private void populateNativeAdView(Activity activity, NativeAdView nativeAdView, String tag) {
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.native_title)); //主标题
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.native_main_image)); //主图,视频
        if (nativeAd != null) {
            setHeadline(nativeAdView, tag, nativeAd.getHeadline());
        }

        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.native_cta_btn)); //下载按钮
        // Each asset is bound only when its view exists in the layout and an ad is loaded; the
        // cast expects the call-to-action view to be a TextView.
        if (nativeAdView.getCallToActionView() != null && nativeAd != null) {
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAdView.getMediaView() != null && nativeAd != null) {
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        if (nativeAd != null) {
            // The ad is registered with the view after its asset views are set.
            nativeAdView.setNativeAd(nativeAd);
        }

        // The container holds only the native view, then gets its close button and the layout
        // rules for the tag.
        view.removeAllViews();
        view.addView(nativeAdView);
        view.setupCloseButton(tag);
        adjustLayoutRules(activity, tag, nativeAdView);
        // Refreshes the listener used by the click and impression callbacks on each show.
        listener = getAdListener();

        if (currentSpace != null) {
            AdEventReporter.reportClientFilled(currentSpace, placement, NativeAdAdapter.this);
        }
    }

    private void setHeadline(NativeAdView nativeAdView, String tag, String headline) {
        View headlineView = nativeAdView.getHeadlineView();
        if (headlineView == null) return;
        // The startup and comment-list spaces show the raw headline; every other tag gets the
        // label built by AdLabelSpans.
        if ("lite-startup".equals(tag)
                || "lite-comment-list".equals(tag)) {
            ((TextView) headlineView).setText(headline);
        } else {
            ((TextView) headlineView).setText(AdLabelSpans.buildLabel(headlineView.getContext(), headline));
        }
    }

    @Override
    public String getMediationAdapterName() {
        return nativeAd != null && nativeAd.getResponseInfo() != null
                ? nativeAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    @Override
    public String getAdBodyText(int adType) {
        // Falls back to the base text when no ad is loaded, no space is current, or the collected
        // list for this type is null or empty. Otherwise the body is returned only if the list
        // holds the current source key: "FB" when isFacebookSource is true, else "GO". Example:
        // ["GO"] with a non-Facebook source returns the body.
        if (nativeAd == null || currentSpace == null)
            return super.getAdBodyText(adType);
        List<String> collect = getCollectData(adType);
        if (collect == null || collect.isEmpty())
            return super.getAdBodyText(adType);
        boolean isFb = isFacebookSource();
        return collect.contains(isFb ? "FB" : "GO") ?
                nativeAd.getBody() : super.getAdBodyText(adType);
    }

    @Override
    public String getAdHeadline(int formatName) {
        if (nativeAd == null || currentSpace == null)
            return super.getAdHeadline(formatName);
        // Same rule as getAdBodyText, but returns the headline.
        List<String> collect = getCollectData(formatName);
        if (collect == null || collect.isEmpty())
            return super.getAdHeadline(formatName);
        boolean isFb = isFacebookSource();
        return collect.contains(isFb ? "FB" : "GO") ?
                nativeAd.getHeadline() : super.getAdHeadline(formatName);
    }

    @Override
    public String getResponseId() {
        return nativeAd != null && nativeAd.getResponseInfo() != null
                ? nativeAd.getResponseInfo().getResponseId() : null;
    }

    @Override
    public void destroy() {
        // The loader is dropped first, and the ad and view teardown run inside a try, so the
        // fields below are cleared even if teardown throws.
        adLoader = null;
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }

            if (view != null) {
                View closeView = view.getCloseView();
                if (closeView != null)
                    closeView.setOnClickListener(null);

                view.setCloseView(null);
                view.setCloseListener(null);
                view.setOnAdViewClickListener(null);
                // The native view is found by id inside the container, so a layout without that id
                // skips its destroy.
                NativeAdView nativeAdView = view.findViewById(R.id.native_ad_view);
                if (nativeAdView != null)
                    nativeAdView.destroy();
            }
        } catch (Exception e) {
        }
        view = null;
        nativeAd = null;
        callback = null;
        listener = null;
    }
}
