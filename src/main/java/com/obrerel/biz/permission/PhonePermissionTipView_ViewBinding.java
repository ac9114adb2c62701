/*
 * Binds PhonePermissionTipView's tip, info and allow views by id and routes clicks on the allow
 * and close views to its onClick through debounced listeners. The constructor fills the target's
 * fields, and unbind reverses that once by clearing both the fields and the listeners.
 */
package com.obrerel.biz.permission;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class PhonePermissionTipView_ViewBinding implements Unbinder {
  private PhonePermissionTipView target;

  private View allowView;

  private View closeView;

  public PhonePermissionTipView_ViewBinding(final PhonePermissionTipView target, View source) {
    this.target = target;

    View view;
    target.tvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip_1, "field 'tvTip1'", TextView.class);
    target.tvPermissionInfo = Utils.findRequiredViewAsType(source, R.id.tv_permission_info, "field 'tvPermissionInfo'", TextView.class);
    // The allow view is both a field and a click source. The close view is only a click source, so
    // only the allow view is stored on the target.
    view = Utils.findRequiredView(source, R.id.tv_allow, "field 'tvAllow' and method 'onClick'");
    target.tvAllow = view;
    allowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PhonePermissionTipView target = this.target;
    // A second unbind throws, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip1 = null;
    target.tvPermissionInfo = null;
    target.tvAllow = null;

    allowView.setOnClickListener(null);
    allowView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
