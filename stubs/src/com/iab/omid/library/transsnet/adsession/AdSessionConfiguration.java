// Stand-in for the IAB OMID measurement SDK (not served by any registry): what a session measures.
package com.iab.omid.library.transsnet.adsession;

public final class AdSessionConfiguration {
    private final CreativeType creativeType;
    private final ImpressionType impressionType;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
                                                                      ImpressionType impressionType,
                                                                      Owner impressionOwner, Owner mediaEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        // Both owners and the isolation flag are dropped; the OMID SDK keeps them and throws for a
        // NONE impression owner.
        return new AdSessionConfiguration(creativeType, impressionType);
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
