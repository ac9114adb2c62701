package app.search.evt;

import com.obrerel.model.DiscoveriesBean;

/**
 * Answer of SearchEventTracker.loadDiscoveries: the page, or null on failure.
 */
public interface ResultCallback {
    void onResult(DiscoveriesBean data, boolean isCache);
}
