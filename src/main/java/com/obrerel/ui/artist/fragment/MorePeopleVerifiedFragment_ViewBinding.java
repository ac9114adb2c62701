/*
 * Links MorePeopleVerifiedFragment's three bound fields to views in an inflated layout, then
 * clears them. The constructor finds each required id in source and assigns it, failing when a
 * view is missing or of the wrong type. unbind sets those fields to null and forgets the target,
 * so calling it twice throws IllegalStateException.
 */
package com.obrerel.ui.artist.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class MorePeopleVerifiedFragment_ViewBinding implements Unbinder {
  private MorePeopleVerifiedFragment target;

  public MorePeopleVerifiedFragment_ViewBinding(MorePeopleVerifiedFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    MorePeopleVerifiedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
