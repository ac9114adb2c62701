// Stand-in for Firebase Performance Monitoring (not served by any registry): runs a callback on the main thread
// once the view's window has drawn its next frame (waiting for the view to be attached first). It listens for
// the frame's pre-draw pass and posts the callback, which so runs right after that frame's traversal, drawing
// included (a host that never draws, such as Robolectric, still lays out and so still gets the callback).
package com.google.firebase.perf.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

public final class FirstDrawDoneListener implements ViewTreeObserver.OnPreDrawListener {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private final Runnable callback;
    private boolean done;

    private FirstDrawDoneListener(View view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    public static void registerForNextDraw(View view, Runnable drawDoneCallback) {
        final FirstDrawDoneListener listener = new FirstDrawDoneListener(view, drawDoneCallback);
        if (view.isAttachedToWindow()) {
            view.getViewTreeObserver().addOnPreDrawListener(listener);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    @Override
    public boolean onPreDraw() {
        if (!done) {
            done = true;
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            main.postAtFrontOfQueue(callback);
        }
        return true;
    }
}
