/*
 * Adds even horizontal gaps between grid columns and a fixed bottom gap under every cell,
 * optionally with spacing on the outer edges and above the first row. The column is the adapter
 * position modulo spanCount.
 */
package com.obrerel.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
  private boolean includeEdge;
  private int spacing;
  private int spanCount;
  private int bottomSpacing;
  private boolean rtl;

  public GridSpacingItemDecoration(
      Context context, int spanCount, int spacing, int bottomSpacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.bottomSpacing = bottomSpacing;
    this.includeEdge = includeEdge;
    rtl = AppUtils2.isRtl(context);
  }

  @Override
  public void getItemOffsets(
      Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column
    if (includeEdge) {
      // With edges, spanCount 3 and spacing 30 give left/right of 30/10, 20/20 and 10/30, so each
      // gap and each edge is 30.
      outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) *
      // spacing)
      outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) *
      // spacing)
      if (position < spanCount) { // top edge
        outRect.top = spacing;
      }
      outRect.bottom = bottomSpacing; // item bottom
    } else {
      // Without edges the outer sides get 0: left/right of 0/20, 10/10 and 20/0 for the same
      // numbers. RTL mirrors these, and no top offset is set.
      outRect.left = rtl ? spacing - (column + 1) * spacing / spanCount : column * spacing / spanCount;
      outRect.right = rtl ? column * spacing / spanCount : spacing - (column + 1) * spacing / spanCount;
      outRect.bottom =  bottomSpacing;
    }
  }
}
