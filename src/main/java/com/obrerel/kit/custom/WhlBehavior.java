/*
 * An AppBarLayout behavior that skips stop-of-nested-scroll handling while a fling is in progress.
 * onNestedFling sets flinging, the first non-touch (fling-driven) pre-scroll clears it, and
 * onStopNestedScroll forwards to the base behavior only while flinging is false.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 过滤惯性 nestedScrolling
 */

public class WhlBehavior extends AppBarLayout.Behavior {
    private boolean flinging = false;

    public WhlBehavior() {
    }

    public WhlBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout abl, View target, float
                                         velocityX,
                                 float velocityY, boolean consumed) {
        flinging = true;
        return super.onNestedFling(coordinatorLayout, abl, target,
                velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                  View target, int dx, int dy,
                                  int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy,
                consumed, type);
        // Non-touch pre-scrolls come from the fling's momentum, so stops arriving after them reach
        // the base behavior again.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            flinging = false;
        }
    }

    /**
     * A stop received between onNestedFling and the first non-touch pre-scroll is dropped, so the
     * base class does not run its stop handling for it.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
                                   AppBarLayout child, View target, int type) {
        // 屏蔽掉惯性
        if (!flinging)
            super.onStopNestedScroll(coordinatorLayout, child, target,
                    type);
    }
}
