/*
 * Holds the rewarded-ad settings: whether to show them, a countdown, closing and login rules,
 * display timing and a list of per-scene strategies. Most fields are flat values with plain
 * accessors. isShowRewardSubDialog turns the show flag into a boolean, and saveAdVideoConf
 * overwrites just the two timing fields from an AdVideoConf.
 */
package com.obrerel.model.net;

import java.io.Serializable;
import java.util.List;

public class RewardAdConf implements Serializable {
    private int isShowRewardAD;//是否显示RJ 激励广告, 1:是
    private String firstDisplay;//是否为首次进入展示广告配置
    private int rjClose;//是否可关闭广告 ,0:可关闭
    private int startCountDownSecond;//开始的倒计时时间
    /**
     * Starts at -1 rather than 0, so an unset interval reads back as -1 until setInterval or
     * saveAdVideoConf runs.
     */
    private float interval = -1;//广告间隔时间
    /**
     * Same -1 default as interval, and likewise replaced only by its setter or by saveAdVideoConf.
     */
    private long firstDisplayTimeSpan = -1;//首次进入app显示时间间隔;
    private String mhPopAdSpace;
    private int rewardNeedLogin;

    /**
     * Plain int with no derived logic; it defaults to 0 and getSub7Time returns it unchanged.
     */
    private int sub7Time;
    /**
     * 多场景策略
     */
    private List<RewardAdMoreScenesStrategie> moreScenesStrategies;

    public void setRjClose(int rjClose) {
        this.rjClose = rjClose;
    }

    public int getRjClose() {
        return rjClose;
    }

    public int getIsShowRewardAD() {
        return isShowRewardAD;
    }

    public int getStartCountDownSecond() {
        return startCountDownSecond;
    }

    public String getFirstDisplay() {
        return firstDisplay;
    }

    public long getFirstDisplayTimeSpan() {
        return firstDisplayTimeSpan;
    }

    public float getInterval() {
        return interval;
    }

    public String getMhPopAdSpace() {
        return mhPopAdSpace;
    }

    public int getRewardNeedLogin() {
        return rewardNeedLogin;
    }

    public List<RewardAdMoreScenesStrategie> getMoreScenesStrategies() {
        return moreScenesStrategies;
    }

    public void setRewardNeedLogin(int rewardNeedLogin) {
        this.rewardNeedLogin = rewardNeedLogin;
    }

    /**
     * True only when the flag is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isShowRewardSubDialog() {
        return isShowRewardAD == 1;
    }

    public int getSub7Time() {
        return sub7Time;
    }

    public void setIsShowRewardAD(int isShowRewardAD) {
        this.isShowRewardAD = isShowRewardAD;
    }

    public void setFirstDisplay(String firstDisplay) {
        this.firstDisplay = firstDisplay;
    }

    public void setStartCountDownSecond(int startCountDownSecond) {
        this.startCountDownSecond = startCountDownSecond;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setFirstDisplayTimeSpan(long firstDisplayTimeSpan) {
        this.firstDisplayTimeSpan = firstDisplayTimeSpan;
    }

    public void setMhPopAdSpace(String mhPopAdSpace) {
        this.mhPopAdSpace = mhPopAdSpace;
    }

    public void setSub7Time(int sub7Time) {
        this.sub7Time = sub7Time;
    }

    public void setMoreScenesStrategies(List<RewardAdMoreScenesStrategie> moreScenesStrategies) {
        this.moreScenesStrategies = moreScenesStrategies;
    }

    /**
     * Copies only interval and firstDisplayTimeSpan from adVideoConf and leaves every other field as
     * it was. A null adVideoConf changes nothing.
     */
    public void saveAdVideoConf(AdVideoConf adVideoConf) {
        if (adVideoConf != null) {
            this.interval = adVideoConf.getInterval();
            this.firstDisplayTimeSpan = adVideoConf.getFirstDisplayTimeSpan();
        }
    }
}
