/*
 * Walks the root views of windows that hold visible tracked ad views, ignoring the given node.
 * Each root is passed to the callback together with the wrapped walker.
 */
package app.view.walk;

import android.view.View;

import tracking.AdViewTracker;

import app.omid.AdSessionRegistry;

import viewutils.JsonRects;
import viewutils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class RootViewWalker implements ViewWalker {
    private final ViewWalker delegate;

    public RootViewWalker(ViewWalker delegate) {
        this.delegate = delegate;
    }

    @Override
    public void traverse(View node, JSONObject data, Callback2 callback, boolean zOrderedOnly, boolean clip) {
        // zOrderedOnly is ignored; roots are visited in ascending z order from collectRootViews().
        for (View rootView : collectRootViews()) {
            callback.onVisit(rootView, delegate, data, clip);
        }
    }

    @Override
    public JSONObject getViewRect(View view) {
        // Root views get a zero rectangle.
        return JsonRects.create(0, 0, 0, 0);
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> rootViews = new ArrayList<View>();
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        // Without a registry the list is empty.
        if (registry == null) {
            return rootViews;
        }
        Collection<AdViewTracker> activeSessions = registry.getActiveSessions();
        // The identity map removes duplicate roots by reference, since several ad views can share
        // one window root.
        IdentityHashMap<View, View> seen = new IdentityHashMap<View, View>(activeSessions.size() * 2 + 3);
        for (AdViewTracker session : activeSessions) {
            View adView = session.getView();
            if (adView != null && ViewUtils.isVisible(adView)) {
                View root = adView.getRootView();
                if (root != null && !seen.containsKey(root)) {
                    seen.put(root, root);
                    float z = ViewUtils.getZ(root);
                    // keep the list ordered by ascending z
                    int insertIndex = rootViews.size();
                    // Steps back only past strictly larger z, so equal z keeps first-seen order;
                    // inserting z 1 into [0, 2] lands at index 1.
                    while (insertIndex > 0 && ViewUtils.getZ(rootViews.get(insertIndex - 1)) > z) {
                        insertIndex--;
                    }
                    rootViews.add(insertIndex, root);
                }
            }
        }
        return rootViews;
    }
}
