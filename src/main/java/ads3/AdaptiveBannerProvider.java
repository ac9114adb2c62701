/*
 * Supplies an AdMob banner whose width comes from a size key and whose height the SDK adapts to
 * the current screen orientation. Requests carry no extra parameters, and configureView adds
 * nothing to the view or its layout.
 */
package ads3;

import android.widget.FrameLayout;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import app.ads.AdSpaceSizes;

/**
 * Admob自适应的banner页面
 *
 */
public class AdaptiveBannerProvider extends BannerAdAdapter {

    public AdaptiveBannerProvider(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    protected void configureView(String size, AdView adView, FrameLayout.LayoutParams layoutParams) {
    }

    @Override
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public AdSize getAdSize(String size) {
        int width = AdSpaceSizes.getAdWidth(size);
        // A width of zero or less, as returned for a size key with no usable width, yields null
        // instead of an adaptive size, so callers must handle a missing size.
        if (width <= 0) {
            return null;
        }
        // 自动适配高度
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MusicApplication.getInstance(), width);
    }
}
