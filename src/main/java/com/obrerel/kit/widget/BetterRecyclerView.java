/*
 * A RecyclerView that takes a drag from its children only once the movement passes the touch slop
 * along an axis its layout manager can scroll, and that axis leads or both axes scroll. It tracks
 * one pointer from its down event, and keeps its slop equal to the one chosen through
 * setScrollingTouchSlop.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BetterRecyclerView extends RecyclerView {
  private int touchSlop;
  private int activePointerId = -1;
  /**
   * Position of the tracked pointer at its down event, rounded to the nearest pixel; moves are
   * measured from here, not from the previous move.
   */
  private int lastTouchX;
  private int lastTouchY;

  public BetterRecyclerView(Context context) {
    this(context, null);
  }

  public BetterRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    touchSlop = vc.getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    final int action = MotionEventCompat.getActionMasked(e);
    final int pointerIndex = MotionEventCompat.getActionIndex(e);

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = MotionEventCompat.getPointerId(e, 0);
        lastTouchX = (int) (e.getX() + 0.5f);
        lastTouchY = (int) (e.getY() + 0.5f);
        break;
      case MotionEvent.ACTION_POINTER_DOWN: {
        // A new finger becomes the tracked pointer and resets the origin.
        activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
        lastTouchX = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
        lastTouchY = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);
      }
      break;

      case MotionEvent.ACTION_MOVE: {
        final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
        // If the tracked pointer is not in this event, nothing is intercepted.
        if (index < 0) {
          return false;
        }

        final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
        final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
        if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
          final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
          final boolean canScrollVertically = getLayoutManager().canScrollVertically();
          final int dx = x - lastTouchX;
          final int dy = y - lastTouchY;
          boolean startScroll = false;
          // With slop 24 and a vertical-only layout, a move of dx 40, dy 30 is not intercepted
          // because dy does not lead, while dx 20, dy 30 is; when the layout scrolls both ways,
          // either axis past the slop is enough.
          if (canScrollHorizontally && Math.abs(dx) > touchSlop
              && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
            startScroll = true;
          }
          if (canScrollVertically && Math.abs(dy) > touchSlop
              && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
            startScroll = true;
          }
          if (startScroll) {
            return super.onInterceptTouchEvent(e);
          }
          return false;
        } else {
          // Once a drag is under way, RecyclerView's own interception decides.
          return super.onInterceptTouchEvent(e);
        }
      }
    }

    return super.onInterceptTouchEvent(e);
  }

  @Override
  public void setScrollingTouchSlop(int slopConstant) {
    super.setScrollingTouchSlop(slopConstant);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    // Unknown constants leave the previous slop in place.
    switch (slopConstant) {
      case TOUCH_SLOP_DEFAULT:
        touchSlop = vc.getScaledTouchSlop();
        break;

      case TOUCH_SLOP_PAGING:
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
        break;

      default:
        break;
    }
  }
}
