// Stand-in for Google Mobile Ads (not served by any registry): which adapter answered a load.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId = StandInAds.nextResponseId();

    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }

    public String getResponseId() {
        return responseId;
    }
}
