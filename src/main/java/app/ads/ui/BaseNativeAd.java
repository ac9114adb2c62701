package app.ads.ui;

import android.app.Activity;
import android.widget.ImageView;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.ui.mall.view.BPWebView;

import ads.AdListener2;
import ads.AdResult;

/**
 * The BP ads shown in content lists and the play queue (anchor and audio). They draw their view
 * in loadAd under the names below, which stand for the AdPlacement2 members of the same role.
 */
public abstract class BaseNativeAd extends AdPlacement2 {
    protected BPAdNativeInfo.BPAdBean adBean;
    protected AdPlacement adPlacement;
    /** Same as the material type. */
    protected int formatType;
    /** Same as the creative type. */
    protected int adType;
    protected AdListener2 tracker;
    protected boolean prepared;

    public BaseNativeAd(AdSpace adSpace, AdPlacement placement, OfflineAdBean bean) {
        super(adSpace, placement, bean);
        this.adPlacement = placement;
    }

    public BaseNativeAd(AdSpace adSpace, AdPlacement placement, AdScene scene, OfflineAdBean bean) {
        this(adSpace, placement, bean);
        this.scene = scene;
    }

    @Override
    protected void succeed(AdResult data) {
        adBean = bpAdBean;
        formatType = mode;
        adType = adLayout;
        prepared = adBean != null;
        super.succeed(data);
    }

    public void loadAd(Activity activity, String addressId) {
        super.showAd(activity, addressId);
    }

    @Override
    public void showAd(Activity activity, String appSource) {
        loadAd(activity, appSource);
    }

    public boolean isWebMaterial() {
        return isWebAd();
    }

    public boolean isVideoOrAudio() {
        return adBean != null && (adBean.isVideoMaterialType() || adBean.isAudioMaterialType());
    }

    public void loadMainImage(ImageView imageView) {
        bindImage(imageView);
    }

    public void setupWebView(BPWebView webView) {
        attachWebView(webView);
    }

    public AdListener2 createTracker() {
        return createAdListener();
    }

    /** Called when the user interacts with the ad; subclasses report it through the tracker. */
    public void reportAdClick() {
    }

    public void onActivityDestroyed(Activity activity) {
        removeAdView(activity);
    }

    public AdView getAdViewForActivity(Activity activity) {
        return super.getAdView(activity);
    }

    @Override
    public AdView getAdView(Activity activity) {
        return getAdViewForActivity(activity);
    }
}
