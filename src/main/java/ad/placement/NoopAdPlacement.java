package ad.placement;

import android.app.Activity;

import ads.AdAdapter;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;

public class NoopAdPlacement extends AdAdapter {
    public NoopAdPlacement(AdSpace space, AdPlacement placement) {
        super(space, placement);
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public String getAdTypeName() {
        return null;
    }

    @Override
    public String getFormatName(int format) {
        return null;
    }

    @Override
    public String getAdType(int format) {
        return null;
    }

    @Override
    public AdView createView(Activity context) {
        return null;
    }

    @Override
    public void pauseAd() {

    }

    /**
     * Always refuses to load. It first reports failure code -15, so a load attempt ends in a
     * failure callback instead of never completing.
     */
    @Override
    protected boolean canLoad() {
        fail(-15, "Placement is invalid");
        return false;
    }


    @Override
    public void destroy() {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void showAd() {

    }

    @Override
    public void showWithTag(Activity activity, String viewTag) {

    }

}
