/*
 * Connects the activity's annotated fields to views in a layout: the constructor looks up each id
 * in the source view and assigns the typed result, and unbind releases them. unbind works only
 * once, because it drops its target reference and a second call throws.
 */
package com.obrerel.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LogInTvActivity_ViewBinding implements Unbinder {
  private LogInTvActivity target;

  public LogInTvActivity_ViewBinding(LogInTvActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another type.
    target.login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'login'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'backBtn'", ImageButton.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, cn.jzvd.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    LogInTvActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the activity no longer holds references to the views.
    target.login = null;
    target.title = null;
    target.backBtn = null;
    target.cancelBtn = null;
    target.text = null;
  }
}
