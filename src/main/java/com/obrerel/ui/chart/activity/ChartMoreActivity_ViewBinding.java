/*
 * Binds the two ViewStub fields of ChartMoreActivity to views in its content and clears them on
 * unbind; ButterKnife.bind in onCreate reaches this constructor.
 */
package com.obrerel.ui.chart.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class ChartMoreActivity_ViewBinding implements Unbinder {
  private ChartMoreActivity activity;

  public ChartMoreActivity_ViewBinding(ChartMoreActivity activity, View view) {
    this.activity = activity;

    activity.errorLayout = Utils.findRequiredViewAsType(view, R.id.network_error_layout_stub, "field 'errorLayout'", ViewStub.class);
    activity.loadbar = Utils.findRequiredViewAsType(view, R.id.loading_progressbar_stub, "field 'loadbar'", ViewStub.class);
  }

  /**
   * Clears the activity reference first, so a second call throws instead of running twice.
   */
  @Override
  public void unbind() {
    ChartMoreActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.errorLayout = null;
    activity.loadbar = null;
  }
}
