/*
 * Finds LikeListActivity's two view stubs in a source view and assigns them to its fields, failing
 * at once if either id is missing or has the wrong type. unbind nulls both fields and may run only
 * once; a second call throws IllegalStateException.
 */
package com.obrerel.ui.play;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LikeListActivity_ViewBinding implements Unbinder {
  private LikeListActivity target;

  public LikeListActivity_ViewBinding(LikeListActivity target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LikeListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorLayout = null;
    target.loadBar = null;
  }
}
