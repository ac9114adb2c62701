/*
 * Butter Knife binding for AddMusicToPlaylistFragment: the constructor finds the recycler and the
 * loading stub in the source view and assigns them to the fragment's package-visible fields.
 * findRequiredViewAsType fails if a view is missing or of the wrong type. unbind nulls both fields
 * and can run only once.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class AddMusicToPlaylistFragment_ViewBinding implements Unbinder {
  private AddMusicToPlaylistFragment target;

  public AddMusicToPlaylistFragment_ViewBinding(AddMusicToPlaylistFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.loadbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadbar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    AddMusicToPlaylistFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.loadbar = null;
  }
}
