/*
 * Binds WebViewCommonActivity's three view fields: the constructor looks up the title, back button
 * and error stub in source, and fails if any is missing or of the wrong type. unbind nulls the
 * fields and throws if the bindings were already cleared.
 */
package com.obrerel.ui.web;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class WebViewCommonActivity_ViewBinding implements Unbinder {
  private WebViewCommonActivity target;

  public WebViewCommonActivity_ViewBinding(WebViewCommonActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
  }

  @Override
  public void unbind() {
    WebViewCommonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTitle = null;
    target.btn_back = null;
    target.errorLayout = null;
  }
}
