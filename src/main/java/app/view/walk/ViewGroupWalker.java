/*
 * Walks the direct children of a ViewGroup, either in child index order or grouped by ascending z.
 * Each child goes to the callback with this walker, so the callback can descend further. It also
 * reports a view's on-screen rectangle.
 */
package app.view.walk;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import viewutils.JsonRects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ViewGroupWalker implements ViewWalker {
    /**
     * Buffer reused by getLocationOnScreen; the values are copied out before returning.
     */
    private final int[] location = new int[2];

    private void traverseChildren(ViewGroup parent, JSONObject data, Callback2 callback, boolean clip) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            callback.onVisit(child, this, data, clip);
        }
    }

    /**
     * View.getZ needs API 21.
     */
    @TargetApi(21)
    private void traverseSortedByZ(ViewGroup parent, JSONObject data, Callback2 callback, boolean clip) {
        // Children sharing a z value keep their child index order within the group.
        HashMap<Float, ArrayList<View>> groups = new HashMap<Float, ArrayList<View>>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ArrayList<View> list = groups.get(child.getZ());
            if (list == null) {
                list = new ArrayList<View>();
                groups.put(child.getZ(), list);
            }
            list.add(child);
        }

        ArrayList<Float> zValues = new ArrayList<Float>(groups.keySet());
        // The ascending sort means higher-z children are visited last.
        Collections.sort(zValues);
        for (Float zValue : zValues) {
            ArrayList<View> children = groups.get(zValue);
            for (View child : children) {
                callback.onVisit(child, this, data, clip);
            }
        }
    }

    @Override
    public void traverse(View node, JSONObject data, Callback2 callback, boolean zOrderedOnly, boolean clip) {
        // Non-group views have no children, so they end the walk.
        if (!(node instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) node;
        if (zOrderedOnly) {
            traverseSortedByZ(parent, data, callback, clip);
        } else {
            traverseChildren(parent, data, callback, clip);
        }
    }

    @Override
    public JSONObject getViewRect(View view) {
        // A null view gets a zero rectangle rather than an exception.
        if (view == null) {
            return JsonRects.create(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return JsonRects.create(x, y, width, height);
    }
}
