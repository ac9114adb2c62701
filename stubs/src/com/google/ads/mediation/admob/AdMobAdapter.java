// Stand-in for Google Mobile Ads (not served by any registry): the AdMob adapter, named as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
