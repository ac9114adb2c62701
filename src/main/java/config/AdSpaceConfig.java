/*
 * Immutable description of one ad caching request, built through Builder and copied with withRank.
 * It keeps no placement list: getPlacements asks AdCachingProcess.selectPlacements each time with
 * the stored space, scene and rank, and getPlacementCacheCount totals the cache limits of that
 * result.
 */
package config;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;

import app.ads.cache.AdCachingProcess;

import java.util.List;

/**
 * What one caching process works on: a space, its scene, the request rank (which is also the
 * process mode: 1 fallback sources, 0 and 2 origin sources) and the cache key it was started
 * with, which travels on as the request id.
 */
public class AdSpaceConfig {
    private final AdSpace space;
    private final AdScene scene;
    private final String cacheKey;
    private final int rank;
    private final boolean _break;

    private AdSpaceConfig(AdSpace space, AdScene scene, String cacheKey, int rank, boolean _break) {
        this.space = space;
        this.scene = scene;
        this.cacheKey = cacheKey;
        this.rank = rank;
        this._break = _break;
    }

    public AdSpace getSpace() {
        return space;
    }

    public AdScene getScene() {
        return scene;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Returns the rank itself; mode and rank are one stored value.
     */
    public int getMode() {
        return rank;
    }

    public boolean isBreak() {
        return _break;
    }

    /**
     * The cache key given to the builder is returned unchanged as the request id.
     */
    public String getRequestId() {
        return cacheKey;
    }

    /**
     * Computed on every call rather than stored.
     */
    public List<AdPlacement> getPlacements() {
        return AdCachingProcess.selectPlacements(space, scene, rank);
    }

    /**
     * The sum of the cache limits of this rank's placements.
     */
    public int getPlacementCacheCount() {
        int count = 0;
        List<AdPlacement> placements = getPlacements();
        // A null list counts as 0; with limits of 2 and 3 the total is 5.
        if (placements != null) {
            for (AdPlacement placement : placements) {
                count += placement.getCacheLimit();
            }
        }
        return count;
    }

    /**
     * Copies every other field, so the same space, scene, request id and break flag carry over to
     * the new rank.
     */
    public AdSpaceConfig withRank(int rank) {
        return new AdSpaceConfig(space, scene, cacheKey, rank, _break);
    }

    /**
     * Fields left unset keep Java defaults: null objects, rank 0 and break false.
     */
    public static class Builder {
        private AdSpace space;
        private AdScene scene;
        private String cacheKey;
        private int rank;
        private boolean _break;

        public Builder setSpace(AdSpace space) {
            this.space = space;
            return this;
        }

        public Builder setScene(AdScene scene) {
            this.scene = scene;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setBreak(boolean _break) {
            this._break = _break;
            return this;
        }

        public AdSpaceConfig build() {
            return new AdSpaceConfig(space, scene, cacheKey, rank, _break);
        }
    }
}
