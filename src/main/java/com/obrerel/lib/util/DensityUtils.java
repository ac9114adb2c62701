package com.obrerel.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dp, sp and pixels, and the screen measures they rest on.
 */
public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, double dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / getDisplayMetrics(context).density + 0.5f);
    }

    public static int spToPx(float sp, Context context) {
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Side of one cell when the screen width is split into columns with spacingDp between them. */
    public static int getGridItemSize(Context context, int columns, int spacingDp) {
        int width = getDisplayMetrics(context).widthPixels;
        return (width - dpToPx(context, spacingDp) * (columns - 1)) / columns;
    }
}
