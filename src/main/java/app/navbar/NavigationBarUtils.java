package app.navbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * Screen-size helpers. All heights are in pixels.
 */
public class NavigationBarUtils {

    /**
     * 比较屏幕真实尺寸与应用可用的显示尺寸
     *
     * @return if true , 屏幕真实尺寸大于可用的显示尺寸
     */
    private static boolean hasSizeMismatch(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // True when the real height exceeds the usable one. For example, a real height of
        // 2400 and a usable height of 2274 gives true.
        return (realHeight - displayHeight) > 0;
    }

    public static int getContentHeight(Activity activity) {
        // The full physical height minus the navigation bar. For example, 2400 - 126 = 2274; with
        // no bar counted, it is 2400.
        return getRealHeight(activity) - getNavigationBarHeight(activity);
    }

    /**
     * 尝试获取导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The resource name follows orientation. The bar height is counted only if the system
        // defines the dimen, the real height exceeds the usable height, and the bar is shown.
        // Otherwise the result is 0.
        int resourceId = resources.getIdentifier(isPortrait(activity) ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        //获取NavigationBar的高度
        int height = (resourceId > 0 && hasSizeMismatch(activity) && isNavigationBarShown(activity)) ? resources.getDimensionPixelSize(resourceId) : 0;
        return height;
    }

    /**
     * 获取屏幕真实高度。
     */
    public static int getRealHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // 获取屏幕完整分辨率
        display.getRealMetrics(realDisplayMetrics);
        return realDisplayMetrics.heightPixels;
    }

    /**
     * In landscape, the bar counts as shown when the content view's width differs from the real
     * width. In portrait, it counts as shown when the visible frame's bottom differs from the real
     * height. Before layout, the content width is 0, so landscape reports true.
     */
    private static boolean isNavigationBarShown(Activity activity) {

        //判断导航栏是否显示
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        //获取整个屏幕的大小包含通知栏
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        View decorView = activity.getWindow().getDecorView();
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            //1.横屏
            View activityRoot = decorView.findViewById(android.R.id.content);
            return screenSize.x != activityRoot.getWidth();
        } else {
            //2.竖屏
            Rect outRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(outRect);
            return outRect.bottom != screenSize.y;
        }
    }

    public static boolean isPortrait(Context context) {
        // 1 is Configuration.ORIENTATION_PORTRAIT.
        return context.getResources().getConfiguration().orientation == 1;
    }
}
