/*
 * Writes debug and error lines to logcat under a fixed or given tag; String.valueOf logs a null
 * message as "null".
 */
package com.obrerel.lib.util;

import android.util.Log;

/**
 * The app's debug log, written to logcat.
 */
public class Logger {
    private static final String TAG = "Obrerel";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
