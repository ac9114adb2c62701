/*
 * Connects the four @BindView fields of MessageMainFragment to the views of an inflated layout and
 * sets them back to null on unbind. pager is not handled here because the fragment looks it up
 * itself.
 */
package com.obrerel.ui.message.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.galviza.obrerel.lite.R;

public class MessageMainFragment_ViewBinding implements Unbinder {
  private MessageMainFragment target;

  /**
   * Each lookup names the field in the error ButterKnife throws when the view is missing or has
   * another type.
   */
  public MessageMainFragment_ViewBinding(MessageMainFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    target.vsPhonePermission = Utils.findRequiredViewAsType(source, R.id.vs_phone_permission, "field 'vsPhonePermission'", ViewStub.class);
  }

  /**
   * Works only once: target is cleared first, so a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    MessageMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.tvTitle = null;
    target.btnBack = null;
    target.vsPhonePermission = null;
  }
}
