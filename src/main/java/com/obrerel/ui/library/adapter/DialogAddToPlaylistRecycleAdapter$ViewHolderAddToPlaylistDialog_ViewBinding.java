/*
 * Binds the three views of one add-to-playlist dialog row into its holder's fields and clears them
 * again, and unbind is allowed only once.
 */
package com.obrerel.ui.library.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DialogAddToPlaylistRecycleAdapter$ViewHolderAddToPlaylistDialog_ViewBinding implements Unbinder {
  private DialogAddToPlaylistRecycleAdapter.ViewHolderAddToPlaylistDialog target;

  /**
   * Each view is looked up under source by id and cast to its class. A missing or mistyped view
   * raises an error naming the field.
   */
  public DialogAddToPlaylistRecycleAdapter$ViewHolderAddToPlaylistDialog_ViewBinding(DialogAddToPlaylistRecycleAdapter.ViewHolderAddToPlaylistDialog target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DialogAddToPlaylistRecycleAdapter.ViewHolderAddToPlaylistDialog target = this.target;
    // Clearing the stored holder before resetting its fields makes any repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.name = null;
    target.itemLayout = null;
  }
}
