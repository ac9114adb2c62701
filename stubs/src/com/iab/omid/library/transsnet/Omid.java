// Stand-in for the IAB OMID measurement SDK (not served by any registry): activation.
package com.iab.omid.library.transsnet;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
