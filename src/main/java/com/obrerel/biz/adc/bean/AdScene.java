/*
 * Configures when, and from which placements, ads are requested inside a scene. Two rank schemes
 * are selected by type: type 1 counts ranks directly, while type 2 measures the gaps between ranks
 * as rank difference times timeFrame times 60. requestRank is parsed lazily into a sorted integer
 * list that hasFutureRank, isNotRank and nextRank read. getAdOriginSources lazily splits
 * placements into origin and fallback lists and totals the origin cache limits.
 */
package com.obrerel.biz.adc.bean;

import android.text.TextUtils;

import com.obrerel.biz.adc.AdcManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdScene implements Serializable {
    /**
     * TYPE_OPERATION_YES and TYPE_SONG share the value 1, so either name selects the counting
     * scheme.
     */
    public static final int TYPE_OPERATION_YES = 1;
    public static final int TYPE_SONG = 1;
    public static final int TYPE_TIME = 2;
    private int type; // 1操作点，2时间段
    private int minAdTime;
    private int maxAdTime;
    private int exposureDuration;
    private int requestMode;
    private int pause;
    private int timeSpan;
    private int progressBar;
    private int skipTime;
    private int offlineAd;
    private int timeInterval;
    private int timeFrame;
    private String requestRank;
    /**
     * Sorted parse of requestRank. It stays null until parseRequestRank succeeds.
     */
    private List<Integer> requestRankList;
    private List<AdPlacement> placements;
    private List<AdPlacement> adOriginSources;
    private List<AdPlacement> adFallbackSources;

    public static final int OFFLINE_AD_Y = 1;
    public static final int OFFLINE_AD_N = 2;

    /**
     * 部分广告场景支持缓存多条广告而不是一个
     */
    private int cacheLimitCount;

    /**
     * Length of the gap from rank to the next rank, scaled by timeFrame * 60. With the list [0, 1,
     * 3, 5] and timeFrame 2, rank 1 gives (3 - 1) * 2 * 60 = 240. Rank 5, being last, or a rank
     * not in the list gives -1. Throws for any scene that is not a time scene.
     */
    private long getRankDuration(int rank) {
        if (type != TYPE_TIME) {
            throw new IllegalStateException("scene type must be " + TYPE_TIME);
        }
        if (requestRankList == null || requestRankList.isEmpty()) {
            return -1;
        }
        // has next rank
        int index = requestRankList.indexOf(rank);
        if (index < 0 || index >= requestRankList.size() - 1) {
            return -1;
        }
        int duration1 = requestRankList.get(index);
        int duration2 = requestRankList.get(index + 1);
        return (duration2 - duration1) * getTimeFrame() * 60;
    }

    /**
     * Splits placements into origin and fallback lists by isFallback, keeping their order, and
     * adds each origin placement's cache limit to cacheLimitCount. Once both lists exist the early
     * return fires, so the split runs once. If only the fallback list was set, it is replaced
     * here. With no placements nothing is built.
     */
    private void splitPlacements() {
        if (adOriginSources != null && adFallbackSources != null) {
            return;
        }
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
                cacheLimitCount += placement.getCacheLimit();
            }
        }
    }

    /**
     * Parsed lazily, once. Time scenes get a leading 0, so the first step counts from zero play
     * time; for example "5,1,3" becomes [0, 1, 3, 5]. Spaces around an entry are ignored and an
     * entry that is not a number is skipped. A null requestRank leaves the list null, and parsing
     * is retried on the next call.
     */
    private void parseRequestRank() {
        if (requestRankList == null) {
            try {
                String[] strings = requestRank.split(",");
                requestRankList = new ArrayList<>(strings.length);
                if (type == TYPE_TIME) {
                    requestRankList.add(0);
                }
                for (String str : strings) {
                    try {
                        int rank = Integer.parseInt(str.trim());
                        requestRankList.add(rank);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Sorting lets getRankDuration and nextRank treat the next index as the next
                // higher rank.
                Collections.sort(requestRankList);
            } catch (Exception ignored) {
            }
        }
    }

    public boolean canUseOfflineAd() {
        return offlineAd == OFFLINE_AD_Y;
    }

    /**
     * Returns the field as it is. It is filled from placements only when getAdOriginSources runs
     * splitPlacements, or through setAdFallbackSources.
     */
    public List<AdPlacement> getAdFallbackSources() {
        return adFallbackSources;
    }

    public List<AdPlacement> getAdOriginSources() {
        splitPlacements();
        return adOriginSources;
    }

    public int getCacheLimitCountNoBid() {
        return cacheLimitCount;
    }

    public int getExposureDuration() {
        return exposureDuration;
    }

    public int getMaxAdTime() {
        return maxAdTime;
    }

    public int getMinAdTime() {
        return minAdTime;
    }

    public int getOfflineAd() {
        return offlineAd;
    }

    public int getPause() {
        return pause;
    }

    public List<AdPlacement> getPlacements() {
        return placements;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public String getRequestRank() {
        return requestRank;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public int getTimeInterval() {
        // Test mode overrides the configured interval with 50.
        if (AdcManager.isTestMode()) {
            return 50;
        }
        return timeInterval;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public int getType() {
        return type;
    }

    /**
     * For type 1 scenes, returns true if any listed rank is above rank: [2, 5] with rank 3 gives
     * true, and with rank 5 gives false. For time scenes, rank must itself be listed and must not
     * be the last entry. An empty requestRank or a list left empty after parsing gives false.
     */
    public boolean hasFutureRank(int rank) {
        if (TextUtils.isEmpty(requestRank)) {
            return false;
        }
        parseRequestRank();
        if (requestRankList == null || requestRankList.isEmpty()) {
            return false;
        }
        boolean hasNext = false;
        if (type == TYPE_OPERATION_YES) {
            // The list is sorted, so starting from the largest entry finds a higher rank on the
            // first step when one exists.
            for (int index = requestRankList.size() - 1; index >= 0; index--) {
                Integer item = requestRankList.get(index);
                if (item != null && item > rank) {
                    hasNext = true;
                    break;
                }
            }
        } else if (type == TYPE_TIME) {
            int index = requestRankList.indexOf(rank);
            hasNext = requestRankList != null
                    && index != -1
                    && index != requestRankList.size() - 1;
        }
        return hasNext;
    }

    public boolean isFanOut() {
        return requestMode == 1;
    }

    /**
     * Returns true when rank should be skipped. Type 1 scenes request only when rank + 1 is
     * listed: with [2, 5], ranks 1 and 4 return false and rank 2 returns true. Time scenes request
     * once timeSecond is above 0 and reaches the gap to the next rank: with [0, 1, 3, 5],
     * timeFrame 2 and rank 1, the result is false from 240 on. A missing list, an unknown type, or
     * a time rank that is last or unlisted returns true.
     */
    public boolean isNotRank(int rank, long timeSecond) {
        parseRequestRank();
        if (requestRankList == null || requestRankList.isEmpty()) {
            return true;
        }
        if (type == TYPE_OPERATION_YES) {
            return !requestRankList.contains(rank + 1);
        } else if (type == TYPE_TIME) {
            long duration = getRankDuration(rank);
            // 已播放时长达到当前档位到下一档位的时长
            boolean reachedDuration = duration != -1
                    && (timeSecond > 0)
                    && (timeSecond >= duration);
            return !reachedDuration;
        }
        return true;
    }

    /**
     * Type 1 scenes just add one. Time scenes return the next listed value, so 1 becomes 3 in [0,
     * 1, 3, 5]. This method does not parse requestRank itself, so it returns -1 until
     * hasFutureRank or isNotRank has built the list. It also returns -1 for a time rank that is
     * last or unlisted.
     */
    public int nextRank(int rank) {
        if (requestRankList == null || requestRankList.isEmpty()) {
            return -1;
        }
        if (type == TYPE_OPERATION_YES) {
            return rank + 1;
        } else if (type == TYPE_TIME) {
            int index = requestRankList.indexOf(rank);
            if (index >= 0 && index < requestRankList.size() - 1) {
                return requestRankList.get(index + 1);
            }
        }
        return -1;
    }

    public void setAdFallbackSources(List<AdPlacement> adFallbackSources) {
        this.adFallbackSources = adFallbackSources;
    }

    public void setExposureDuration(int exposureDuration) {
        this.exposureDuration = exposureDuration;
    }

    public void setMaxAdTime(int maxAdTime) {
        this.maxAdTime = maxAdTime;
    }

    public void setMinAdTime(int minAdTime) {
        this.minAdTime = minAdTime;
    }

    public void setOfflineAd(int offlineAd) {
        this.offlineAd = offlineAd;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public void setPlacements(List<AdPlacement> placements) {
        this.placements = placements;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void setRequestRank(String requestRank) {
        this.requestRank = requestRank;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setType(int type) {
        this.type = type;
    }
}
