package com.obrerel.lib.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Set up before setContentView by the screens with a comment input at the bottom: the window
 * resizes above the soft keyboard and the keyboard stays hidden until the input is touched.
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
