/*
 * Builds Open Measurement (OMID) ad sessions for native ads and registers the views that
 * measurement should treat as friendly obstructions. createAdSession checks a cached preference
 * flag, activates the SDK, reads the OM JavaScript from a raw resource, and turns the ad's
 * viewability tracking data into a single verification script resource. Any missing piece yields
 * null instead of a session. saveIabConfig writes the two on/off flags that isNativeAdIabOpen and
 * isWebAdIabOpen read lazily and then keep in static fields.
 */
package app.iab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.transsnet.adsession.AdSession;
import com.iab.omid.library.transsnet.adsession.AdSessionConfiguration;
import com.iab.omid.library.transsnet.adsession.AdSessionContext;
import com.iab.omid.library.transsnet.adsession.Partner;
import com.iab.omid.library.transsnet.adsession.VerificationScriptResource;
import com.iab.omid.library.transsnet.Omid;
import prefs.PreferenceUtils;

import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.model.net.ConfBean;
import com.iab.omid.library.transsnet.adsession.CreativeType;
import com.iab.omid.library.transsnet.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.transsnet.adsession.ImpressionType;
import com.iab.omid.library.transsnet.adsession.Owner;
import com.galviza.obrerel.lite.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class OmidAdSessions {

    /**
     * Boxed so that null means the preference has not been read yet; once set, the value is reused
     * for the life of the process.
     */
    private static Boolean nativeAdIabOpen;
    private static Boolean webAdIabOpen;

    /**
     * Does nothing when adSession is null. The decor tracker layout is registered before the given
     * views. Null entries in views are skipped, and each registered view gets purpose OTHER with a
     * null reason.
     */
    public static void registerObstructions(Activity activity, AdSession adSession, View... views) {

        if (adSession == null) {
            return;
        }


        registerDecorLayout(activity, adSession);

        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    adSession.addFriendlyObstruction(v, FriendlyObstructionPurpose.OTHER, null);
                }
            }
        }

    }

    public static void registerDecorLayout(Activity activity, AdSession adSession) {

        if (adSession == null) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();


        // Looks up the tracker layout by id inside the window's decor view; when the layout is
        // absent, nothing is registered.
        View decor_layout = activity.getWindow().getDecorView().findViewById(R.id.decor_tracker_layout_id);
        if (decor_layout != null) {
            adSession.addFriendlyObstruction(decor_layout, FriendlyObstructionPurpose.OTHER, null);
        }


    }

    private static void initOmsdk(Context context) {
        Omid.activate(context.getApplicationContext());
    }

    public static AdSession createAdSession(Context context, String adId, CreativeType adType, BPAdNativeInfo.BPAdBean adBean) throws MalformedURLException {

        // Returns null without touching the SDK when the native flag is off or there is no ad
        // data.
        if (!isNativeAdIabOpen() || adBean == null) {
            return null;
        }

        initOmsdk(context);

        ImpressionType impressionType;
        // Audio creatives count an impression as audible; all other creative types use viewable.
        if (adType == CreativeType.AUDIO) {
            impressionType = ImpressionType.AUDIBLE;
        } else {
            impressionType = ImpressionType.VIEWABLE;
        }

        // Both the impression owner and the media-event owner are native, and verification scripts
        // are not isolated.
        AdSessionConfiguration mContext = AdSessionConfiguration.createAdSessionConfiguration(
                adType,
                impressionType,
                Owner.NATIVE,
                Owner.NATIVE,
                false);


        Partner partner = Partner.createPartner("ExamplePartner", "6.8.84");

        // Throws UnsupportedOperationException, not a checked exception, if the raw script cannot
        // be read.
        String omidJsServiceContent = readOmidScript(context);

        List<VerificationScriptResource> verifies = buildVerifications(adBean);

        // Null means the ad has no usable vendor key or verification URL, so no session is
        // created.
        if (verifies == null) {
            return null;
        }

        // The ad id is passed as the custom reference identifier, and no content URL is given.
        AdSessionContext cacheFiles = AdSessionContext.createNativeAdSessionContext(partner, omidJsServiceContent, verifies, null, adId);

        return AdSession.createAdSession(mContext, cacheFiles);

    }

    public static String readOmidScript(Context context) {
        Resources resources = context.getResources();
        try (InputStream in = resources.openRawResource(R.raw.omsdk_v1)) {
            // Sizes the buffer from available(), reads once, then decodes as UTF-8 only the bytes
            // that were actually read.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            return new String(bytes, 0, length, "UTF-8");
        } catch (IOException e) {
            throw new UnsupportedOperationException("Yikes, omid resource not found", e);
        }
    }

    private static URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * Returns a one-element list, or null when the tracking object is missing at either level. It
     * also returns null when the vendor key or resource URL is null or empty.
     */
    private static List<VerificationScriptResource> buildVerifications(BPAdNativeInfo.BPAdBean adBean) throws MalformedURLException {

        BPAdNativeInfo.ViewAbilityTracking viewAbilityTracking = null;
        if (adBean.getAdTracking() != null) {
            viewAbilityTracking = adBean.getAdTracking().getViewAbilityTracking();
        }

        String vendorKey = null;
        String verificationResourceUrl = null;
        String verificationParameters = null;

        if (viewAbilityTracking != null) {
            vendorKey = viewAbilityTracking.getVendorKey();
            verificationResourceUrl = viewAbilityTracking.getVerificationResourceUrl();
            verificationParameters = viewAbilityTracking.getVerificationParameters();
        }


        if (TextUtils.isEmpty(vendorKey) || TextUtils.isEmpty(verificationResourceUrl)) {
            return null;
        }

        // Empty parameters select the variant that takes only the URL, so the vendor key is
        // dropped. For example, parameters "" with key k and URL u give a resource built from u
        // alone. A malformed URL throws MalformedURLException up through createAdSession.
        return Collections.singletonList(TextUtils.isEmpty(verificationParameters) ?
                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(toUrl(verificationResourceUrl))
                : VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, toUrl(verificationResourceUrl), verificationParameters));
    }

    /**
     * Reads native_ad_iab_open once, defaulting to false, and returns the cached value on later
     * calls.
     */
    public static boolean isNativeAdIabOpen() {
        if (nativeAdIabOpen == null) {
            nativeAdIabOpen = PreferenceUtils.getBoolean("native_ad_iab_open", false);
        }
        return nativeAdIabOpen;
    }

    public static boolean isWebAdIabOpen() {
        if (webAdIabOpen == null) {
            webAdIabOpen = PreferenceUtils.getBoolean("web_ad_iab_open", false);
        }
        return webAdIabOpen;
    }

    /**
     * A null config removes both keys, so a later uncached read falls back to false. Values the
     * two getters have already cached are not reread.
     */
    public static void saveIabConfig(ConfBean.IABConfig iabConfig) {
        if (iabConfig != null) {
            PreferenceUtils.putBoolean("native_ad_iab_open", iabConfig.isNativeAdIABOpen());
            PreferenceUtils.putBoolean("web_ad_iab_open", iabConfig.isWebAdIABOpen());
        } else {
            PreferenceUtils.remove("native_ad_iab_open");
            PreferenceUtils.remove("web_ad_iab_open");
        }
    }
}
