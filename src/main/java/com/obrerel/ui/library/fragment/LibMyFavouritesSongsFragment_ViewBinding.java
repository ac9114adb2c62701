/*
 * ButterKnife binder for the fragment. The constructor looks up the toolbar, the recycler and the
 * loading stub in the inflated view by id, checks their types and stores them in the fragment's
 * package-visible fields. unbind clears them and throws on a second call.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibMyFavouritesSongsFragment_ViewBinding implements Unbinder {
  private LibMyFavouritesSongsFragment target;

  public LibMyFavouritesSongsFragment_ViewBinding(
      LibMyFavouritesSongsFragment target, View source) {
    this.target = target;

    target.tovFavMusic = Utils.findRequiredViewAsType(source, R.id.tov_fav_music, "field 'tovFavMusic'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LibMyFavouritesSongsFragment target = this.target;
    // target is nulled before the fields, so any later unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovFavMusic = null;
    target.recyclerView = null;
    target.loadBar = null;
  }
}
