/*
 * A HorizontalScrollView whose fling override does nothing, so a swipe scrolls only while the
 * finger moves and does not coast after release.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollerView extends HorizontalScrollView {
   public HorizontalScrollerView(Context context) {
      super(context);
   }

   public HorizontalScrollerView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public HorizontalScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   // flinging is disabled
   public void fling(int velocityX) {
   }
}
