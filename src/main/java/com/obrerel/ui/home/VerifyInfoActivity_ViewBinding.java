/*
 * Fills VerifyInfoActivity's title and back-button fields from the given view tree and later
 * clears them. Each lookup is by id with a checked type, and the quoted field name describes the
 * field if the view is missing or has the wrong type.
 */
package com.obrerel.ui.home;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class VerifyInfoActivity_ViewBinding implements Unbinder {
  private VerifyInfoActivity target;

  public VerifyInfoActivity_ViewBinding(VerifyInfoActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
  }

  @Override
  public void unbind() {
    VerifyInfoActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
  }
}
