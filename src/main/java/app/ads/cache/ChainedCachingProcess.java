/*
 * Caches placements one at a time in list order and stops at the first loaded ad. It finishes with
 * failure only after each remaining placement has failed or been skipped.
 */
package app.ads.cache;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.bean.AdPlacement;

import ads.AdResult;

import config.AdSpaceConfig;

public class ChainedCachingProcess extends AdCachingProcess {
    /**
     * Index of the next placement to request; it is already past the one in flight.
     */
    private int index = 0;
    /**
     * Set after the first real request; if every placement was skipped, the process finishes
     * without a retry.
     */
    private boolean isRequesting;

    public ChainedCachingProcess(AdSpaceConfig config) {
        super(config);
    }

    private void cacheNextPlacement() {
        boolean success = true;
        if (index >= placements.size()) {
            // Reaching the end succeeds only if no failure was recorded.
            if (errorCodes == null || errorCodes.isEmpty()) {
                success = true;
            } else {
                success = false;
            }
            finishProcess(success, isRequesting);
            return;
        }
        // Outside mode 1, placements already at their cache limit are skipped by recursion.
        if (mode != 1) {
            AdPlacement placement = placements.get(index);
            int cached = AdCache.getInstance().countCachedAd(space, placement, scene);
            if (cached >= placement.getCacheLimit()) {
                index++;
                new StringBuilder().append("AdCachingProcess:: this placement already has ").append(cached).append(" caches, AdSpaceName = ").append(space.getSpaceName()).append(", adPlacementId = ").append(placement.getPlacementID());
                cacheNextPlacement();
                return;
            }
        }
        AdPlacement adPlacement = placements.get(index++);
        cachePlacement(space, adPlacement);
        isRequesting = true;
    }

    @Override
    public void startCaching() {
        cacheNextPlacement();
    }

    @Override
    public void onCacheResult(AdResult adResult) {
        boolean hasCachedAd = false;
        if (adResult != null && adResult.isPreloaded()) {
            hasCachedAd = true;
        }
        // index was advanced when the request was made, so with three placements a result for the
        // third sees index 3 and is last.
        boolean isLast = index >= placements.size();
        if (hasCachedAd) {
            AdCache.getInstance().putAd(space, adResult.getPlacement(), adResult.getAdapter(), scene);
            finishProcess(true, true);
        } else if (isLast) {
            if (adResult != null) {
                // A missing error object is recorded as -1.
                int errorCode = adResult.getError() != null ? adResult.getError().getCode() : -1;
                errorCodes.put(adResult.getPlacement(), errorCode);
            }
            finishProcess(false, true);
        } else {
            if (adResult != null) {
                int errorCode = adResult.getError() != null ? adResult.getError().getCode() : -1;
                errorCodes.put(adResult.getPlacement(), errorCode);
            }
            cacheNextPlacement();
        }
    }
}
