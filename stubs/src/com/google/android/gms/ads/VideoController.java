// Stand-in for Google Mobile Ads (not served by any registry): a banner's video (the placeholder has none).
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
