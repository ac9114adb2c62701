/*
 * Binds the five widget fields of the downloaded-row holder in EditPlaylistCreateOrDownlaodAdapter
 * to views under a row view, and clears them on unbind. Construction performs every lookup. Unbind
 * nulls the holder reference first and then each field, and it throws if called again.
 */
package com.obrerel.ui.library.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class EditPlaylistCreateOrDownlaodAdapter$ViewHolderEditPlaylistDownload_ViewBinding implements Unbinder {
   private EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditPlaylistDownload target;

   public EditPlaylistCreateOrDownlaodAdapter$ViewHolderEditPlaylistDownload_ViewBinding(EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditPlaylistDownload target, View source) {
      this.target = target;
      // A missing ID or a view of the wrong class makes the lookup throw, with the quoted field
      // text in the message.
      target.cover = Utils.<ImageView>findRequiredViewAsType(source, R.id.iv_cover, "field 'cover'", ImageView.class);
      target.itemLayout = Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", RelativeLayout.class);
      // This row's select icon comes from edit_select_img, matching the @BindView on
      // ViewHolderEditPlaylistDownload.
      target.editSelectImg = Utils.<ImageView>findRequiredViewAsType(source, R.id.edit_select_img, "field 'editSelectImg'", ImageView.class);
      target.name = Utils.<TextView>findRequiredViewAsType(source, R.id.playlist_name, "field 'name'", TextView.class);
      target.downloadFromOwnerTx = Utils.<TextView>findRequiredViewAsType(source, R.id.download_from_owner_tx, "field 'downloadFromOwnerTx'", TextView.class);
   }

   @Override
   public void unbind() {
      EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditPlaylistDownload target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.cover = null;
         target.itemLayout = null;
         target.editSelectImg = null;
         target.name = null;
         target.downloadFromOwnerTx = null;
      }
   }
}
