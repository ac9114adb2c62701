package ads.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;

import ads.AdAdapter;
import ads.AdCallback;
import ads.AdErrorFilter;
import ads.AdResult;
import app.ads.cache.AdCachingProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One display request for a space: loads its placements (a cached ad is served first) and hands
 * the chosen ad to the listener. Subclasses decide the order of the loads and when to pick.
 * state: 0 created, 1 loading, 2 ad handed on, 3 ended without ad, 4 done, 5 destroyed.
 */
public abstract class AdLoader2 {
    protected final AdSpace space;
    protected final int rank;
    protected final AdScene scene;
    protected final boolean preload;
    protected AdRequestListener listener;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected int state = 0;
    protected int mode = 2;
    protected String cacheKey;
    protected final List<AdPlacement> placements = new ArrayList<>();
    /** Placements that answered, with or without an ad. */
    protected final Set<AdPlacement> loaded = new HashSet<>();
    protected final Set<AdPlacement> failed = new HashSet<>();
    /** Ads loaded and not yet handed on, in arrival order. */
    protected final Map<AdPlacement, AdResult> results = new LinkedHashMap<>();
    protected AdErrorFilter error;
    private final List<AdAdapter> adapters = new ArrayList<>();

    public AdLoader2(AdSpace space, int rank, AdScene scene, boolean preload, AdRequestListener listener) {
        this.space = space;
        this.rank = rank;
        this.scene = scene;
        this.preload = preload;
        this.listener = listener;
    }

    /** Starts the first loads of the placements. */
    protected abstract void loadPlacements();

    /** A placement answered; its result is already recorded. */
    public abstract void onPlacementAnswered(AdResult result);

    protected abstract AdLoader2 copy();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void start() {
        if (state != 0) {
            return;
        }
        List<AdPlacement> list = AdCachingProcess.selectPlacements(space, scene, mode);
        if (list != null) {
            placements.addAll(list);
        }
        state = 1;
        if (placements.isEmpty()) {
            finish(true);
            notifyDone();
            return;
        }
        loadPlacements();
    }

    /**
     * Serves the placement from AdCache when it holds a valid ad, else loads it from its network.
     */
    protected void loadPlacement(AdSpace space, AdPlacement placement) {
        AdAdapter cached = AdCache.getInstance().pollAd(space, placement, scene);
        if (cached != null) {
            cached.setRank(rank);
            onPlacementResult(placement, AdResult.createResult(space, placement, cached), false);
            return;
        }
        AdAdapter adapter = AdAdapter.create(space, placement, scene).withRequestId(cacheKey).withPreload(preload);
        adapter.setRank(rank);
        adapters.add(adapter);
        adapter.withCallback(new AdCallback() {
            @Override
            public void onAdLoaded(AdResult result) {
                onPlacementResult(placement, AdResult.createResult(space, placement, result.getAdapter()), false);
            }

            @Override
            public void onAdFailed(AdResult result) {
                onPlacementResult(placement, result, true);
            }
        }).startLoad();
    }

    private void onPlacementResult(AdPlacement placement, AdResult result, boolean isFailure) {
        loaded.add(placement);
        if (isFailure) {
            failed.add(placement);
        } else if (state == 1) {
            results.put(placement, result);
        } else {
            // Too late to be shown by this request: it goes back to the cache.
            result.release();
        }
        onPlacementAnswered(result);
    }

    /** Hands the result to the listener, or to the cache when nobody listens any more. */
    protected void onResultReady(AdResult result) {
        results.remove(result.getPlacement());
        state = 2;
        adapters.remove(result.getAdapter());
        AdRequestListener current = listener;
        if (current != null) {
            current.onAdLoaded(result);
        } else {
            result.release();
        }
    }

    /** Ends the request; noAd tells the listener that no ad was found. */
    protected void finish(boolean noAd) {
        if (state != 1) {
            return;
        }
        state = 3;
        if (noAd && listener != null) {
            listener.onAdFailed();
        }
    }

    /** No more results are awaited: ads loaded but not shown go to the cache. */
    protected void notifyDone() {
        if (state >= 4) {
            return;
        }
        state = 4;
        handler.removeCallbacksAndMessages(null);
        for (AdResult result : results.values()) {
            result.release();
        }
        results.clear();
    }

    /**
     * Sets the listener that gets this request's outcome; null detaches it. False when the request
     * has already ended, so the caller has to start a new one.
     */
    public boolean attach(AdRequestListener listener) {
        if (state > 1) {
            return false;
        }
        this.listener = listener;
        return true;
    }

    public boolean bindListener(AdRequestListener listener) {
        return attach(listener);
    }

    public void cancel() {
        destroy();
    }

    public void destroy() {
        listener = null;
        notifyDone();
        state = 5;
        for (AdAdapter adapter : adapters) {
            adapter.withCallback(null);
        }
        adapters.clear();
    }
}
