// Stand-in for the AppsFlyer SDK's deep link (see com.appsflyer.AppsFlyerLib).
package com.appsflyer.deeplink;

public final class DeepLink {
    private final String deepLinkValue;
    private final boolean deferred;

    public DeepLink(String deepLinkValue, boolean deferred) {
        this.deepLinkValue = deepLinkValue;
        this.deferred = deferred;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
