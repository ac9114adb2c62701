/*
 * Stores the two chosen quality levels in the private "audio_quality" preferences file, and each
 * reads back as "md" when unset.
 */
package com.obrerel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen audio qualities ("ld", "md", "hd"): audioLevel and musicQuality, "md" when unset.
 * init is called from the application's attachBaseContext.
 */
public class QualityPrefs {
    /**
     * Null until init runs, so any getter or setter called earlier throws a NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("audio_quality", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private static void putString(String key, String value) {
        // apply writes to disk in the background; the new value is readable from prefs at once.
        prefs.edit().putString(key, value).apply();
    }

    public static String getAudioLevel() {
        return getString("audioLevel", "md");
    }

    public static void setAudioLevel(String level) {
        putString("audioLevel", level);
    }

    public static String getMusicQuality() {
        return getString("musicQuality", "md");
    }

    public static void setMusicQuality(String quality) {
        putString("musicQuality", quality);
    }
}
