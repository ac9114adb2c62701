/*
 * Finds the fragment's four bound views by id in its root view, assigning each to its field; each
 * view must exist and have the expected type, or the lookup fails. unbind sets those fields back
 * to null and can run only once per binding.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibLocalArtistAlbumFragment_ViewBinding implements Unbinder {
  private LibLocalArtistAlbumFragment target;

  public LibLocalArtistAlbumFragment_ViewBinding(LibLocalArtistAlbumFragment target, View source) {
    this.target = target;

    target.tovArtistAlbum = Utils.findRequiredViewAsType(source, R.id.tov_artist_album, "field 'tovArtistAlbum'", LibraryTopOperationView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LibLocalArtistAlbumFragment target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovArtistAlbum = null;
    target.recycler = null;
    target.slideView = null;
    target.loadBar = null;
  }
}
