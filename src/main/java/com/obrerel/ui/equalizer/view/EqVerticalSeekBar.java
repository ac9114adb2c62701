/*
 * A standard SeekBar stood on its side. Measuring swaps the incoming specs and the resulting
 * dimensions, size callbacks pass width and height swapped, and the canvas is rotated before the
 * superclass draws, so the track runs bottom to top with the maximum at the top. Touches set
 * progress directly from the y position.
 */
package com.obrerel.ui.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class EqVerticalSeekBar extends SeekBar {

    public EqVerticalSeekBar(Context context) {
        super(context);
    }

    public EqVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating -90 degrees and shifting by -height maps the superclass's horizontal track onto
        // the view's vertical axis, running bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        // Re-feeds the swapped size before every draw, so the superclass lays out its track along
        // the view's height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the superclass with height as its width, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // y = 0 gives the maximum and y = height gives 0. With max 100 and height 400, a
                // touch at y = 100 gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Re-syncs the swapped size so the thumb is repositioned for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
