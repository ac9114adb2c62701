// Stand-in for the IAB OMID measurement SDK (not served by any registry): the context of a native ad session.
package com.iab.omid.library.transsnet.adsession;

import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final List<VerificationScriptResource> resources;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources, String customReferenceData) {
        this.partner = partner;
        this.resources = resources;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
                                                                List<VerificationScriptResource> resources,
                                                                String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, resources, customReferenceData);
    }
}
