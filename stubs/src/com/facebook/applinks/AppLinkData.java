// Stand-in for Facebook app links (served, but it needs an app id and Facebook's servers): the app was not
// installed from a Facebook ad, so the deferred link is none (null), unless a test's own call sets one.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferredLinkForTest;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** For tests only: the deferred link that later fetches hand back (null: none). */
    public static synchronized void setDeferredLinkForTest(Uri targetUri) {
        deferredLinkForTest = targetUri;
    }

    private static synchronized Uri deferredLink() {
        return deferredLinkForTest;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Uri link = deferredLink();
            completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
