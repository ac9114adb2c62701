/*
 * Links the fragment's five bound fields to views found by id under the inflated root, and nulls
 * them on unbind. Every lookup is required and typed, so a missing id or a mismatched view class
 * makes the constructor throw, naming the field. The fragment has to call this binding after
 * inflating its layout and before using any of the fields.
 */
package com.obrerel.ui.play;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class ChangerCoverOnlineFragment_ViewBinding implements Unbinder {
  private ChangerCoverOnlineFragment target;

  @UiThread
  public ChangerCoverOnlineFragment_ViewBinding(ChangerCoverOnlineFragment target, View source) {
    this.target = target;

    target.mNoResultLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mNoResultLayout'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.itemOkLayout = Utils.findRequiredViewAsType(source, R.id.item_ok_layout, "field 'itemOkLayout'", TextView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  /**
   * Clears the stored target before the fields, so calling unbind a second time throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    ChangerCoverOnlineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoResultLayout = null;
    target.errorLayout = null;
    target.recycler = null;
    target.itemOkLayout = null;
    target.loadBar = null;
  }
}
