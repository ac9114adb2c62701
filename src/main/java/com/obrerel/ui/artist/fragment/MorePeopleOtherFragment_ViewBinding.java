/*
 * Links MorePeopleOtherFragment's three bound fields to views in an inflated layout and clears
 * them again. The constructor looks up each required id in source and assigns it, failing if a
 * view is absent or of another type. unbind nulls the same fields and drops the target, so a
 * second call throws IllegalStateException.
 */
package com.obrerel.ui.artist.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class MorePeopleOtherFragment_ViewBinding implements Unbinder {
  private MorePeopleOtherFragment target;

  public MorePeopleOtherFragment_ViewBinding(MorePeopleOtherFragment target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    MorePeopleOtherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorLayout = null;
    target.mRecyclerView = null;
    target.loadBar = null;
  }
}
