/*
 * Keeps an allow-list of host domains for URL checks. The singleton loads a versioned list from a
 * JSON preference when first used. setRoyalHosts replaces and saves the list only for a higher
 * version with a non-empty list. Reads fall back to three built-in domains while no list is held,
 * and isHostAllowed matches a URL's host against the list in use.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceUtils;

public class RoyalHostManager {
    private int hostVersion;
    private List<String> hosts;
    private Gson gson = new Gson();

    /**
     * The list is built lazily with double-checked locking, and volatile makes the fully built
     * list visible to other threads.
     */
    private static volatile List<String> defaultHosts;

    private static List<String> getDefaultHosts() {
        if (defaultHosts == null) {
            synchronized (RoyalHostManager.class) {
                if (defaultHosts == null) {
                    List<String> list = new ArrayList<>();
                    list.add("boomplaymusic.com");
                    list.add("obrerel.com");
                    list.add("boomplaygames.com");
                    defaultHosts = list;
                }
            }
        }
        return defaultHosts;
    }

    private static final class SingletonHolder {
        private static RoyalHostManager instance = new RoyalHostManager();
    }

    public static RoyalHostManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Without a stored config, the version stays 0 and hosts stays null, so getHosts returns the
     * defaults. A malformed stored string makes fromJson throw out of this constructor.
     */
    private RoyalHostManager() {
        // 初始化
        RoyalHostConfig config = loadConfig();
        if (config != null) {
            hostVersion = config.version;
            hosts = config.hosts;
        }
    }

    /**
     * 加载本地配置
     */
    private RoyalHostConfig loadConfig() {
        String confStr = PreferenceUtils.getString("preferences_key_royal_hosts", null);
        if (!TextUtils.isEmpty(confStr)) {
            return gson.fromJson(confStr, RoyalHostConfig.class);
        }
        return null;
    }

    /**
     * 保存配置
     */
    private void saveConfig(int version, List<String> hosts) {
        RoyalHostConfig config = new RoyalHostConfig();
        config.version = version;
        config.hosts = hosts;
        PreferenceUtils.putString("preferences_key_royal_hosts", gson.toJson(config));
    }

    /**
     * 更新Host
     */
    private void updateHosts(int version, List<String> hosts) {
        // The version must be strictly higher: with 3 stored, 3 is ignored, while 4 with a
        // non-empty list is accepted. The given list is kept by reference.
        boolean versionChecked = version > hostVersion;
        boolean hostsChecked = hosts != null && !hosts.isEmpty();

        if (versionChecked && hostsChecked) {
            hostVersion = version;
            this.hosts = hosts;
            //本地持久化
            saveConfig(version, hosts);
        }
    }

    public boolean isHostAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // 只接受http或https开头的url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }

        List<String> hosts = getHosts();

        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            for (int i = 0; i < hosts.size(); i++) {
                // Matches the host itself or any subdomain: m.example.com matches example.com, but
                // badexample.com doesn't, because of the leading dot. The comparison is
                // case-sensitive.
                if (host.equals(hosts.get(i)) || host.endsWith("." + hosts.get(i))) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
        }
        return false;
    }

    public static boolean containsScriptKeyword(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // This is a plain case-sensitive substring test, so any text containing var, such as
        // variable, counts.
        String[] keywords = {"function", "var", "alert", "atob", "eval"};
        for (int i = 0; i < keywords.length; i++) {
            if (str.contains(keywords[i])) {
                return true;
            }
        }
        return false;
    }

    public List<String> getHosts() {
        return hosts == null || hosts.isEmpty() ? getDefaultHosts() : hosts;
    }

    public int getHostVersion() {
        return hostVersion;
    }

    /**
     * 保存后台下发的配置，当后台大于这里版本号时才保存，否则舍弃
     * @param version
     * @param hosts
     */
    public void setRoyalHosts(int version, List<String> hosts) {
        updateHosts(version, hosts);
    }

    private static class RoyalHostConfig {
        public int version;
        public List<String> hosts;
    }
}
