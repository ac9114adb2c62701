/*
 * Requests every placement at once and finishes after one result per requested placement,
 * succeeding if at least one ad was cached.
 */
package app.ads.cache;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.bean.AdPlacement;

import ads.AdResult;

import config.AdSpaceConfig;

public class SequentialCachingProcess extends AdCachingProcess {
    private int processedCount = 0;
    private int cachedCount = 0;

    public SequentialCachingProcess(AdSpaceConfig config) {
        super(config);
    }

    @Override
    public void startCaching() {
        boolean pending = false;
        for (int i = 0; i < placements.size(); i++) {
            AdPlacement placement = placements.get(i);
            if (mode != 1) {
                int cached = AdCache.getInstance().countCachedAd(space, placement, scene);
                if (cached >= placement.getCacheLimit()) {
                    // Skipped placements count as processed so that the total still reaches
                    // placements.size(); with three placements and one skipped, two results finish
                    // the run.
                    processedCount++;
                    new StringBuilder().append("AdCachingProcess:: this placement already has ").append(cached).append(" caches, AdSpaceName = ").append(space.getSpaceName()).append(", adPlacementId = ").append(placement.getPlacementID());
                    continue;
                }
            }
            cachePlacement(space, placement);
            pending = true;
        }
        // When everything was skipped no callback will come, so the run finishes here as a success
        // with no retry.
        if (!pending) {
            finishProcess(true, false);
        }
    }

    @Override
    public void onCacheResult(AdResult adResult) {
        processedCount++;
        boolean hasCachedAd = false;
        if (adResult != null && adResult.isPreloaded()) {
            hasCachedAd = true;
        }
        boolean isLast = processedCount >= placements.size();
        if (hasCachedAd) {
            cachedCount++;
            AdCache.getInstance().putAd(space, adResult.getPlacement(), adResult.getAdapter(), scene);
        } else if (adResult != null) {
            // A missing error object is recorded as -1.
            int errorCode = adResult.getError() != null ? adResult.getError().getCode() : -1;
            errorCodes.put(adResult.getPlacement(), errorCode);
        }
        if (isLast) {
            // One cached ad is enough for success, even if others failed.
            boolean success = cachedCount > 0;
            finishProcess(success, true);
        }
    }
}
