/*
 * Supplies BannerAdAdapter with an inline adaptive banner size and a container layout, both chosen
 * by space name. Sizes come from AdSpaceSizes. The play-home space gets a close bar above the
 * banner, and the startup space keeps its default layout. Every other space gets an end margin and
 * the container's own close button.
 */
package ads3;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.ads.AdSpaceSizes;
import app.core.AppFlags;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.galviza.obrerel.lite.R;

public class InlineBannerAdAdapter extends BannerAdAdapter {
    public InlineBannerAdAdapter(AdSpace initialSpace, AdPlacement placement) {
        super(initialSpace, placement);
    }

    @Override
    public AdSize getAdSize(String spaceName) {
        int width = AdSpaceSizes.getAdWidth(spaceName);
        int height = AdSpaceSizes.getAdHeight(spaceName);
        // A space without a positive width and height returns null, which the base tryLoad reports
        // as failure -1.
        if (!(width > 0 && height > 0)) {
            return null;
        }
        // Example: a play-home width of 320 becomes 310 for the collapsible format; other formats
        // and spaces keep the configured width.
        if ("lite-library-playhome-1".equals(spaceName)
                && placement.getFormat() == AdPlacement.AD_FORMAT_COLLAPSIBLE_BANNER) {
            width = width - 10;
        }
        return AdSize.getInlineAdaptiveBannerAdSize(width, height);
    }

    @Override
    protected void configureView(String spaceName, AdView container, FrameLayout.LayoutParams vlp) {
        if ("lite-startup".equals(spaceName)) {
            // the startup space keeps its default layout
        } else if ("lite-library-playhome-1".equals(spaceName)) {
            int width;
            if (placement.getFormat() == AdPlacement.AD_FORMAT_COLLAPSIBLE_BANNER) {
                width = AppFlags.launchCount - DensityUtils.dpToPx(MusicApplication.getInstance(), 10.0F);
            } else {
                width = AppFlags.launchCount;
            }

            // The close bar goes in at index 0, before the banner, and is as tall as the banner's
            // top margin set below, so it fills the gap above the banner.
            View closeView = LayoutInflater.from(container.getContext()).inflate(R.layout.include_ad_pbv_close_view, null);
            container.addView(closeView, 0, new FrameLayout.LayoutParams(width, MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_music_playing_content_top)));
            container.setCloseView(closeView.findViewById(R.id.ad_close));

            vlp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            vlp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            vlp.topMargin = MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_music_playing_content_top);
            vlp.gravity = Gravity.CENTER;
            // The collapsible format colours only the close bar; other formats colour the whole
            // container.
            if (placement.getFormat() == AdPlacement.AD_FORMAT_COLLAPSIBLE_BANNER) {
                closeView.setBackgroundColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_333333));
            } else {
                container.setBackgroundColor(ContextCompat.getColor(MusicApplication.getInstance(),R.color.color_333333));
            }
        } else {
            // Leaves room at the end for the close button that the container sets up.
            vlp.setMarginEnd(MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_btn_close_space));
            container.setupCloseButton(spaceName);
        }

    }

    @Override
    public AdRequest createAdRequest() {
        // A plain request with no extras; it is never null, so tryLoad's null check does not fire
        // for this class.
        return new AdRequest.Builder().build();
    }
}
