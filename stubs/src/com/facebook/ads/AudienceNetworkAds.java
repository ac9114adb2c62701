// Stand-in for Facebook Audience Network (not served by any registry): initialisation is done at once; from then on the
// resumed activity is followed, so full-screen ads have a screen to show in.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized) return;
        StandInAudienceNetwork.followActivities(context);
        initialized = true;
    }
}
