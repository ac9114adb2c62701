/*
 * A NestedScrollView with two controls over scrolling. setScrollingEnabled can block it from
 * intercepting touches, so children keep them. It also filters which nested pre-scrolls reach its
 * parent. Upward scrolls pass only at the top. Downward scrolls pass when the album description
 * view reports expanded, and otherwise only once the content is scrolled to its end.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.obrerel.kit.function.ColDetailExpandableTextView;
import com.galviza.obrerel.lite.R;

public class LockableNestedScrollView extends NestedScrollView {
   private boolean scrollingEnabled = true;
   private View child;
   private ColDetailExpandableTextView expandableTextView;

   public LockableNestedScrollView(Context context) {
      super(context);
   }

   public LockableNestedScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * Example: a child 1500 px high in a 1000 px view is at the bottom when scrollY is 500. The
    * child is cached from the first lookup that finds one.
    */
   private boolean isChildAtBottom() {
      if (this.child == null) {
         this.child = this.getChildAt(0);
      }

      return this.child != null && this.child.getHeight() == this.getScrollY() + this.getHeight();
   }

   private boolean isAtTop() {
      return this.getScrollY() == 0;
   }

   private boolean getExpandedTextViewIsCollapsed() {
      if (this.expandableTextView == null) {
         // Looked up by id once and cached; a view with this id must be in this subtree, because
         // the result is used without a null check.
         this.expandableTextView = (ColDetailExpandableTextView)this.findViewById(R.id.expand_album_des);
      }

      // Returns isExpanded as it is, so a true result lets downward pre-scrolls through at any
      // position.
      return this.expandableTextView.isExpanded();
   }

   @Override
   public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
      StringBuilder message = new StringBuilder().append("dispatchNestedPreScroll_____dy:").append(dy)
            .append("___consumed").append(consumed.length).append("____");
      message.append(consumed[0]).append("____type").append(type);
      // Negative dy means content is moving toward the top, and only a view already at the top
      // passes it on.
      if (dy < 0) {
         return this.isAtTop() && super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
      } else {
         if (this.getExpandedTextViewIsCollapsed()) {
            return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
         }

         return this.isChildAtBottom() && super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
      }
   }

   public boolean onInterceptTouchEvent(MotionEvent event) {
      // While disabled, touches are never intercepted, so child views receive every gesture.
      return this.scrollingEnabled && super.onInterceptTouchEvent(event);
   }

   public void setScrollingEnabled(boolean scrollingEnabled) {
      this.scrollingEnabled = scrollingEnabled;
   }
}
