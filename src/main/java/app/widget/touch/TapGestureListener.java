/*
 * Turns touches on a view into a down callback and an up callback that says whether the whole
 * gesture stayed inside the view. Once any move leaves the bounds, the gesture counts as outside
 * until it ends with up or cancel. The bounds come from the view's window location and measured
 * size, compared with the event's raw coordinates.
 */
package app.widget.touch;

import android.view.MotionEvent;
import android.view.View;

public class TapGestureListener implements View.OnTouchListener {

    private TapListener listener;
    private int[] location;
    /**
     * Sticky flag for the current gesture: once set by a move outside, it stays set until up or
     * cancel.
     */
    private boolean outside;

    public TapGestureListener(TapListener listener) {
        this.listener = listener;
    }

    private boolean isOutsideView(View v, MotionEvent event) {
        // The window location is read once per gesture and cleared on up or cancel, so a view that moved is
        // re-measured next time.
        if (location == null) {
            location = new int[2];
            v.getLocationInWindow(location);
        }
        // The edges count as inside. For a view at (100, 200) measuring 50 by 40, a raw point
        // (150, 240) is inside, and (151, 240) is outside.
        return (event.getRawX() < location[0] || event.getRawX() > (location[0] + v.getMeasuredWidth())
                || event.getRawY() < location[1] || event.getRawY() > (location[1] + v.getMeasuredHeight()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Inside means no earlier move left the view and the release point is also
                    // within it.
                    listener.onTouchUp(v, !outside && !isOutsideView(v, event));
                }
                location = null;
                outside  = false;
                break;
            // A cancelled gesture resets the state without calling onTouchUp.
            case MotionEvent.ACTION_CANCEL:
                location = null;
                outside  = false;
                break;
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!outside) {
                    outside = isOutsideView(v, event);
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this listener
        // after ACTION_DOWN.
        return true;
    }

    public interface TapListener {

        void onTouchDown(View v);

        void onTouchUp(View v, boolean inside);
    }
}
