/*
 * Binds the views of LibVideoSubFragment by resource id into its package-private fields and clears
 * them again on unbind. The constructor must run on the fragment's inflated root view before any
 * bound field is used, and unbind may be called only once per binding.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibVideoSubFragment_ViewBinding implements Unbinder {
  private LibVideoSubFragment targetFragment;

  public LibVideoSubFragment_ViewBinding(LibVideoSubFragment target, View source) {
    this.targetFragment = target;

    // Each lookup throws if the id is missing or of the wrong type, so the layout must contain
    // every one of these views.
    target.tovVideo = Utils.findRequiredViewAsType(source, R.id.tov_video, "field 'tovVideo'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.btEmptyTx = Utils.findRequiredViewAsType(source, R.id.bt_empty_tx, "field 'btEmptyTx'", TextView.class);
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.vsPhonePermission = Utils.findRequiredViewAsType(source, R.id.vs_phone_permission, "field 'vsPhonePermission'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LibVideoSubFragment target = this.targetFragment;
    // A second unbind throws, since the reference to the fragment was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetFragment = null;

    target.tovVideo = null;
    target.recyclerView = null;
    target.slideView = null;
    target.loadBar = null;
    target.emptyLayout = null;
    target.btEmptyTx = null;
    target.emptyTx = null;
    target.vsPhonePermission = null;
  }
}
