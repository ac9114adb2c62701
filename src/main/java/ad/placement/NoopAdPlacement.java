/*
 * An ad adapter that never produces an ad: every getter returns null, the lifecycle and show
 * methods do nothing, and each load attempt fails at once with code -15.
 */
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
    public String getResponseId() {
        return null;
    }

    @Override
    public String getMediationSource() {
        return null;
    }

    @Override
    public String getAdHeadline(int format) {
        return null;
    }

    @Override
    public String getAdBodyText(int format) {
        return null;
    }

    @Override
    public AdView getView(Activity context) {
        return null;
    }

    @Override
    public void pauseAd() {

    }

    @Override
    protected boolean tryLoad() {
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
    public void resumeAd() {

    }

    @Override
    public void showWithTag(Activity activity, String viewTag) {

    }

}
