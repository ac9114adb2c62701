/*
 * Binds LibraryMusicFolderDetailActivity's views for ButterKnife. The constructor looks up the
 * operation view, list and progress bar in source, stores them in the activity's fields, and wires
 * the back button to the activity's onClick. unbind reverses this and may run only once.
 */
package com.obrerel.ui.library.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibraryMusicFolderDetailActivity_ViewBinding implements Unbinder {
  private LibraryMusicFolderDetailActivity target;

  private View btnBackView;

  public LibraryMusicFolderDetailActivity_ViewBinding(
      final LibraryMusicFolderDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tovFolderDetail = Utils.findRequiredViewAsType(source,
        R.id.tov_folder_detail, "field 'tovFolderDetail'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source,
        R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadingProgressbar = Utils.findRequiredView(source,
        R.id.loading_progressbar, "field 'loadingProgressbar'");
    // The back view is kept in a field so unbind can remove its listener;
    // DebouncingOnClickListener drops clicks that arrive right after another.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LibraryMusicFolderDetailActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tovFolderDetail = null;
    target.recyclerView = null;
    target.loadingProgressbar = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
