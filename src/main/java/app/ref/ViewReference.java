package app.ref;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A weak reference to a view, so a registered obstruction does not keep its view alive.
 */
public class ViewReference extends WeakReference<View> {

    public ViewReference(View view) {
        super(view);
    }
}
