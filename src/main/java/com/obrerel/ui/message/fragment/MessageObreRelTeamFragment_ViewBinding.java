/*
 * Binds the fragment's view fields: the constructor looks up each required view in source by id
 * and expected type and assigns it to the matching field. unbind nulls those fields and clears the
 * target. That makes the binding single-use: a second unbind call throws.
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

import com.galviza.obrerel.lite.R;

public class MessageObreRelTeamFragment_ViewBinding implements Unbinder {
  private MessageObreRelTeamFragment target;

  public MessageObreRelTeamFragment_ViewBinding(MessageObreRelTeamFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has the wrong type; the field name
    // string is there for that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.emptyIV = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'emptyIV'", ImageView.class);
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.lay_fresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'lay_fresh'", SwipeRefreshLayout.class);
    target.noLoginLayout = Utils.findRequiredViewAsType(source, R.id.no_login_layout, "field 'noLoginLayout'", TextView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    MessageObreRelTeamFragment target = this.target;
    // Clearing target first is what makes a repeated unbind throw here.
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
