/*
 * Loads one 50dp-high Audience Network banner and shows that single banner view inside a container
 * per activity. tryLoad creates the banner and later reports through succeed or fail. showWithTag
 * inflates a container for an activity, moves the banner into it and stores the container in
 * adViews under the activity's hash code. Because the banner can have only one parent, moving it
 * empties the previous container, and getView refills that container on demand. onActivityResume
 * discards the resumed activity's container, and destroy releases the banner and every container.
 */
package ads2;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.MediaView;
import com.galviza.obrerel.lite.R;

import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AnchorAdController;

public class FacebookBannerAdAdapter extends BaseAdAdapter {

    /**
     * Containers keyed by Activity.hashCode(). Created lazily by the first showWithTag and set
     * back to null by destroy.
     */
    private SparseArray<AdView> adViews;
    /**
     * The one loaded banner, shared by every container. It is null before tryLoad and after
     * destroy, and each tryLoad replaces it.
     */
    private com.facebook.ads.AdView bannerView;


    public FacebookBannerAdAdapter(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);

    }

    private void attachBannerView(AdView adView, String adSpaceName) {
        if (bannerView == null) {
            return;
        }
        try {
            // The whole old parent is cleared, not just the banner, so that container also loses
            // its close button and stays empty until getView re-attaches the banner there.
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adView.addView(bannerView);

            // Expects FrameLayout params from the container. If the cast or any later step throws,
            // the exception is swallowed and the banner stays attached without margins or a close
            // button.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            // Only the lite-anchor space gets a 14dp start margin. Every space reserves end space
            // sized for the close button.
            if ("lite-anchor".equals(adSpaceName)) {//anchor ad 的逻辑
                lp.setMarginStart(AppUtils2.dpToPx(14));
            }
            lp.setMarginEnd(MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_btn_close_space));
            bannerView.setLayoutParams(lp);


            // Added on every attach, because clearing the old parent above also removed the close
            // button it held.
            adView.addDefaultCloseButton();

        } catch (Exception e) {
        }

    }


    /**
     * Unhooks the close and click listeners, destroys a native_main_image media view if the
     * container holds one, then detaches the container from its parent and drops its children. A
     * null container is ignored.
     */
    private void destroyBannerView(AdView adView) {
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
            if (iconView !=null) {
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
    public void showWithTag(final Activity activity, String AdSpaceName) {
        super.showWithTag(activity, AdSpaceName);

        if (activity == null) {
            return;
        }
        // Containers are keyed by this hash. The method returns without changes before a banner
        // exists, and also when this activity already has a container.
        int actId = activity.hashCode();
        if (bannerView == null || (adViews != null && adViews.get(actId) != null)) {
            return;
        }

        final AdView adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.ad_content_container, null);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdParams(AdSpaceName, "FB", placement.getFormat());

        // Add the Ad view into the ad container.
        adView.removeAllViews();
        // Taking the banner here empties the container held for any other activity.
        // getView(Activity) later re-attaches it there.
        attachBannerView(adView, adView.getSpaceName());


        // The listener is fetched at show time. Banner click and impression callbacks use whatever
        // listener is stored in this field when they fire, and do nothing while it is null.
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
        // Without a successful initAdSdk, this fails with -16 and returns false before any banner
        // is created.
        if(!sdkInitialized){
            fail(-16, "SDK init not complete");
            return false;
        }
        // Built on the application context rather than an activity, because the same view is later
        // moved between containers of different activities.
        bannerView = new com.facebook.ads.AdView(MusicApplication.getInstance(), placement.getPlacementID(),AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fail(adError.getErrorCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only a callback from the current bannerView succeeds. A late callback from a
                // banner replaced by a newer tryLoad, or one arriving after destroy cleared the
                // field, fails with -11.
                if (bannerView != null && bannerView == ad) {
                    succeed(AdResult.createResult(initialSpace, placement, FacebookBannerAdAdapter.this));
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
        com.facebook.ads.AdView.AdViewLoadConfigBuilder config=bannerView.buildLoadAdConfig().withAdListener(adListener);

        bannerView.loadAd(config.build());
        // True only means the request started. The outcome arrives later through succeed or fail
        // in the listener above.
        return true;
    }

    @Override
    public void destroy() {

        // The banner is destroyed before the containers so that no container is left holding a
        // live ad view.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        if (adViews != null) {
            for (int i = 0; i < adViews.size(); i++) {
                destroyBannerView(adViews.valueAt(i));
            }
            adViews.clear();
            adViews = null;
        }

        // Clearing callback and listener stops any late SDK callback from reaching the owner.
        callback = null;
        listener = null;

    }

    @Override
    public void onActivityResume(Activity currentActivity) {
        // A resume drops that activity's container, so the next showWithTag for it builds a fresh
        // one and takes the banner back.
        if (adViews != null && currentActivity != null) {
            int actId = currentActivity.hashCode();
            AdView adView = adViews.get(actId);
            destroyBannerView(adView);
            adViews.remove(actId);
        }

    }

    @Override
    public AdView getView() {
        // Resolves the activity through AppAdUtils' current activity.
        return getView(AppAdUtils.getInstance().getCurrentActivity());
    }

    @Override
    public AdView getView(Activity activity){
        AdView adView = null;
        // Returns null for a null activity, before any show, or for an activity without a
        // container.
        if(activity != null&&adViews!=null){
            adView = adViews.get(activity.hashCode());
        }
        // re-attach the banner if the container was emptied
        if(adView!=null&&adView.getChildCount()==0&&bannerView!=null){
            attachBannerView(adView, adView.getSpaceName());
        }
        return adView;
    }

}
