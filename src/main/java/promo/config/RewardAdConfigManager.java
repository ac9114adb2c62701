/*
 * Keeps one process-wide copy of the reward-ad configuration. The copy is loaded from a JSON
 * preference when the singleton is first used and replaced by saveConfig, which also writes it
 * back. Every getter checks for a missing config and falls back to a default, so callers get
 * usable values before any config arrives or when the stored JSON fails to parse.
 */
package promo.config;

import android.text.TextUtils;

import prefs.PreferenceUtils;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.model.net.AdVideoConf;
import com.obrerel.model.net.RewardAdConf;
import com.obrerel.model.net.RewardAdMoreScenesStrategie;
import com.google.gson.Gson;

import java.util.List;

//广告配置
public class RewardAdConfigManager {

    private RewardAdConf rewardAdConf;
    private final String configKey = "reward_ad_config";

    private RewardAdConfigManager() {
        String json = PreferenceUtils.getString(configKey, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure is swallowed and leaves rewardAdConf null, so every getter
                // returns its default.
                rewardAdConf = new Gson().fromJson(json, RewardAdConf.class);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The nested holder class is initialized by the JVM only on the first getInstance call, which
     * creates exactly one instance and reads preferences at that moment.
     */
    private static class InstanceHolder {
        private static final RewardAdConfigManager instance = new RewardAdConfigManager();
    }

    public static RewardAdConfigManager getInstance() {
        return InstanceHolder.instance;
    }


    public boolean canClose() {
        if (rewardAdConf == null) {
            return true;
        }
        // Only an rjClose of 0 allows closing; any other value blocks it.
        return rewardAdConf.getRjClose() == 0;
    }

    public long getFirstDisplayDelay() {
        // -1 marks an unset span, and both -1 and a missing config give 300.
        return (rewardAdConf != null && rewardAdConf.getFirstDisplayTimeSpan() != -1) ? rewardAdConf.getFirstDisplayTimeSpan() : 300;
    }

    public float getInterval() {
        // -1 marks an unset interval, and both -1 and a missing config give 1.
        return (rewardAdConf != null && rewardAdConf.getInterval() != -1) ? rewardAdConf.getInterval() : 1;
    }

    public RewardAdMoreScenesStrategie getMoreScenesStrategy(String space) {
        if (rewardAdConf == null) {
            return null;
        }
        List<RewardAdMoreScenesStrategie> all = rewardAdConf.getMoreScenesStrategies();
        if (all == null || all.isEmpty()) {
            return null;
        }
        for (RewardAdMoreScenesStrategie s : all) {
            // Returns the first strategy whose firstDisplay is "rewardedInterstitial" and whose
            // scenes equals space, both compared ignoring case. A null space throws once an entry
            // passes the first test.
            boolean matches = "rewardedInterstitial".equalsIgnoreCase(s.getFirstDisplay())
                    && space.equalsIgnoreCase(s.getScenes());
            if (matches) {
                return s;
            }
        }
        return null;
    }

    /**
     * 获取开始倒计时时间
     */
    public int getCountDownSeconds() {
        // Test mode forces 10 seconds, whatever the config says.
        if (AdcManager.isTestMode()) {
            return 10;
        }

        if (rewardAdConf != null) {
            int rewardStartCountDownSecond = rewardAdConf.getStartCountDownSecond();
            // Values below 3 fall back to the 3-second default. For example, a configured 2 gives
            // 3 and a configured 5 gives 5.
            if (rewardStartCountDownSecond >= 3) {
                return rewardStartCountDownSecond;
            }
        }
        return 3;//默认3s
    }

    public int getEarnedMinutes() {
        // With a config present, sub7Time is returned as stored, with no range check; 30 applies
        // only when no config is loaded.
        return rewardAdConf == null ? 30 : rewardAdConf.getSub7Time();
    }

    /**
     * false：无需登录，true：需要登录
     */
    public boolean isRewardLoginRequired() {
        if (rewardAdConf == null) {
            return false;
        }
        return rewardAdConf.getRewardNeedLogin() == 1;
    }

    /**
     * 是否启用激励广告
     */
    public boolean isRewardAdShown() {
        if (rewardAdConf == null) {
            // Without a config, a separate boolean preference decides, defaulting to false.
            return PreferenceUtils.getBoolean("is_show_reward_ad", false);
        }
        return rewardAdConf.getIsShowRewardAD() == 1;
    }

    public void saveConfig(RewardAdConf rewardAdConf, AdVideoConf config) {
        if (rewardAdConf == null) {
            return;
        }
        // saveAdVideoConf runs before the object is cached and serialized, so any change it makes
        // is included in the stored JSON. A null rewardAdConf returns early and keeps the previous
        // config.
        rewardAdConf.saveAdVideoConf(config);
        this.rewardAdConf = rewardAdConf;
        PreferenceUtils.putString(configKey, new Gson().toJson(rewardAdConf));
    }

    /**
     * 插屏激励广告优先显示
     */
    public boolean isRewardedInterstitialFirst() {
        if (rewardAdConf == null) {
            return false;
        }
        return "rewardedInterstitial".equalsIgnoreCase(rewardAdConf.getFirstDisplay());
    }

    public boolean isPopupSpaceAllowed() {
        // Allowed when there is no config, when the space is empty, or when it equals
        // "lite-popup-rewarded" exactly. That last comparison is case-sensitive.
        return rewardAdConf == null || TextUtils.isEmpty(rewardAdConf.getMhPopAdSpace()) || "lite-popup-rewarded".equals(rewardAdConf.getMhPopAdSpace());
    }

}
