package app.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.net.ResultException;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.AdUtils;
import com.obrerel.util.ApiRequestHelper;

import ads.AdAdapter;
import ads.AdListener2;
import ads.AdResult;
import app.image.ImageLoader;
import app.net.ErrorObserver;

import java.io.File;

/**
 * Base of the first-party ("BP") ads: the ad comes from the server's native-ad endpoint, or from
 * the offline copy handed in, and is drawn by the app itself. Subclasses build the views in
 * showAd; a web material is shown in a web view shared by those views.
 */
public abstract class AdPlacement2 extends AdAdapter {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final AdSpace adSpace;
    protected final OfflineAdBean offlineAdBean;
    protected AdScene scene;
    protected BPAdNativeInfo.BPAdBean bpAdBean;
    /** The ad's creative type, which picks the anchor layout: 1 small image, 4 video, 5 audio, 6 banner. */
    protected int adLayout;
    /** The material type: 1 image, 2 video, 3 audio. */
    protected int mode;
    protected BPWebView webView;
    protected AdListener2 adListener;
    protected AdView adView;
    protected AdView pendingAdView;

    public AdPlacement2(AdSpace adSpace, AdPlacement placement, OfflineAdBean offlineAdBean) {
        super(adSpace, placement);
        this.adSpace = adSpace;
        this.offlineAdBean = offlineAdBean;
    }

    /**
     * BP ads need no outside SDK.
     */
    public static void initSdk(Context context) {
    }

    /**
     * An offline copy is served at once; otherwise the ad is requested for the placement, with the
     * scene's time range for audio ads.
     */
    @Override
    protected boolean tryLoad() {
        if (placement == null || TextUtils.isEmpty(placement.getPlacementID())) {
            fail(-15, "Placement is invalid");
            return false;
        }
        if (offlineAdBean != null && offlineAdBean.getBpAdNativeInfo() != null) {
            setNetworkType("offline");
            onNativeInfo(offlineAdBean.getBpAdNativeInfo());
            return true;
        }
        int minTime = scene != null ? scene.getMinAdTime() : 0;
        int maxTime = scene != null ? scene.getMaxAdTime() : 0;
        ApiRequestHelper.requestNativeAd(placement.getPlacementID(), null, minTime, maxTime, 0, 1,
                new ErrorObserver<BPAdNativeInfo>() {
                    @Override
                    protected void onData(BPAdNativeInfo info) {
                        onNativeInfo(info);
                    }

                    @Override
                    protected void onFailure(ResultException rex) {
                        fail(-1, rex == null ? "BP ad request failed" : rex.getMessage());
                    }
                });
        return true;
    }

    private void onNativeInfo(BPAdNativeInfo info) {
        BPAdNativeInfo.BPAdBean bean = info == null ? null : info.getAdBean();
        if (bean == null) {
            fail(-3, "No fill");
            return;
        }
        bpAdBean = bean;
        adLayout = bean.getAdCreativeType();
        mode = bean.getMaterialType();
        if (bean.isWebMaterial() && webView == null) {
            webView = new BPWebView(MusicApplication.getInstance());
        }
        setLoaded(true);
        succeed(AdResult.createResult(initialSpace, placement, this));
    }

    public BPAdNativeInfo.BPAdBean getAdBean() {
        return bpAdBean;
    }

    public BPAdNativeInfo.BPAdBean getBpAdBean() {
        return bpAdBean;
    }

    public BPAdNativeInfo.BPAdBean getCreative() {
        return bpAdBean;
    }

    /** The ad handed back to the H5 page that asked for it. */
    public BPAdNativeInfo.BPAdBean getCallbackData() {
        return bpAdBean;
    }

    public AdSpace getAdSpace() {
        return adSpace;
    }

    public boolean isWebAd() {
        return bpAdBean != null && bpAdBean.isWebMaterial();
    }

    public boolean isWebLayout() {
        return isWebAd();
    }

    public boolean isAnchorVideo() {
        return false;
    }

    public boolean isAdReady() {
        return isLoaded() && bpAdBean != null;
    }

    public AdListener2 createAdListener() {
        return getAdListener();
    }

    /**
     * Builds or binds this ad's view for the activity. Subclasses draw it.
     */
    public void showAd(Activity activity, String appSource) {
        setShown(true);
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        showAd(activity, tag);
        view = getAdView(activity);
    }

    @Override
    public AdView getView(Activity activity) {
        return getAdView(activity);
    }

    public AdView getAdView(Activity activity) {
        return adView;
    }

    public AdView getCurrentAdView() {
        return adView;
    }

    public void removeAdView(Activity activity) {
    }

    /**
     * Loads the web material into the web view; the page talks back through AdUtils.
     */
    public void attachWebView(BPWebView webView) {
        if (webView != null && bpAdBean != null) {
            AdUtils.loadAdH5(webView.getContext(), adView, webView, bpAdBean.getResourceURL(), this, 0, null);
        }
    }

    public void releaseWebView(BPWebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.recycle();
    }

    /**
     * Shows the cover (the resource itself for image material), from the offline copy when one was
     * downloaded.
     */
    public void bindImage(ImageView imageView) {
        if (imageView == null || bpAdBean == null) {
            return;
        }
        String url = bpAdBean.getMaterialType() == 1 ? bpAdBean.getResourceURL() : bpAdBean.getMaterialCoverUrl();
        String localPath = bpAdBean.getLocalPath();
        Object model = !TextUtils.isEmpty(localPath) && bpAdBean.getMaterialType() == 1 && new File(localPath).exists() ? new File(localPath) : url;
        ImageLoader.loadImageAuto(imageView, model, 0);
    }

    /** The impression was reported: a web material is told that it is visible. */
    public void onImpress() {
        if (webView != null) {
            webView.adVisibleChange(1);
        }
    }

    /** Called when the ad's view is clicked; NativeAdController reports the click here. */
    public void onPlaybackPause() {
    }

    public void release() {
        adListener = null;
        adView = null;
        pendingAdView = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        release();
        callback = null;
    }

    /** Pause hook of AdPlaybackUtil: the views of a BP ad hold nothing to pause; callers pause its video player. */
    @Override
    public void pauseAd() {
    }

    @Override
    public void resumeAd() {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public boolean isNativeView() {
        return true;
    }

    @Override
    public String getMediationSource() {
        return "BP";
    }

    @Override
    public String getResponseId() {
        return bpAdBean != null ? bpAdBean.getAdID() : null;
    }

    @Override
    public String getAdHeadline(int format) {
        return null;
    }

    @Override
    public String getAdBodyText(int format) {
        return null;
    }
}
