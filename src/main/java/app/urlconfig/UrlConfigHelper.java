/*
 * Persists web page URLs from server configuration in preferences and reads them back with
 * built-in defaults. Each save method stores a URL together with its version only when the
 * incoming version is greater than the stored one (default -1), so equal or older configuration
 * never replaces newer values.
 */
package app.urlconfig;

import android.text.TextUtils;

import com.obrerel.model.net.ConfBean;

import app.net.HostConfig;
import prefs.PreferenceUtils;

public class UrlConfigHelper {

    /**
     * By default this returns a relative path with no host, while a stored URL is returned
     * unchanged.
     */
    public static String getSubCenterUrl(){
        String url = PreferenceUtils.getString("SUB_CENTER_URL", "");
        if (TextUtils.isEmpty(url)){
            StringBuilder sb = new StringBuilder();
            sb.append("/SubCenter/index.html?bp_wvt=1&bp_noc=1");
            sb.append("#/index?subSceneType=");
            return sb.toString();
        }else {
            return url;
        }
    }

    /**
     * A stored value is treated as a path and prefixed with HostConfig.webBaseUrl, just like the
     * default.
     */
    public static String getAdRewardSubIntroUrl() {
        String url = PreferenceUtils.getString("ad_reward_sub_intro_url", "");
        if (TextUtils.isEmpty(url)){
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.webBaseUrl);
            sb.append("/client/app/free-time?bp_wvt=1&bp_noc=2");
            return sb.toString();
        }else {
            return HostConfig.webBaseUrl + url;
        }
    }

    public static void saveSubCenterConfig(ConfBean.RedirectSubCenter config){
        // A null config or an empty URL stores nothing. A negative version is not rejected here,
        // but it can never exceed the default of -1.
        if (config == null || TextUtils.isEmpty(config.getSubCenterUrl()))
            return;
        String url = config.getSubCenterUrl();
        long version = config.getSubCenterUrlVersion();
        // For example, with stored version 3, an incoming version of 3 is ignored, while 4 writes
        // both the URL and the version.
        if (version > PreferenceUtils.getLong("SUB_CENTER_URL_VERSION", -1L)) {
            PreferenceUtils.putString("SUB_CENTER_URL" , url);
            PreferenceUtils.putLong("SUB_CENTER_URL_VERSION", version);
        }
    }


    public static void saveTaskCenterConfig(ConfBean.RedirectTaskCenter config){
        // Requires a non-null config, unlike saveSubCenterConfig. An empty URL is stored if its
        // version is newer.
        String url = config.getTaskCenterUrl();
        long version = config.getTaskCenterUrlVersion();
        if (version < 0)
            return;
        if (version > PreferenceUtils.getLong("TASK_CENTER_URL_VERSION", -1L)) {
            PreferenceUtils.putString("TASK_CENTER_URL" , url);
            PreferenceUtils.putLong("TASK_CENTER_URL_VERSION", version);
        }
    }

    public static void savePointsMallConfig(ConfBean.RedirectPointMall config){
        long version = config.getPointsMallUrlVersion();
        String url = config.getPointsMallUrl();
        if (version < 0)
            return;
        if (version > PreferenceUtils.getLong("POINTS_MALL_URL_VERSION", -1L)) {
            PreferenceUtils.putString("POINTS_MALL_URL" , url);
            PreferenceUtils.putLong("POINTS_MALL_URL_VERSION", version);
        }
    }


    public static void saveGameCenterConfig(ConfBean.GameCenterInfo config){
        String url = config.getGameCenterUrl();
        long version = config.getGameCenterUrlVersion();
        // These four game settings are written on every call, before the version checks, so they
        // update even when the URL version is negative or stale.
        PreferenceUtils.putInt("game_add_shortcut_guide_time",config.getShowAddGameTips());
        PreferenceUtils.putInt("game_played_count",config.getGamePlayedCount());
        PreferenceUtils.putInt("game_played_time",config.getGamePlayedTime());
        PreferenceUtils.putInt("game_add_shortcut_tips_time",config.getAddShortcutTipsTime());
        if (version < 0)
            return;
        if (version > PreferenceUtils.getLong("GAME_CENTER_URL_VERSION", -1L)) {
            PreferenceUtils.putString("GAME_CENTER_URL" , url);
            PreferenceUtils.putLong("GAME_CENTER_URL_VERSION", version);
        }
    }
}
