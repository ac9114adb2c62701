/*
 * Carries the outcome of one ad load between the loader and its caller. A success holds the
 * adapter and the space it was requested for; a failure also holds an AdErrorFilter. Display state
 * flags ride along with it, and release puts a successful adapter back into the ad cache.
 */
package ads;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;

public class AdResult {
    private AdAdapter adapter;
    private AdPlacement placement;
    private AdSpace space;
    private AdErrorFilter error;
    private boolean clicked;
    private boolean shown;
    private boolean finished;
    private boolean closed;

    public AdResult(AdSpace space, AdPlacement placement) {
        this.space = space;
        this.placement = placement;
    }

    /**
     * Failures are tied to the adapter's initialSpace, not its currentSpace, because the ad never
     * got as far as a display space.
     */
    public static AdResult createError(AdAdapter adapter, int code, String impsError) {
        AdErrorFilter error = new AdErrorFilter(code, impsError);
        AdResult result = new AdResult(adapter.getInitialSpace(), adapter.getPlacement());
        result.setAdapter(adapter);
        result.setError(error);
        return result;
    }

    /**
     * Also stamps the adapter with this space, which the adapter's listener needs before it will
     * report impressions or closes.
     */
    public static AdResult createResult(AdSpace space, AdPlacement placement, AdAdapter ad) {
        AdResult result = new AdResult(space, placement);
        result.setAdapter(ad);
        if (ad != null) {
            ad.setCurrentSpace(space);
        }
        return result;
    }

    /**
     * 将广告放回缓存池
     */
    public void release() {
        // Resets the adapter's loaded and shown flags before handing it to AdCache, so a reused
        // adapter does not start out as already shown. This does nothing when either the space or
        // the adapter is missing.
        if (space != null && adapter != null) {
            adapter.setLoaded(false);
            adapter.setShown(false);
            AdCache.getInstance().putAd(space, placement, adapter, null);
        }
    }

    public AdErrorFilter getError() {
        return error;
    }

    public AdPlacement getPlacement() {
        return placement;
    }

    public AdSpace getSpace() {
        return space;
    }

    public AdAdapter getAdapter() {
        return adapter;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isPreloaded() {
        // True for any result with an adapter and no error; createError results always return
        // false.
        return error == null && adapter != null;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setError(AdErrorFilter error) {
        this.error = error;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setAdapter(AdAdapter adapter) {
        this.adapter = adapter;
    }
}
