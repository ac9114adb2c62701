/*
 * Binds LibraryArtistAlbumSongsActivity's five view fields and two click targets from a root view,
 * then clears them again. The constructor resolves each id, failing if a required view is absent,
 * and routes clicks on the back and empty-state buttons to the activity's onClick. unbind nulls
 * the fields and listeners and may run only once.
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

public class LibraryArtistAlbumSongsActivity_ViewBinding implements Unbinder {
  private LibraryArtistAlbumSongsActivity target;

  /**
   * Kept so unbind can detach the listener from the back button.
   */
  private View btnBackView;

  private View emptyButtonView;

  public LibraryArtistAlbumSongsActivity_ViewBinding(
      final LibraryArtistAlbumSongsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name when the id is missing or the view
    // has another type.
    target.topOperationView = Utils.findRequiredViewAsType(source, R.id.library_tov, "field 'topOperationView'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'tvEmpty'", TextView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyView'");
    target.llContentParent = Utils.findRequiredView(source, R.id.ll_content_parent, "field 'llContentParent'");
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_empty_tx, "method 'onClick'");
    emptyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LibraryArtistAlbumSongsActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topOperationView = null;
    target.recyclerView = null;
    target.tvEmpty = null;
    target.emptyView = null;
    target.llContentParent = null;

    // Listeners are removed so the views stop referencing the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    emptyButtonView.setOnClickListener(null);
    emptyButtonView = null;
  }
}
