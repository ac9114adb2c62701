/*
 * Binds the fragment's five annotated view fields by looking up their ids in the given root view,
 * and clears them again on unbind; ButterKnife.bind in the fragment's onCreateView creates it.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class AddMusicToPlaylistSelectedFragment_ViewBinding implements Unbinder {
  private AddMusicToPlaylistSelectedFragment target;

  public AddMusicToPlaylistSelectedFragment_ViewBinding(AddMusicToPlaylistSelectedFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another type, so the
    // layout must hold all five views.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.addedCounts = Utils.findRequiredViewAsType(source, R.id.sons_count_tx, "field 'addedCounts'", TextView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'txtEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    AddMusicToPlaylistSelectedFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.errorLayout = null;
    target.addedCounts = null;
    target.loadBar = null;
    target.txtEmpty = null;
  }
}
