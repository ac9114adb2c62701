package bannerutil;

import android.util.Log;

/**
 * Debug log of the banner view's lifecycle.
 */
public class BannerLog {
    private static final String TAG = "banner_log";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
