/*
 * Binds the fragment's three view fields. The constructor finds each required view by id in the
 * source view and assigns it with the expected type, failing if it is missing or of a different
 * class. unbind clears those fields and releases the target.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibMyFavouritesPlaylistFragment_ViewBinding implements Unbinder {
  private LibMyFavouritesPlaylistFragment target;

  public LibMyFavouritesPlaylistFragment_ViewBinding(LibMyFavouritesPlaylistFragment target, View source) {
    this.target = target;

    target.tovFavPlaylist = Utils.findRequiredViewAsType(source, R.id.tov_fav_playlist, "field 'tovFavPlaylist'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LibMyFavouritesPlaylistFragment target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovFavPlaylist = null;
    target.recyclerView = null;
    target.loadBar = null;
  }
}
