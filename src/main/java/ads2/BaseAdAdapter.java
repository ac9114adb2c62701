/*
 * Shared base for the Audience Network adapters below. It initializes the SDK at most once per
 * process through a static flag, and each adapter's tryLoad refuses to load until that flag is
 * set. It also supplies empty lifecycle hooks and null defaults for the view and ad-text getters.
 * getCollectData picks the current space's impression or click collect list, and the native
 * adapter uses that list to decide whether to expose ad text.
 */
package ads2;

import android.app.Activity;
import android.content.Context;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.ui.AdView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import java.util.List;

import ads.AdAdapter;

public abstract class BaseAdAdapter extends AdAdapter {

    /**
     * Set only after initialize returns without throwing. Because it is volatile, a tryLoad
     * running on another thread sees the update.
     */
    protected static volatile boolean sdkInitialized = false;

    public BaseAdAdapter(AdSpace adSpace, AdPlacement placement) {
        super(adSpace, placement);
    }

    public static void initAdSdk(final Context context){
        // Later calls return at once, so calling this from several entry points is harmless once
        // it has succeeded.
        if(sdkInitialized){
            return;
        }
        try {
            AdSettings.setDataProcessingOptions(new String[] {});
            AudienceNetworkAds.initialize(context);
            // If initialization throws, the flag stays false. A later call retries, and until one
            // succeeds every tryLoad fails with code -16.
            sdkInitialized=true;
        }catch (Exception e){

        }
    }

    @Override
    public void showWithTag(final Activity activity, String AdSpaceName) {
        StringBuilder sb = new StringBuilder();
        sb.append("render-ad 广告展示 ==> AdSpaceName = ")
                .append(AdSpaceName)
                .append(", adSource = ")
                .append(placement.getSource())
                .append(", format = ")
                .append(placement.getFormat())
                .append(", adPlacementId = ")
                .append(placement.getPlacementID());
    }

    @Override
    public void resumeAd() {
    }

    @Override
    public void pauseAd() {
    }

    @Override
    public void onActivityResume(Activity currentActivity) {
    }

    // collectType 0 selects impression data, anything else click data
    protected List<String> getCollectData(int collectType) {
        // With no current space this returns null, and callers treat null like an empty list.
        if (currentSpace == null) {
            return null;
        }
        if (collectType == 0) {
            return currentSpace.getCollectImpressionData();
        } else {
            return currentSpace.getCollectClickData();
        }
    }

    @Override
    public AdView getView(Activity activity) {
        return null;
    }

    @Override
    public String getAdBodyText(int collectType) {
        return null;
    }

    @Override
    public String getAdHeadline(int collectType) {
        return null;
    }

    @Override
    public String getResponseId() {
        return null;
    }

    @Override
    public String getMediationSource() {
        return null;
    }

}
