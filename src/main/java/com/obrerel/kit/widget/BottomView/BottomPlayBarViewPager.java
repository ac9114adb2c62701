package com.obrerel.kit.widget.BottomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BottomPlayBarViewPager extends ViewPager {

    /** whether swiping is locked, default is false */
    private boolean locked = false;
    private boolean handSwipe = false;

    /**
     * Both are set to the same x on ACTION_DOWN, so each gesture's distance starts at zero.
     */
    private float downX = 0, moveX = 0;

    public boolean isHandSwipe() {
        return handSwipe;
    }

    public void resetTouch() {
        downX = 0;
        moveX = 0;
    }

    /**
     * Returns the absolute horizontal travel since the last ACTION_DOWN and clears it, so a second
     * call before a new touch returns 0.
     */
    public float getMoveDis() {
        float moveDis = Math.abs(moveX - downX);
        downX = 0;
        moveX = 0;
        return moveDis;
    }

    public BottomPlayBarViewPager(Context context) {
        super(context);
    }

    public BottomPlayBarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Positions are recorded before the lock check, so getMoveDis still reports travel while
        // swiping is locked.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            moveX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = ev.getX();
        }
        /** if locked then return false, else return super */
        if (locked) return false;
        // Set on every unlocked touch and cleared only through setIsHandSwip.
        handSwipe = true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            moveX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = ev.getX();
        }
        /** if locked then return false, else return super */
        if (locked) return false;
        handSwipe = true;
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // ignore this exception
            return true;
        }
    }

    /**
     * marks whether the current swipe comes from the user's hand
     *
     * @param b true for a swipe by hand
     */
    public void setIsHandSwip(boolean b) {
        handSwipe = b;
    }

    /**
     * locks or unlocks swiping
     *
     * @param b true to lock
     */
    public void setIsLock(boolean b) {
        locked = b;
    }
}
