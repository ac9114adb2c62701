/*
 * Re-sizes a FrameLayout to a square whose side is the longest measured side among its children,
 * after the normal measure pass.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

  private View lastChild = null;
  private int maxChildWidth = 0;
  private int maxChildHeight = 0;

  public SquareFrameLayout(Context context) {
    super(context);
  }

  public SquareFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    maxChildWidth = 0;
    maxChildHeight = 0;

    for (int index = 0; index < getChildCount(); index++) {
      final View child = getChildAt(index);
      lastChild = child;

      maxChildWidth = java.lang.Math.max(maxChildWidth, child.getMeasuredWidth());
      maxChildHeight = java.lang.Math.max(maxChildHeight, child.getMeasuredHeight());
    }

    // Children 100x60 and 80x120 give maxima 100 and 120, so the layout becomes 120x120. This
    // overrides padding and spec limits, children are not re-measured, and equal maxima keep
    // FrameLayout's own size.
    if (maxChildWidth > 0 && maxChildHeight > 0 && maxChildWidth != maxChildHeight) {
      final int size = java.lang.Math.max(maxChildWidth, maxChildHeight);
      setMeasuredDimension(size, size);
    }
  }
}
