/*
 * Looks up the artists screen's title text and back button in the given view and assigns them to
 * the activity's fields; unbind nulls them and drops the activity, and a second unbind throws
 * IllegalStateException.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class TrendingArtistsActivity_ViewBinding implements Unbinder {
  private TrendingArtistsActivity target;

  public TrendingArtistsActivity_ViewBinding(TrendingArtistsActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name appears in
    // that message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
  }

  @Override
  public void unbind() {
    TrendingArtistsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
  }
}
