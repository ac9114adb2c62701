// Stand-in for Google Mobile Ads (not served by any registry): a native ad's media (the placeholder has no video).
package com.google.android.gms.ads;

public class MediaContent {
    private final String unitId;

    public MediaContent(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean hasVideoContent() {
        return false;
    }
}
