/*
 * Snap helper that extends LinearSnapHelper but aligns the target child's decorated start edge
 * with the list's start edge. findSnapView picks the attached child whose start is nearest that
 * edge, and calculateDistanceToFinalSnap returns how far to scroll so that child lands there. The
 * choice of fling target is inherited unchanged. Orientation helpers are created lazily and
 * cached, so one instance should serve a single layout manager.
 */
package app.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class CenterSnapHelper extends LinearSnapHelper {
    /**
     * Each helper is built for the layout manager passed on first use and never rebuilt, so
     * attaching this snap helper to another layout manager would reuse stale helpers.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;



    /**
     * Returns a signed offset that is positive when the child starts after the reference edge.
     * E.g. with 16px start padding and clipToPadding on, a child starting at 40 gives 24, so the
     * list scrolls 24px forward; with clipToPadding off the reference is 0 and the same child
     * gives 40.
     */
    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() ;
        } else {
            containerCenter = 0;
        }
        return childCenter - containerCenter;
    }

    /**
     * Scans only attached children and keeps the first child with the smallest absolute distance
     * to the reference edge, so ties keep the earlier child; an empty layout returns null and no
     * snap happens.
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() ;
        } else {
            center = 0;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child);
            int absDistance = Math.abs(childCenter - center);

            /** if this child is closer than the previous closest, keep it as closest **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        // Each axis the layout cannot scroll gets 0, so only the scrolling axis moves.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        // A layout that scrolls both ways is judged on the vertical axis only.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }

    }



}
