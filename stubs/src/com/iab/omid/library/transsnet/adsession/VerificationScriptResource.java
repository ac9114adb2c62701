// Stand-in for the IAB OMID measurement SDK (not served by any registry): a verification script of an ad.
package com.iab.omid.library.transsnet.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url,
                                                                                          String parameters) {
        // Nothing is checked here; the OMID SDK throws IllegalArgumentException on a null URL or
        // an empty vendor key or parameters.
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }
}
