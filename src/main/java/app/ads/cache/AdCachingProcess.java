/*
 * Runs one ad-caching pass over an ad space. start() checks the configured placements and the
 * state, registers the run in two static tables, then hands off to the subclass's startCaching().
 * Load results come back through the AdCallback methods into onCacheResult(), and the subclass
 * must end the run with finishProcess(), which unregisters it and may ask RetryCacheManager to
 * retry. The static tables are shared by all instances.
 */
package app.ads.cache;

import app.ads.RetryCacheManager;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;

import ads.AdAdapter;
import ads.AdCallback;
import ads.AdResult;

import config.AdSpaceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AdCachingProcess implements AdCallback {
    /**
     * Keys are added in start() and removed in finishProcess(); isProcessing() reads them.
     */
    protected static Set<String> sProcessKeys = new HashSet<>();
    /**
     * Per space name, this is incremented in start() and decremented in finishProcess() for every
     * mode except 1, and it never goes below 0.
     */
    private static final Map<String, Integer> sCachingCounts = new HashMap<>();
    protected final AdSpaceConfig config;
    protected final String processKey;
    /**
     * 0 is new, 1 running, 2 finished with success and 3 finished with failure; start() only runs
     * from 0 and finishProcess() only changes it from 1.
     */
    protected int state = 0;
    protected List<AdPlacement> placements = new ArrayList<>();
    protected Map<AdPlacement, Integer> errorCodes = new HashMap<>();
    protected AdSpace space;
    protected AdScene scene;
    protected final int mode;

    public AdCachingProcess(AdSpaceConfig config) {
        this.config = config;
        this.space = config.getSpace();
        this.scene = config.getScene();
        this.mode = config.getMode();
        this.processKey = buildProcessKey(space.getSpaceName(), mode);
    }

    /**
     * Mode 0 is written as 2, so modes 0 and 2 share a key: space "banner" gives "banner_1_2" for
     * both and "banner_1_1" for mode 1.
     */
    public static String buildProcessKey(String adSpaceName, int mode) {
        return adSpaceName + "_1_" + (mode == 0 ? 2 : mode);
    }

    /**
     * The "lite-anchor" space takes its lists from the scene and returns null without one. Mode 1
     * picks fallback sources, 0 and 2 pick origin sources, and any other mode picks all
     * placements.
     */
    public static List<AdPlacement> selectPlacements(AdSpace space, AdScene scene, int mode) {
        if ("lite-anchor".equals(space.getSpaceName())) {
            if (scene == null) {
                return null;
            }
            if (mode == 1) {
                return scene.getAdFallbackSources();
            }
            if (mode != 2 && mode != 0) {
                return scene.getPlacements();
            }
            return scene.getAdOriginSources();
        }
        if (mode == 1) {
            return space.getAdFallbackSources();
        }
        if (mode != 2 && mode != 0) {
            return space.getPlacements();
        }
        return space.getAdOriginSources();
    }

    public abstract void startCaching();

    public abstract void onCacheResult(AdResult adResult);

    public static boolean isProcessing(String processKey) {
        return sProcessKeys.contains(processKey);
    }

    @Override
    public void onAdLoaded(AdResult adResult) {
        new StringBuilder().append("Cache ad success! processKey = ").append(processKey).append(", adSource = ").append(adResult.getPlacement().getSource()).append(", format = ").append(adResult.getPlacement().getFormat()).append(", adPlacementId = ").append(adResult.getPlacement().getPlacementID()).append(", mediationSource = ").append(adResult.getAdapter().getMediationSource()).append(", comparisonEcpm = ").append(adResult.getAdapter().getEcpmFloor());
        onCacheResult(adResult);
    }

    @Override
    public void onAdFailed(AdResult adResult) {
        new StringBuilder().append("Cache ad failed! processKey = ").append(processKey).append(", adSource = ").append(adResult.getPlacement().getSource()).append(", format = ").append(adResult.getPlacement().getFormat()).append(", adPlacementId = ").append(adResult.getPlacement().getPlacementID()).append(", errorCode = ").append(adResult.getError().getCode()).append(", errorMsg = ").append(adResult.getError().getMessage());
        onCacheResult(adResult);
    }

    protected void cachePlacement(AdSpace space, AdPlacement placement) {
        new StringBuilder().append("Try to cache Ad! processKey = ").append(processKey).append(", adSource = ").append(placement.getSource()).append(", format = ").append(placement.getFormat()).append(", adPlacementId = ").append(placement.getPlacementID());
        // Preloading is off and this process is the callback, so the outcome arrives through
        // onAdLoaded() or onAdFailed().
        AdAdapter.create(space, placement, scene).withRequestId(config.getRequestId()).withPreload(false).withCallback(this).startLoad();
    }

    protected void finishProcess(boolean success, boolean shouldRetry) {
        if (mode != 1) {
            String key = space.getSpaceName();
            Integer count = sCachingCounts.get(key);
            if (count != null) {
                int newCount = count - 1;
                if (newCount < 0) {
                    newCount = 0;
                }
                sCachingCounts.put(key, newCount);
            } else {
                sCachingCounts.put(key, 0);
            }
        }
        // The key is removed even when state is not 1, so a repeated call still leaves
        // isProcessing() false.
        sProcessKeys.remove(processKey);
        if (state == 1) {
            state = success ? 2 : 3;
            if (success) {
                errorCodes.clear();
            }
            new StringBuilder().append("AdCachingProcess is finished, processKey = ").append(processKey);
            if (shouldRetry) {
                RetryCacheManager.getInstance().scheduleRetry(space.getSpaceName(), scene, mode, config.getRequestId(), errorCodes);
            }
        }
    }

    /**
     * Copies into the existing list; a null or empty argument leaves it empty.
     */
    protected void setPlacements(List<AdPlacement> newPlacements) {
        placements.clear();
        if (newPlacements != null && !newPlacements.isEmpty()) {
            placements.addAll(newPlacements);
        }
    }

    public void start() {
        String adSpaceName = space.getSpaceName();
        // Uses the placements from the config; an empty list returns without touching state or the
        // static tables.
        List<AdPlacement> placements = config.getPlacements();
        if (placements == null || placements.isEmpty()) {
            new StringBuilder().append("AdCachingProcess::start::Placements are empty, processKey = ").append(processKey);
            return;
        }
        if (state != 0) {
            new StringBuilder().append("AdCachingProcess::start::Process state error! AdSpaceName = ").append(adSpaceName).append(", state = ").append(state);
            return;
        }
        int processCount;
        if (mode == 1) {
            // Mode 1 always counts as 1; otherwise two overlapping runs on one space give 1 and
            // then 2.
            processCount = 1;
        } else {
            String key = space.getSpaceName();
            Integer count = sCachingCounts.get(key);
            if (count != null) {
                processCount = count + 1;
            } else {
                processCount = 1;
            }
            sCachingCounts.put(key, processCount);
        }
        new StringBuilder().append("-------Start ad caching process-------processKey = ").append(processKey).append(", processCount = ").append(processCount);
        // State and key are set before startCaching() because a subclass may call finishProcess()
        // synchronously, which acts only in state 1 and would otherwise leave the key registered.
        state = 1;
        setPlacements(placements);
        sProcessKeys.add(processKey);
        startCaching();
        // Only the first mode-0 run on a space asks AdcManager to start another process with the
        // same config and 1.
        if (mode == 0 && processCount == 1) {
            AdcManager.getInstance().startCachingProcess(config, 1);
        }
    }
}
