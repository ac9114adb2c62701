/*
 * Looks up seven views of the show list screen by id and assigns them to the activity's fields,
 * including the two ViewStubs the activity inflates later; unbind nulls each field and drops the
 * activity.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class TrendingShowActivity_ViewBinding implements Unbinder {
  private TrendingShowActivity target;

  /**
   * Each lookup throws if its id is missing or the view has another type, so the layout must
   * contain all seven.
   */
  public TrendingShowActivity_ViewBinding(TrendingShowActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.recyclerBottom = Utils.findRequiredViewAsType(source, R.id.recycler_bottom, "field 'recyclerBottom'", RecyclerView.class);
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'tvEmptyHint'", TextView.class);
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", RelativeLayout.class);
    // The stubs are stored before any inflate; the activity keeps the inflated views in separate
    // fields.
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    TrendingShowActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
    target.recyclerBottom = null;
    target.tvEmptyHint = null;
    target.content_layout = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
