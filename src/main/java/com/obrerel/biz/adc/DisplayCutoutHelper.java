/*
 * Writes a display cutout mode onto window layout params.
 */
package com.obrerel.biz.adc;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
