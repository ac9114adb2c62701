package com.obrerel.biz.media;

import prefs.PreferenceUtils;

/**
 * Feature switches of the player, read from the stored settings ("config_" + name); a switch
 * that was never stored is off.
 */
public class ConfigManager {

    private static final class Holder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isEnabled(String name) {
        return PreferenceUtils.getBoolean("config_" + name, false);
    }
}
