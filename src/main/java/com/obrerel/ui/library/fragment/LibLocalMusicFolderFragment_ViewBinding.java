/*
 * Connects LibLocalMusicFolderFragment to its layout. The constructor looks up the folder header
 * view and the RecyclerView by id and assigns them to the fragment's fields. unbind nulls both
 * fields and the target reference, and a second call throws IllegalStateException.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibLocalMusicFolderFragment_ViewBinding implements Unbinder {
  private LibLocalMusicFolderFragment target;

  public LibLocalMusicFolderFragment_ViewBinding(LibLocalMusicFolderFragment target, View source) {
    this.target = target;

    target.tovFolders = Utils.findRequiredViewAsType(source, R.id.tov_folders, "field 'tovFolders'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LibLocalMusicFolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.tovFolders = null;
    target.recyclerView = null;
  }
}
