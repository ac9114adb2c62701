/*
 * Fills the fragment's three bound views from the layout by id and clears them again on unbind.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

/**
 * Keeps the target only until unbind.
 */
public class LibMyPlaylistsFragment_ViewBinding implements Unbinder {
  private LibMyPlaylistsFragment target;

  /**
   * Each lookup is required, so the layout must contain all three ids with the matching view
   * types.
   */
  @UiThread
  public LibMyPlaylistsFragment_ViewBinding(LibMyPlaylistsFragment target, View source) {
    this.target = target;

    target.tovMyPlaylist =
        Utils.findRequiredViewAsType(
            source, R.id.tov_my_playlist, "field 'tovMyPlaylist'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub,
            "field 'loadBar'", ViewStub.class);

  }

  /**
   * A second unbind throws, because the target is cleared on the first call.
   */
  @Override
  public void unbind() {
    LibMyPlaylistsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovMyPlaylist = null;
    target.recyclerView = null;
    target.loadBar = null;
  }
}
