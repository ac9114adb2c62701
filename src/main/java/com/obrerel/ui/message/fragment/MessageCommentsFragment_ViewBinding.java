/*
 * Looks up each of the comments fragment's view fields in an inflated layout by resource id and
 * assigns it. Unbind later clears them all so the fragment no longer holds the views. Construction
 * must come before unbind, and unbind works only once.
 */
package com.obrerel.ui.message.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.function.BottomInputText;
import com.galviza.obrerel.lite.R;

public class MessageCommentsFragment_ViewBinding implements Unbinder {
  private MessageCommentsFragment target;

  public MessageCommentsFragment_ViewBinding(MessageCommentsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class, and the quoted field name goes into the error message, so the layout must contain all
    // eight ids.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.emptyIV = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'emptyIV'", ImageView.class);
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.lay_fresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'lay_fresh'", SwipeRefreshLayout.class);
    target.noLoginLayout = Utils.findRequiredViewAsType(source, R.id.no_login_layout, "field 'noLoginLayout'", TextView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.bottomInputText = Utils.findRequiredViewAsType(source, R.id.bottomInputText, "field 'bottomInputText'", BottomInputText.class);
  }

  @Override
  public void unbind() {
    MessageCommentsFragment target = this.target;
    // A second unbind throws here instead of repeating silently, because the first call already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyLayout = null;
    target.emptyIV = null;
    target.emptyTx = null;
    target.lay_fresh = null;
    target.noLoginLayout = null;
    target.loadBar = null;
    target.bottomInputText = null;
  }
}
