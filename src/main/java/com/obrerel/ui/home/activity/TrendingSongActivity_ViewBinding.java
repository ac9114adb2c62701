/*
 * Looks up the song screen's loading, empty and error ViewStubs by id and assigns them to the
 * activity's fields; the activity finds its other views itself, and unbind nulls these three and
 * drops the activity.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class TrendingSongActivity_ViewBinding implements Unbinder {
  private TrendingSongActivity target;

  public TrendingSongActivity_ViewBinding(TrendingSongActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a ViewStub.
    target.loadbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadbar'", ViewStub.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout_stub, "field 'emptyLayout'", ViewStub.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
  }

  @Override
  public void unbind() {
    TrendingSongActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadbar = null;
    target.emptyLayout = null;
    target.errorLayout = null;
  }
}
