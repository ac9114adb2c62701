/*
 * Fills MusicHomeTabView's two tab fields from the inflated view tree and clears them again on
 * unbind.
 */
package com.obrerel.kit.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class MusicHomeTabView_ViewBinding implements Unbinder {
  private MusicHomeTabView target;

  public MusicHomeTabView_ViewBinding(MusicHomeTabView target, View source) {
    this.target = target;

    // Throws if either id is missing or the view found is not a TextView.
    target.tabLeft = Utils.findRequiredViewAsType(source, R.id.tab_left, "field 'tabLeft'", TextView.class);
    target.tabRight = Utils.findRequiredViewAsType(source, R.id.tab_right, "field 'tabRight'", TextView.class);
  }

  @Override
  public void unbind() {
    MusicHomeTabView target = this.target;
    // Unbinding a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLeft = null;
    target.tabRight = null;
  }
}
