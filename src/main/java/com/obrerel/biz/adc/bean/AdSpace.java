/*
 * Serializable configuration for one ad space, covering identifiers, request and retry timing,
 * cache sizing, eCPM settings, display flags, and its placements, scenes and sources. Integer
 * flags are read as booleans by comparing them to 1. The first getAdOriginSources call splits the
 * placements into origin and fallback lists and fills the no-bid cache limit total, so it must run
 * before getAdFallbackSources or getCacheLimitCountNoBid is relied on. The cache count and
 * interval getters return fixed values while AdcManager reports test mode. getAdType maps a
 * placement's format code to a type string that depends on the space name.
 */
package com.obrerel.biz.adc.bean;

import com.obrerel.biz.adc.AdcManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdSpace implements Serializable {

    public static final int PLAY_SOURCE_THIRD_PART = 1;

    public static final int PLAY_SOURCE_OFFLINE = 2;

    public static final int PLAY_SOURCE_STREAM = 3;

    private String groupID;
    private String userGroupId;
    private String spaceName;
    private String spaceID;
    private String type;
    private String templateID;
    /**
     * Stored separately from templateID above; each has its own accessors and neither value is
     * copied to the other.
     */
    private String templateId;
    private List<String> whiteList;
    private List<Integer> clickSources;
    /**
     * The three show flags default to 1, so showWhenRvp, showWhenLiveHost and showWhenPaidUser
     * return true unless configuration sets another value, and any value but 1 reads as false.
     */
    private int showWhenRvp = 1;
    private int showWhenLiveHost = 1;
    private int showWhenPaidUser = 1;
    private int hiboard;
    private int timeSpan;
    private int requestMode;
    private int retryTimeInterval;
    private int fanoutWaitTime;
    private int retryCount;
    /**
     * Defaults to 1, and getCacheCount also clamps lower values up to 1.
     */
    private int cacheCount = 1;
    private int ecpmCalculationMethod;
    private int ecpmCalculationCount;
    private int ecpmOptimizationEnabled;
    private int hideAdTime;
    private String noAdsResponseTips;
    private String hideAdCopywriting;
    private List<Integer> requestRank;
    @Deprecated
    private int cacheTimeInterval;
    private int selfIntervalTime;
    private int conflictIntervalTime;
    /**
     * Has no setter. Only splitPlacements raises it, by summing the cache limits of origin
     * placements, so it stays 0 until getAdOriginSources has split a non-empty placement list.
     */
    private int cacheLimitCount;
    private List<AdCPRank> downloadRequestRankForCP;
    private int coldStartSkipTime;
    private int autoCloseTime;
    private int manualCloseTime;
    private List<AdPlacement> placements;
    private List<AdPlacement> adOriginSources;
    private List<AdPlacement> adFallbackSources;
    private List<CpAdScene> cpScenes;
    private List<AdScene> scenes;
    private List<AdSource> adSourceList;
    private List<String> collectClickData;
    private List<String> collectImpressionData;
    private int noAdsWaitingTime;
    private int offlineAd;
    private List<Integer> playSources;
    /**
     * Separate from spaceID, and read and written only through getGameAdSpaceId and
     * setGameAdSpaceId.
     */
    private String spaceId;


    /**
     * Checks only the optimisation flag; unlike the overload that takes a scene, it ignores
     * whether requests fan out.
     */
    public boolean isHistoryEcpmEnable() {
        return ecpmOptimizationEnabled == 1;
    }


    // Splits placements into origin and fallback lists once, summing the cache limits of origin placements
    private void splitPlacements() {
        // Once both lists exist the split is skipped, which keeps cacheLimitCount from being
        // summed twice. If only one list was set, both are rebuilt, and a fallback list given
        // through setAdFallbackSources is replaced.
        if (adOriginSources != null && adFallbackSources != null) {
            return;
        }
        // With no placements both lists stay null, so getAdOriginSources returns null and the next
        // call tries the split again.
        if (placements == null || placements.isEmpty()) {
            return;
        }

        adOriginSources = new ArrayList<>();
        adFallbackSources = new ArrayList<>();

        for (AdPlacement placement : placements) {
            if (placement.isFallback()) {
                adFallbackSources.add(placement);
            } else {
                adOriginSources.add(placement);
                // Adds to the current total rather than resetting it; for example, origin limits 2
                // and 3 on a fresh object give 5.
                cacheLimitCount += placement.getCacheLimit();
            }
        }
    }

    public boolean canUseOfflineAd() {
        return (offlineAd == 1);
    }

    public List<Integer> getPlaySources() {
        return playSources;
    }

    /**
     * The setter is named setPlaySource in the singular while the getter is getPlaySources; both
     * use the same playSources field.
     */
    public void setPlaySource(List<Integer> playSources) {
        this.playSources = playSources;
    }

    /**
     * Does not trigger the split, so it returns null until getAdOriginSources has run on non-empty
     * placements or the setter has been called.
     */
    public List<AdPlacement> getAdFallbackSources() {
        return adFallbackSources;
    }

    public void setAdFallbackSources(List<AdPlacement> adFallbackSources) {
        this.adFallbackSources = adFallbackSources;
    }

    public List<AdPlacement> getAdOriginSources() {
        splitPlacements();
        return adOriginSources;
    }

    public List<AdSource> getAdSourceList() {
        return adSourceList;
    }

    public void setAdSourceList(List<AdSource> adSourceList) {
        this.adSourceList = adSourceList;
    }

    public int getAutoCloseTime() {
        return autoCloseTime;
    }

    public void setAutoCloseTime(int autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    /**
     * In test mode this is always 3. Otherwise it is the configured count, never below 1, so a
     * configured 0 or -2 yields 1.
     */
    public int getCacheCount() {
        if (AdcManager.isTestMode()) {
            return 3;
        }
        return Math.max(cacheCount, 1);
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public int getCacheLimitCountNoBid() {
        return cacheLimitCount;
    }

    /**
     * In test mode this is always 40. Otherwise it returns the stored deprecated value as is, with
     * no lower bound.
     */
    public int getCacheTimeInterval() {
        if (AdcManager.isTestMode()) {
            return 40;
        }
        return cacheTimeInterval;
    }

    public void setCacheTimeInterval(int cacheTimeInterval) {
        this.cacheTimeInterval = cacheTimeInterval;
    }

    public List<Integer> getClickSources() {
        return clickSources;
    }

    public void setClickSources(List<Integer> clickSources) {
        this.clickSources = clickSources;
    }

    public int getColdStartSkipTime() {
        return coldStartSkipTime;
    }

    public void setColdStartSkipTime(int coldStartSkipTime) {
        this.coldStartSkipTime = coldStartSkipTime;
    }

    public List<String> getCollectClickData() {
        return collectClickData;
    }

    public void setCollectClickData(List<String> collectClickData) {
        this.collectClickData = collectClickData;
    }

    public List<String> getCollectImpressionData() {
        return collectImpressionData;
    }

    public void setCollectImpressionData(List<String> collectImpressionData) {
        this.collectImpressionData = collectImpressionData;
    }

    public int getConflictIntervalTime() {
        return conflictIntervalTime;
    }

    public void setConflictIntervalTime(int conflictIntervalTime) {
        this.conflictIntervalTime = conflictIntervalTime;
    }

    public List<CpAdScene> getCpScenes() {
        return cpScenes;
    }

    public void setCpScenes(List<CpAdScene> cpScenes) {
        this.cpScenes = cpScenes;
    }

    public List<AdCPRank> getDownloadRequestRankForCP() {
        return downloadRequestRankForCP;
    }

    public void setDownloadRequestRankForCP(List<AdCPRank> downloadRequestRankForCP) {
        this.downloadRequestRankForCP = downloadRequestRankForCP;
    }

    public int getEcpmCalculationCount() {
        return ecpmCalculationCount;
    }

    public void setEcpmCalculationCount(int ecpmCalculationCount) {
        this.ecpmCalculationCount = ecpmCalculationCount;
    }

    public int getFanoutWaitTime() {
        return fanoutWaitTime;
    }

    public void setFanoutWaitTime(int fanoutWaitTime) {
        this.fanoutWaitTime = fanoutWaitTime;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getHideAdCopywriting() {
        return hideAdCopywriting;
    }

    public void setHideAdCopywriting(String hideAdCopywriting) {
        this.hideAdCopywriting = hideAdCopywriting;
    }

    public int getHideAdTime() {
        return hideAdTime;
    }

    public void setHideAdTime(int hideAdTime) {
        this.hideAdTime = hideAdTime;
    }

    public int getManualCloseTime() {
        return manualCloseTime;
    }

    public void setManualCloseTime(int manualCloseTime) {
        this.manualCloseTime = manualCloseTime;
    }

    public String getNoAdsResponseTips() {
        return noAdsResponseTips;
    }

    public void setNoAdsResponseTips(String noAdsResponseTips) {
        this.noAdsResponseTips = noAdsResponseTips;
    }

    public int getNoAdsWaitingTime() {
        return noAdsWaitingTime;
    }

    public void setNoAdsWaitingTime(int noAdsWaitingTime) {
        this.noAdsWaitingTime = noAdsWaitingTime;
    }

    public List<AdPlacement> getPlacements() {
        return placements;
    }

    public void setPlacements(List<AdPlacement> placements) {
        this.placements = placements;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public List<Integer> getRequestRank() {
        return requestRank;
    }

    public void setRequestRank(List<Integer> requestRank) {
        this.requestRank = requestRank;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryTimeInterval() {
        return retryTimeInterval;
    }

    public void setRetryTimeInterval(int retryTimeInterval) {
        this.retryTimeInterval = retryTimeInterval;
    }

    public List<AdScene> getScenes() {
        return scenes;
    }

    public void setScenes(List<AdScene> scenes) {
        this.scenes = scenes;
    }

    public int getSelfIntervalTime() {
        return selfIntervalTime;
    }

    public void setSelfIntervalTime(int selfIntervalTime) {
        this.selfIntervalTime = selfIntervalTime;
    }

    public String getSpaceID() {
        return spaceID;
    }

    public void setSpaceID(String spaceID) {
        this.spaceID = spaceID;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }


    public int getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public boolean showWhenLiveHost() {
        return showWhenLiveHost == 1;
    }

    public boolean showWhenPaidUser() {
        return showWhenPaidUser == 1;
    }

    public boolean showWhenRvp() {
        return showWhenRvp == 1;
    }

    /**
     * hiboard defaults to 0, so this is false unless configuration sets exactly 1.
     */
    public boolean isHiboard() {
        return hiboard == 1;
    }

    /**
     * Only ecpmCalculationMethod 1 selects the average method; any other value, including the
     * default 0, returns false.
     */
    public boolean isEcpmAverageMethod() {
        return ecpmCalculationMethod == 1;
    }

    /**
     * Fan-out always disables history eCPM. Only the "lite-anchor" space with a non-null scene
     * takes fan-out from the scene; every other case uses this space's requestMode. For example,
     * "lite-anchor" with a non-fan-out scene, requestMode 1 and optimisation flag 1 returns true,
     * even though isFanOut() on the space is true.
     */
    public boolean isHistoryEcpmEnable(AdScene scene) {
        boolean isFanOut;
        if ("lite-anchor".equals(spaceName) && scene != null) {
            isFanOut = scene.isFanOut();
        } else {
            isFanOut = isFanOut();
        }

        if (!isFanOut) {
            return ecpmOptimizationEnabled == 1;
        }

        return false;
    }

    /**
     * Only requestMode 1 counts as fan-out; 0 or any other value does not.
     */
    public boolean isFanOut() {
        return requestMode == 1;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getGameAdSpaceId() {
        return spaceId;
    }

    public void setGameAdSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * A null placement gives an empty string. The space name picks a table, and then the
     * placement's format code picks the string, with unmatched codes giving an empty string.
     * "lite-play-interstitial" and "lite-play-audio" ignore the format entirely. Any other name,
     * including a null spaceName, uses the general table at the end.
     */
    public String getAdType(AdPlacement placement) {
        if (placement == null) {
            return "";
        }

        // The three rewarded space names share one table: codes 3, 6 and 2 map to reward, reward
        // interstitial and interstitial, and any other code gives an empty string.
        if ("lite-popup-rewarded".equals(spaceName)
                || "lite-download-rewarded".equals(spaceName)
                || "lite-scene-guide-rewarded".equals(spaceName)) {
            if (placement.getFormat() == 3) {
                return "reward";
            } else if (placement.getFormat() == 6) {
                return "reward_interstitial";
            } else if (placement.getFormat() == 2) {
                return "interstitial";
            }
            return "";
        } else if ("lite-play-interstitial".equals(spaceName)) {
            return "interstitial";
        } else if ("lite-play-audio".equals(spaceName)) {
            return "audio";
        } else if ("lite-anchor".equals(spaceName)) {
            // For "lite-anchor", every code other than 4 and 8, unknown ones included, yields
            // "native_banner", so this branch never returns an empty string.
            if (placement.getFormat() == 4) {
                return "banner";
            } else if (placement.getFormat() == 8) {
                return "anchor_adaptive_banner";
            } else {
                return "native_banner";
            }
        } else if ("lite-startup".equals(spaceName)) {
            if (placement.getFormat() == 11) {
                return "app_open";
            } else if (placement.getFormat() == 2) {
                // In the startup space, format 2 also depends on the source: source "BP" gives
                // "native", and any other source, null included, gives "interstitial".
                if("BP".equals(placement.getSource())) {
                    return "native";
                } else {
                    return "interstitial";
                }
            } else if (placement.getFormat() == 10){
                return "splash_banner";
            } else if (placement.getFormat() == 7){
                return "inline_adaptive_banner";
            } else if (placement.getFormat() == 4){
                return "banner";
            } else if (placement.getFormat() == 1) {
                return "native";
            }
            return "";
        } else {
            if (placement.getFormat() == 7){
                return "inline_adaptive_banner";
            } else if (placement.getFormat() == 9) {
                return "collapsible_banner";
            } else if (placement.getFormat() == 4) {
                return "banner";
            } else if (placement.getFormat() == 2) {
                return "interstitial";
            } else if (placement.getFormat() == 3) {
                return "reward";
            } else if (placement.getFormat() == 1) {
                return "native";
            }
            return "";
        }

    }
}
