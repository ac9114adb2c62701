/*
 * Contract for walking a view's children and reporting its rectangle, with a callback invoked for
 * each visited child.
 */
package app.view.walk;

import android.view.View;

import org.json.JSONObject;

public interface ViewWalker {
    void traverse(View view, JSONObject data, Callback2 callback2, boolean zOrderedOnly, boolean clip);
    JSONObject getViewRect(View view);

    interface Callback2 {
        void onVisit(View view, ViewWalker walker, JSONObject data, boolean clip);
    }
}
