/*
 * Reads and writes boolean and int settings in private preference files named on each call,
 * through a single eagerly created instance. Every call fetches its file through the application
 * context, so that context must exist before first use.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrerel.common.base.MusicApplication;

/**
 * Settings kept in named preference files (the file name is the first argument).
 */
public class ConfigPreferences {
    private static final ConfigPreferences INSTANCE = new ConfigPreferences();

    public static ConfigPreferences getInstance() {
        return INSTANCE;
    }

    private ConfigPreferences() {
    }

    private SharedPreferences prefs(String file) {
        return MusicApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public void putBoolean(String file, String key, boolean value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }
}
