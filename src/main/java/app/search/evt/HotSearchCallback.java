package app.search.evt;

import com.obrerel.model.HotSearchData;

/**
 * Answer of SearchEventTracker.loadHotSearch: the hot searches, or null on failure.
 */
public interface HotSearchCallback {
    void onResult(HotSearchData data, boolean isCache);
}
