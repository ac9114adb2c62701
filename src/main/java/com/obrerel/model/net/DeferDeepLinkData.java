/*
 * Holds a deferred deep link string together with an ad group id; both are stored as given and
 * read null when unset.
 */
package com.obrerel.model.net;

public class DeferDeepLinkData {
    private String deeplink;
    private String adGroupId;

    public String getAdGroupId() {
        return adGroupId;
    }

    public void setAdGroupId(String adGroupId) {
        this.adGroupId = adGroupId;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
