package ads.waterfall;

import ads.AdResult;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;

/**
 * Loads every placement at once. The first placement in list order that has an ad is picked as
 * soon as all before it have failed, or when the space's fan-out wait runs out.
 */
public class FanOutAdLoader extends AdLoader2 {
    private boolean timeUp;

    public FanOutAdLoader(AdSpace space, int rank, AdScene scene, boolean preload, AdRequestListener listener) {
        super(space, rank, scene, preload, listener);
    }

    @Override
    protected AdLoader2 copy() {
        return new FanOutAdLoader(space, rank, scene, preload, listener);
    }

    @Override
    protected void loadPlacements() {
        for (AdPlacement placement : placements.toArray(new AdPlacement[0])) {
            if (state == 1) {
                loadPlacement(space, placement);
            }
        }
        if (state == 1 && space.getFanoutWaitTime() > 0) {
            handler.postDelayed(() -> {
                timeUp = true;
                pick();
            }, space.getFanoutWaitTime());
        }
    }

    @Override
    public void onPlacementAnswered(AdResult result) {
        if (state >= 4) {
            return;
        }
        if (error == null && result != null) {
            error = result.getError();
        }
        pick();
    }

    private void pick() {
        if (state == 1) {
            for (AdPlacement placement : placements) {
                AdResult result = results.get(placement);
                if (result != null) {
                    onResultReady(result);
                    break;
                }
                if (!timeUp && !loaded.contains(placement)) {
                    // A placement ranked higher is still loading.
                    return;
                }
            }
        }
        if (state == 1 && failed.size() == placements.size()) {
            finish(true);
        }
        if (state == 2 || state == 3 || loaded.size() == placements.size()) {
            notifyDone();
        }
    }
}
