/*
 * Wires the two ViewStub fields of ColsMoreActivity from the inflated layout when ButterKnife.bind
 * runs, failing at once if either id is missing, and clears them again on unbind.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class ColsMoreActivity_ViewBinding implements Unbinder {
  private ColsMoreActivity target;

  public ColsMoreActivity_ViewBinding(ColsMoreActivity target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.network_error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadbar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    ColsMoreActivity target = this.target;
    // A second unbind throws, because the first call nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorLayout = null;
    target.loadbar = null;
  }
}
