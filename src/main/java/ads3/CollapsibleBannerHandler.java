/*
 * Inline banner set up to load as a collapsible banner. Its size is an anchored adaptive size
 * taken from the space's width, and each request passes AdMob network extras "collapsible"="top"
 * plus a new UUID as request id. The external state listener is whatever a caller last set through
 * setCurrentAd. The protected constructor passes a null space and placement to
 * InlineBannerAdAdapter.
 */
package ads3;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import ads.AdAdapter;
import app.ads.AdSpaceSizes;

import java.util.UUID;

/**
 * @see com.google.android.gms.ads.AdRequest.Builder#addNetworkExtrasBundle(Class, Bundle)
 * @see com.google.ads.mediation.admob.AdMobAdapter
 */
public class CollapsibleBannerHandler extends InlineBannerAdAdapter{

    /**
     * Returned to InlineBannerAdAdapter through getExternalListener; null until setCurrentAd is
     * called.
     */
    private AdStateListener currentAd;

    protected CollapsibleBannerHandler() {
        super(null, null);
    }

    /**
     * A width of zero or less gives null; otherwise the adaptive size is built from the
     * application context.
     */
    @Override
    public AdSize getAdSize(String spaceName) {
        int adWidth = AdSpaceSizes.getAdWidth(spaceName);
        if(adWidth <= 0){
            return null;
        }
        Context context = MusicApplication.getInstance();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public AdStateListener getExternalListener() {
        return currentAd;
    }

    @Override
    protected void configureView(String spaceName, AdView adView, FrameLayout.LayoutParams lp) {
        super.configureView(spaceName, adView, lp);
        // Applied after the base configuration, so for this space the centred-top gravity replaces
        // the gravity the base set.
        if("lite-library-playhome-1".equals(spaceName)){
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
    }

    /**
     * Null until the inherited adView exists.
     */
    public Context getViewContext(){
        return adView != null ? adView.getContext() : null;
    }

    public void setCurrentAd(AdStateListener currentAd) {
        this.currentAd = currentAd;
    }

    /**
     * Builds a request for a banner that starts collapsed at the top, tagged with a random
     * collapsible request id, passed to the AdMob adapter as network extras.
     */
    @Override
    public AdRequest createAdRequest(){
        Bundle extras = new Bundle();
        extras.putString("collapsible", "top");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        return adRequest;
    }

    /**
     * Receives the adapter together with a flag saying whether it is active.
     */
    public interface AdStateListener {
        void onStateChanged(AdAdapter adapter, boolean active);
    }
}
