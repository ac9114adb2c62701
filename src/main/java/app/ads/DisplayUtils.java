/*
 * Returns the full screen height in pixels, read from the default display's real metrics.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    private static DisplayMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics count system decoration such as the navigation bar, which getMetrics leaves
        // out.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenHeight(Context context) {
        return getScreenMetrics(context).heightPixels;
    }

}
