/*
 * Adds horizontal gaps between RecyclerView items: the start gap only before the first item, the
 * end gap after every item, and no vertical offset.
 */
package com.obrerel.ui.share.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.util.AppUtils2;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private float endSpacing;
    private float startSpacing;

    /**
     * The values are passed through AppUtils2.dpToPx each time offsets are computed.
     */
    public SpacingItemDecoration(float startSpacing, float endSpacing) {
        this.startSpacing = startSpacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 0;
        outRect.top = 0;
        // Example from the share row, (20, 30): item 0 gets left 20 and right 30; later items get
        // left 0 and right 30, so neighbours sit 30 apart.
        if (parent.getChildPosition(view) == 0) {
            outRect.left = AppUtils2.dpToPx(startSpacing);
        } else {
            outRect.left = 0;
        }
        outRect.right = AppUtils2.dpToPx(endSpacing);
    }

}
