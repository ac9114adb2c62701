/*
 * Static getters and setters for one private preference file, named after the package with an
 * _preferences suffix, which is the name the platform uses for default preferences. Most calls use
 * the application context; getStringFrom uses the caller's context instead. Doubles are stored as
 * the raw bits of a long, so getDouble and putDouble must be used as a pair.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrerel.common.base.MusicApplication;

/**
 * Static access to the app's default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(MusicApplication.getAppContext());
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String getStringFrom(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** Doubles are kept as their long bits. */
    public static double getDouble(String key, double def) {
        SharedPreferences preferences = prefs();
        // contains is checked first because the fallback long 0 would decode as 0.0 rather than
        // the caller's default; a key written by putLong would be read back as the double with
        // those bits.
        return preferences.contains(key) ? Double.longBitsToDouble(preferences.getLong(key, 0L)) : def;
    }

    public static void putDouble(String key, double value) {
        // Raw bits round-trip every double exactly, including NaN; for example, 1.0 is stored as
        // the long 0x3FF0000000000000.
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
