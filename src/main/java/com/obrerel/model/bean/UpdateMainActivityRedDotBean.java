/*
 * Carries two reward-points flags that the single constructor sets together, and that setters can
 * change afterwards. No default constructor exists, so each instance must be built with both
 * values.
 */
package com.obrerel.model.bean;

import java.io.Serializable;

public class UpdateMainActivityRedDotBean implements Serializable {
    private boolean isRewardPoints;
    private boolean isShowRewardPointsDot;

    public UpdateMainActivityRedDotBean(boolean isRewardPoints, boolean isShowRewardPointsDot) {
        this.isRewardPoints = isRewardPoints;
        this.isShowRewardPointsDot = isShowRewardPointsDot;
    }

    public boolean isRewardPoints() {
        return isRewardPoints;
    }

    public boolean isShowRewardPointsDot() {
        return isShowRewardPointsDot;
    }

    public void setRewardPoints(boolean rewardPoints) {
        this.isRewardPoints = rewardPoints;
    }

    public void setShowRewardPointsDot(boolean showRewardPointsDot) {
        this.isShowRewardPointsDot = showRewardPointsDot;
    }
}
