/*
 * Carries a timed reward's state: points as text, reward type, a countdown in seconds and a status
 * code, each with plain accessors.
 */
package com.obrerel.model;

public class GetTimeRewardBean {

    private String points;
    private int rewardType;
    /**
     * Stored as given; nothing here counts it down, so it is a snapshot from whoever set it.
     */
    private int countDownSeconds;
    private int status;//0 not started  1 in progress  2 can get the reward  3finish

    public int getCountDownSeconds() {
        return countDownSeconds;
    }

    public String getPoints() {
        return points;
    }

    public int getRewardType() {
        return rewardType;
    }

    public int getStatus() {
        return status;
    }

    public void setCountDownSeconds(int countDownSeconds) {
        this.countDownSeconds = countDownSeconds;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
