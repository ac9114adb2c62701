/*
 * ViewPager that can be locked against paging and records how far the latest touch moved
 * horizontally. It also catches exceptions thrown by the base touch handling. runAfterLayout
 * computes a cover size once, caches it in AppFlags.launchCount and preferences, and calls back
 * when the size is known.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.common.base.MusicApplication;
import com.galviza.obrerel.lite.R;

import app.core.AppFlags;
import app.image.ImageLoader;
import prefs.PreferenceUtils;

public class FullScreenCoverViewPager extends ViewPager {
  private boolean locked = false;
  private boolean handSwipe = false;
  private float downX = 0, currentX = 0;

  public FullScreenCoverViewPager(Context context) {
    super(context);
  }

  public FullScreenCoverViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Uses the cached size when positive, reading preferences if memory holds 0; otherwise waits for
   * the next global layout. A size of 0 or less is stored but treated as unknown, so the next call
   * measures again.
   */
  public static void runAfterLayout(
      final View view, final FullScreenCoverViewPager.OnReadyCallback callback) {
    if (AppFlags.launchCount == 0) {
      AppFlags.launchCount = PreferenceUtils.getInt("new_cal_size_key", 0);
    }
    if (AppFlags.launchCount > 0) {
      callback.onReady();
      return;
    }
    ViewTreeObserver obs = view.getViewTreeObserver();
    obs.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Returns without removing the listener, so this check repeats on later layouts.
            if (ImageLoader.isContextDestroyed(view.getContext())) {
              return;
            }
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            Context c = MusicApplication.getInstance();
            int h_margin = c.getResources().getDimensionPixelSize(R.dimen.play_cover_h_margin);
            // The width minus both horizontal margins, capped by the height; e.g. width 1080,
            // margin 48 and height 1500 give min(984, 1500) = 984.
            AppFlags.launchCount = Math.min(view.getWidth() - h_margin * 2, view.getHeight());
            PreferenceUtils.putInt("new_cal_size_key", AppFlags.launchCount);
            if (callback != null) {
              callback.onReady();
            }
          }
        });
  }

  /**
   * Resets both positions, so a second call before a new touch returns 0.
   */
  public float getMoveDis() {
    float moveDis = Math.abs(currentX - downX);
    downX = 0;
    currentX = 0;
    return moveDis;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Positions are recorded in both the intercept and touch paths, and before the lock check, so
    // travel is tracked for every touch, even while locked.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      currentX = event.getX();
    }
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      currentX = event.getX();
    }

    // While locked both methods return false, so the base ViewPager never sees the events and
    // cannot page.
    if (locked) {
      return false;
    }
    handSwipe = true;
    // A failing base intercept is reported as not intercepting; the touch path below reports a
    // failure as handled instead.
    try {
      return super.onInterceptTouchEvent(event);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      currentX = event.getX();
    }
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      currentX = event.getX();
    }

    if (locked) {
      return false;
    }
    handSwipe = true;
    try {
      return super.onTouchEvent(event);
    } catch (Exception e) {
      return true;
    }
  }

  public void setIsHandSwip(boolean isHandSwip) {
    this.handSwipe = isHandSwip;
  }

  public void setIsLock(boolean islock) {
    this.locked = islock;
  }

  public interface OnReadyCallback {
    void onReady();
  }
}
