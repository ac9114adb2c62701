/*
 * Loads one Google banner AdView per handler and shows it in an app container for each activity,
 * keyed by Activity.hashCode(). tryLoad checks SDK readiness, SDK version support, placement and
 * size, then builds the banner and reports through succeed or fail from its AdListener.
 * showWithTag wraps the loaded banner in an inflated container with a close button. Because there
 * is a single banner view, attaching it to one container empties the previous one, and getView
 * moves it back when the requested container is empty. destroy and onActivityResume tear down
 * containers.
 */
package ads3;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galviza.obrerel.lite.R;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdRevenueTracker;
import app.ads.AnchorAdController;

public class BannerAdHandler extends AbstractAdHandler {

    /**
     * The single banner: null before tryLoad, after a failed load with nothing loaded, and after
     * destroy.
     */
    private AdView bannerView;
    /**
     * Containers keyed by Activity.hashCode(), created lazily in showWithTag.
     */
    private SparseArray<com.obrerel.biz.adc.ui.AdView> adViews;
    /**
     * Set by destroy so pauseAd and resumeAd leave the banner alone afterwards.
     */
    private boolean destroyed;

    public BannerAdHandler(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }

    /**
     * Clears the container's outline provider and listeners, detaches it from its parent and
     * empties it; the banner is not destroyed here because other containers can still show it.
     */
    private void destroyContainer(com.obrerel.biz.adc.ui.AdView adView){
        if(adView != null){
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
     * A view can have only one parent, so the banner's current parent is emptied before the banner
     * is added to adView. The start margin of 14dp applies only to "lite-anchor"; the end margin
     * always keeps room for the close button added afterwards.
     */
    private void attachBannerView(com.obrerel.biz.adc.ui.AdView adView, String spaceName){
        if(bannerView == null){
            return;
        }
        try{
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if(parent != null){
                // The emptied container is left with no children; getView(Activity) detects that
                // and reattaches the banner.
                parent.removeAllViews();
            }
            adView.addView(bannerView);
            // The cast relies on adView giving its children FrameLayout.LayoutParams; if it
            // throws, the catch below skips the margins and the close button.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            if("lite-anchor".equals(spaceName)){
                lp.setMarginStart(AppUtils2.dpToPx(14f));
            }
            lp.setMarginEnd(MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_btn_close_space));
            bannerView.setLayoutParams(lp);
            adView.addDefaultCloseButton();
        }catch (Exception ignored){}
    }

    /**
     * Default fixed AdSize.BANNER; subclasses override this, and returning null makes tryLoad fail
     * with -1.
     */
    public AdSize getBannerSize(String spaceName) {
        return AdSize.BANNER;
    }

    @Override
    public void pauseAd() {
        super.pauseAd();
        if(!destroyed && bannerView != null){
            // The banner is paused here and resumed in resumeAd.
            bannerView.pause();
        }
    }

    @Override
    public void resumeAd() {
        super.resumeAd();
        if(!destroyed && bannerView != null){
            bannerView.resume();
        }
    }

    @Override
    public void showWithTag(Activity activity, String tag) {
        super.showWithTag(activity, tag);
        if(activity == null){
            return;
        }
        // One container per activity: further showWithTag calls for the same activity do nothing
        // while its container exists.
        int key = activity.hashCode();

        if(bannerView != null && (adViews == null || adViews.get(key) == null)){

            com.obrerel.biz.adc.ui.AdView adView = (com.obrerel.biz.adc.ui.AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
            adView.setAdParams(tag, "GO", placement.getFormat());
            adView.removeAllViews();
            attachBannerView(adView, tag);

            // Refreshes listener so impression and click callbacks from the banner's AdListener
            // reach the current listener.
            listener = getAdListener();

            if(adViews == null){
                adViews = new SparseArray<>();
            }
            adViews.put(key, adView);
            // The fill report is sent only when a current space is set and consumeShowChange
            // returns true.
            if(currentSpace != null && AnchorAdController.getInstance().consumeShowChange()) {
                AdEventReporter.reportClientFilled(currentSpace, placement, this);
            }
        }
    }

    /**
     * Checks run in this order: SDK ready (-16), version (-10), placement ID (-15), size (-1); the
     * first check that fails returns false. True only means loadAd was started, and the outcome
     * arrives later through the AdListener.
     */
    @Override
    protected boolean tryLoad() {
        if(!sdkReady){
            fail(-16, "SDK init not complete");
            return false;
        }
        if(isSdkVersionUnsupported()){
            fail(-10, "Phone system version < 23");
            return false;
        }

        if(placement == null || TextUtils.isEmpty(placement.getPlacementID())){
            fail(-15, "Placement is invalid");
            return false;
        }

        AdSize size = getBannerSize(initialSpace.getSpaceName());
        if(size == null){
            fail(-1, "AdSize is null");
            return false;
        }
        // Built on the application context, not an activity, so showWithTag can place the same
        // banner in containers of different activities.
        bannerView = new AdView(MusicApplication.getInstance());
        bannerView.setAdSize(size);
        bannerView.setAdUnitId(placement.getPlacementID());

        AdRequest adRequest = createAdRequest();
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The cache is cleared before succeed so getMediationSource derives the name from
                // this response rather than from an earlier one.
                clearMediationSource();
                setShown(false);
                succeed(AdResult.createResult(initialSpace, placement, BannerAdHandler.this));
                // Paid-event tracking is bound only after a successful load.
                AdRevenueTracker.bindPaidEventListener(bannerView, BannerAdHandler.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError ae) {
                super.onAdFailedToLoad(ae);
                fail(ae.getCode(), ae.getMessage());
                // The banner is destroyed and dropped only while isLoaded() is false; a banner
                // that has already loaded is kept.
                if(!isLoaded() && bannerView != null){
                    bannerView.destroy();
                    bannerView = null;
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if(listener != null){
                    listener.onImpression();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        bannerView.loadAd(adRequest);
        return true;
    }

    @Override
    public void destroy() {
        // Set first so pause and resume calls during or after teardown skip the banner.
        destroyed = true;
        try {
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }
            if(adViews != null){
                for(int i=0; i<adViews.size(); i++){
                    com.obrerel.biz.adc.ui.AdView v = adViews.valueAt(i);
                    destroyContainer(v);
                }
                adViews.clear();
                adViews = null;
            }
        } catch (Exception ignored) {}
        // Clears the view, listener and callback fields inherited from AdAdapter.
        this.view = null;
        this.listener = null;
        this.callback = null;
    }

    /**
     * Tears down this activity's container so the next showWithTag builds a new one; the banner
     * itself stays. A missing key yields null, which destroyContainer ignores.
     */
    @Override
    public void onActivityResume(Activity activity) {
        if(adViews != null && activity != null) {
            int key = activity.hashCode();
            com.obrerel.biz.adc.ui.AdView adView = adViews.get(key);
            destroyContainer(adView);
            adViews.remove(key);
        }
    }

    @Override
    public String getMediationAdapterName() {
        if(bannerView != null && bannerView.getResponseInfo() != null){
            return bannerView.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    /**
     * Uses the current activity from AppAdUtils.
     */
    @Override
    public com.obrerel.biz.adc.ui.AdView getView() {
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public com.obrerel.biz.adc.ui.AdView getView(Activity activity) {
        com.obrerel.biz.adc.ui.AdView container=null;
        if(activity != null && adViews != null){
            container = adViews.get(activity.hashCode());
        }
        // An empty container means attachBannerView moved the banner to another container; it is
        // moved back here, with margins chosen from the container's own space name.
        if(container != null && container.getChildCount() == 0 && bannerView != null) {
            attachBannerView(container, container.getSpaceName());
        }
        return container;
    }

    /**
     * Null until the banner has response info.
     */
    @Override
    public String getResponseId(){
        if(bannerView != null && bannerView.getResponseInfo() != null){
            return bannerView.getResponseInfo().getResponseId();
        }
        return null;
    }
}
