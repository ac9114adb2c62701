/*
 * Extends the reward ad config with a scene name for one scene-specific strategy and adds scene
 * name constants. It also derives a countdown and a closable flag from the inherited fields.
 */
package com.obrerel.model.net;

import com.obrerel.biz.adc.AdcManager;

public class RewardAdMoreScenesStrategie extends RewardAdConf {
    private String scenes;

    public static final String downloadSubscriptionSong = "downloadSubscriptionSong";//下载订阅的歌曲时
    public static final String downloadSomeSubscriptionSong = "downloadSomeSubscriptionSong";//下载一些订阅的歌曲时
    public static final String clickSubscriptionSong = "clickSubscriptionSong";//播放订阅的歌曲时
    public static final String excessFreeDownloadForSpecialCp = "excessFreeDownloadForSpecialCp";//指定线路供应商cp免费下载量超出阈值时

    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public int getRjCountDownTime() {
        // In test mode this returns 1000 whatever the configured value is.
        if (AdcManager.isTestMode()) return 1000;
        int startC = getStartCountDownSecond();
        // Raises the configured seconds to at least 3: 0 or 2 become 3, while 5 stays 5.
        return startC < 3 ? 3 : startC;
    }

    public boolean canRjClose() {
        // True only when the inherited rjClose is 0; any other value returns false.
        return getRjClose() == 0;
    }
}
