// Stand-in for the Facebook SDK (served, but it needs an app id and Facebook's servers): nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The first of the hundred request codes the SDK's own screens would use. */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // No app id and no server: the stand-in needs no set-up.
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }
}
