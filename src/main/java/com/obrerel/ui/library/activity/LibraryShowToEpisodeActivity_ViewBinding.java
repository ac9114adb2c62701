/*
 * Binds LibraryShowToEpisodeActivity's five view fields and its two clickable buttons for
 * ButterKnife. The constructor finds each required view in source and casts the typed ones. It
 * routes both the back button and the empty-state button through debouncing listeners to the
 * activity's single onClick, which tells them apart by id. unbind nulls the fields and detaches
 * both listeners, and a second call throws IllegalStateException.
 */
package com.obrerel.ui.library.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibraryShowToEpisodeActivity_ViewBinding implements Unbinder {
  private LibraryShowToEpisodeActivity target;

  private View btnBackView;

  private View btnEmptyTxView;

  public LibraryShowToEpisodeActivity_ViewBinding(
      final LibraryShowToEpisodeActivity target, View source) {
    this.target = target;

    View view;
    target.topOperationView = Utils.findRequiredViewAsType(source,
        R.id.library_tov, "field 'topOperationView'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source,
        R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source,
        R.id.empty_layout, "field 'emptyView'");
    target.tvEmpty = Utils.findRequiredViewAsType(source,
        R.id.empty_tx, "field 'tvEmpty'", TextView.class);
    target.llContentParent = Utils.findRequiredView(source,
        R.id.ll_content_parent, "field 'llContentParent'");
    // Each clickable view is kept in a field so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_empty_tx, "method 'onClick'");
    btnEmptyTxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LibraryShowToEpisodeActivity target = this.target;
    // target is set to null just below, which is how a repeated unbind is detected.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.topOperationView = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.tvEmpty = null;
    target.llContentParent = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnEmptyTxView.setOnClickListener(null);
    btnEmptyTxView = null;
  }
}
