// Stand-in for the AppsFlyer SDK's conversion listener (the SDK is a served package, but it reports to
// AppsFlyer's servers, which can't be reached here).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
