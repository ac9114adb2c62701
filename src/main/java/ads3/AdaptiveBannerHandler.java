/*
 * Banner handler that asks for an anchored adaptive banner for the current orientation, sized to
 * the ad space's width from AdSpaceSizes; loading, showing and teardown come from BannerAdHandler.
 */
package ads3;

import android.content.Context;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdSize;

import app.ads.AdSpaceSizes;

public class AdaptiveBannerHandler extends BannerAdHandler {

    public AdaptiveBannerHandler(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }

    @Override
    public AdSize getBannerSize(String spaceName) {
        int adWidth = AdSpaceSizes.getAdWidth(spaceName);
        // A width of zero or less gives null, which tryLoad reports as -1 "AdSize is null".
        if(adWidth <= 0){
            return null;
        }
        Context context = MusicApplication.getInstance();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
