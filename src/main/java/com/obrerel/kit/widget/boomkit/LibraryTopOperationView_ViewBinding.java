/*
 * Connects a LibraryTopOperationView to its inflated children. The constructor looks up each
 * required view in source and stores it in the target's field. For the four buttons it also
 * installs a debounced listener that forwards to target.onClick. It keeps references to those four
 * views so that unbind can detach their listeners. unbind may run only once, and a second call
 * throws.
 */
package com.obrerel.kit.widget.boomkit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LibraryTopOperationView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private LibraryTopOperationView target;

  private View ibLeftView;

  private View ibRightFirstView;

  private View ibRightSecondView;

  private View ibRightThirdView;

  public LibraryTopOperationView_ViewBinding(LibraryTopOperationView target, View source) {
    this.target = target;

    View view;
    // Fails with a message naming the field and method when the id is missing from the layout, so
    // a layout without this button cannot be bound.
    view = Utils.findRequiredView(source, R.id.ib_left, "field 'ibLeft' and method 'onClick'");
    target.ibLeft = Utils.castView(view, R.id.ib_left, "field 'ibLeft'", ImageButton.class);
    ibLeftView = view;
    // The listener is debounced, so a rapid second tap is dropped before it reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The label only gets a field and has no click handling.
    target.tvTrackCount = Utils.findRequiredViewAsType(source, R.id.tv_track_count, "field 'tvTrackCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_right_first, "field 'ibRightFirst' and method 'onClick'");
    target.ibRightFirst = Utils.castView(view, R.id.ib_right_first, "field 'ibRightFirst'", ImageButton.class);
    ibRightFirstView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_right_second, "field 'ibRightSecond' and method 'onClick'");
    target.ibRightSecond = Utils.castView(view, R.id.ib_right_second, "field 'ibRightSecond'", ImageButton.class);
    ibRightSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_right_third, "field 'ibRightThird' and method 'onClick'");
    target.ibRightThird = Utils.castView(view, R.id.ib_right_third, "field 'ibRightThird'", ImageButton.class);
    ibRightThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LibraryTopOperationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null before the fields are cleared, so a second unbind throws instead of repeating
    // the work.
    this.target = null;

    target.ibLeft = null;
    target.tvTrackCount = null;
    target.ibRightFirst = null;
    target.ibRightSecond = null;
    target.ibRightThird = null;

    // Detaching the listeners stops later clicks from reaching a view whose fields are now null.
    ibLeftView.setOnClickListener(null);
    ibLeftView = null;
    ibRightFirstView.setOnClickListener(null);
    ibRightFirstView = null;
    ibRightSecondView.setOnClickListener(null);
    ibRightSecondView = null;
    ibRightThirdView.setOnClickListener(null);
    ibRightThirdView = null;
  }
}
