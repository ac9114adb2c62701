/*
 * LinearLayoutManager whose layout pass catches and drops any exception thrown by the parent's
 * onLayoutChildren, so that pass just ends early, and which turns off predictive item animations.
 */
package com.obrerel.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BPLinearLayoutManager extends LinearLayoutManager {

  public BPLinearLayoutManager(Context context) {
    super(context);
  }

  public BPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public BPLinearLayoutManager(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (Exception e) {
    }
  }

  @Override
  public boolean supportsPredictiveItemAnimations() {
    return false;
  }
}
