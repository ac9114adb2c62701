/*
 * Loads an ad space's placements one at a time as a waterfall. Each step starts a placement's
 * request and then either waits that placement's wait time or moves on as soon as an answer
 * arrives with no ready result to show. State and the placement, result, loaded and failed
 * collections come from AdLoader2; this class reads them and decides when to step and when to
 * report done.
 */
package ads.waterfall;

import ads.AdResult;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;


public class WaterfallAdLoader extends AdLoader2 {
    /**
     * This is the next placement index allowed to start. loadAdAt only proceeds when it is given
     * this exact value, so each placement starts at most once, whether the timer or an answer gets
     * there first.
     */
    private int stepIndex = 0;

    public WaterfallAdLoader(AdSpace space, int rank, AdScene scene, boolean preload, AdRequestListener listener) {
        super(space, rank, scene, preload, listener);
    }

    private void loadAdAt(final int index) {
        if (state != 1) {
            //only continue when loader is running
            return;
        }

        if(index == stepIndex) {
            // only continue when expected to
            stepIndex += 1;

            if (index < placements.size()) {
                loadPlacement(space, placements.get(index));
                //step, waiting for waterfall_wait...
                if (index < placements.size() - 1) {
                    // The timer is posted only when a later placement exists. It reads stepIndex
                    // when it fires, so it starts whichever placement is next at that moment.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            //step
                            loadAdAt(stepIndex);
                        }
                    }, placements.get(index).getWaterfallWaitTime());
                }
            }
        }
    }

    private AdResult firstPendingResult() {
        if(results.isEmpty()) {
            return null;
        } else {
            return results.entrySet().iterator().next().getValue();
        }
    }

    private boolean tryShowPending() {
        if(state == 1) {
            AdResult result = firstPendingResult();
            if(result != null) {
                onResultReady(result);
                return true;
            }
        }
        return false;
    }

    private void notifyDoneIfSettled() {
        if (state >= 4) {
            return;
        }
        boolean allLoaded = placements.size() == loaded.size();
        boolean shouldStop = state == 2;
        if(allLoaded || shouldStop) {
            notifyDone();
        }
    }

    private int indexOf(AdResult result) {
        if(result == null) {
            return -1;
        }
        for (int i = 0; i < placements.size(); i++) {
            if(placements.get(i) == result.getPlacement()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected AdLoader2 copy() {
        return new WaterfallAdLoader(space, rank, scene, preload, listener);
    }

    @Override
    protected void loadPlacements() {
        loadAdAt(0);
    }

    @Override
    public void onPlacementAnswered(AdResult result) {
        if(state >= 5) {
            loaded.clear();
            failed.clear();
            results.clear();
            return;
        }
        // Clears the pending step timer, so an answered placement does not also trigger a timed
        // step. The next step is chosen below instead.
        handler.removeCallbacksAndMessages(null);

        if (error == null) {
            error = result == null ? null : result.getError();
        }

        // Once every placement has failed, finish(true) is called. Otherwise a pending result is
        // shown if one exists. Only when there is none does the waterfall start the placement
        // after the answered one.
        if(failed.size() == placements.size()) {
            finish(true);
        } else if(!tryShowPending()) {
            int index = indexOf(result);
            // A result whose placement is not in the list (compared by reference) gives -1, and
            // nothing new starts.
            if(index >= 0) {
                loadAdAt(index + 1);
            }
        }
        notifyDoneIfSettled();
    }
}
