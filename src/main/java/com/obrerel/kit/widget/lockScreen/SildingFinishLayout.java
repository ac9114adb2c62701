/*
 * Lets touches on another view drag this layout to the right. onTouch() starts a slide only after
 * a mostly horizontal move past the touch slop, then sets translationX from the raw distance, and
 * on release either animates out and calls the listener or animates back to 0.
 */
package com.obrerel.kit.widget.lockScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The lock screen's root: swiping the touch view to the right drags the content along, and
 * releasing it past a third of the width finishes the screen (listener); otherwise it springs
 * back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private final int touchSlop;
    private OnSildingFinishListener listener;
    private float downX;
    private float downY;
    private boolean sliding;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    /** The view whose touches drive the swipe (the lock screen passes its decor view). */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                // Decided once per gesture: with a slop of 24 px, a move of +30 x and 10 y starts
                // sliding, while +30 x and 40 y does not yet.
                if (!sliding && dx > touchSlop && Math.abs(event.getRawY() - downY) < touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // Dragging back left past the start is clamped to 0, so the content never
                    // moves left.
                    setTranslationX(Math.max(0, dx));
                    // Consuming moves while sliding keeps them from the touch view's own handling.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Only a real lift past a third of the width finishes, and a cancel always
                    // springs back; a width of 1080 needs more than 360 px.
                    if (getTranslationX() > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // The listener runs only after the 200 ms slide-out ends, with the content
                        // fully off to the right.
                        animate().translationX(getWidth()).setDuration(200).withEndAction(() -> {
                            if (listener != null) {
                                listener.onSildingFinish();
                            }
                        }).start();
                    } else {
                        animate().translationX(0).setDuration(200).start();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
