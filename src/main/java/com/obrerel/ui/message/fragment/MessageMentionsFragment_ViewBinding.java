/*
 * Binds the fragment's seven annotated view fields to views in its inflated layout by id, and
 * clears them again on unbind. Each lookup is required, so a missing id or a view of another type
 * fails at bind time with the field named in the error.
 */
package com.obrerel.ui.message.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class MessageMentionsFragment_ViewBinding implements Unbinder {
  private MessageMentionsFragment target;

  @UiThread
  public MessageMentionsFragment_ViewBinding(MessageMentionsFragment target, View source) {
    this.target = target;

    // These assignments write the fragment's fields directly, which is why those fields are
    // package-private, not private.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.emptyIV = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'emptyIV'", ImageView.class);
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.lay_fresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'lay_fresh'", SwipeRefreshLayout.class);
    target.noLoginLayout = Utils.findRequiredViewAsType(source, R.id.no_login_layout, "field 'noLoginLayout'", TextView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MessageMentionsFragment target = this.target;
    // A second unbind throws. The target is cleared before the fields are nulled, so this binder
    // no longer holds the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyLayout = null;
    target.emptyIV = null;
    target.emptyTx = null;
    target.lay_fresh = null;
    target.noLoginLayout = null;
    target.loadBar = null;
  }
}
