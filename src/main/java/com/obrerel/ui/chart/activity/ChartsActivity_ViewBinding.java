/*
 * Binds the five views of ChartsActivity (the title, back button, list and two ViewStubs) from its
 * content by id, and clears them on unbind; ButterKnife.bind in onCreate reaches this constructor.
 */
package com.obrerel.ui.chart.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class ChartsActivity_ViewBinding implements Unbinder {
  private ChartsActivity activity;

  /**
   * Each lookup fails with an exception naming the field when the id is missing or the view has
   * another type, so the layout must hold all five.
   */
  public ChartsActivity_ViewBinding(ChartsActivity activity, View view) {
    this.activity = activity;

    activity.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    activity.btn_back = Utils.findRequiredViewAsType(view, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    activity.errorLayout = Utils.findRequiredViewAsType(view, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    activity.loadBar = Utils.findRequiredViewAsType(view, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  /**
   * A second call throws, since the activity reference is cleared first.
   */
  @Override
  public void unbind() {
    ChartsActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.tvTitle = null;
    activity.btn_back = null;
    activity.recyclerView = null;
    activity.errorLayout = null;
    activity.loadBar = null;
  }
}
