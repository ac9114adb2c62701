/*
 * Binds the nine widget fields of the created-list row holder in
 * EditPlaylistCreateOrDownlaodAdapter to views found by ID under a row view, and clears them
 * again. The constructor does every lookup at once and unbind reverses it. Unbind may run only
 * once per binding.
 */
package com.obrerel.ui.library.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class EditPlaylistCreateOrDownlaodAdapter$ViewHolderEditFavouritesCreateList_ViewBinding implements Unbinder {
   /**
    * Holder whose fields are filled here. Unbind sets it to null, which is how a second unbind is
    * detected.
    */
   private EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditFavouritesCreateList target;

   public EditPlaylistCreateOrDownlaodAdapter$ViewHolderEditFavouritesCreateList_ViewBinding(EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditFavouritesCreateList target, View source) {
      this.target = target;
      // Each lookup throws through ButterKnife if the ID is absent under source or the view is not
      // of the requested class. The quoted field text names the field in that error.
      target.cover = Utils.<ImageView>findRequiredViewAsType(source, R.id.iv_cover, "field 'cover'", ImageView.class);
      target.itemLayout = Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", RelativeLayout.class);
      // The select icon is looked up under the more_layout ID, matching the @BindView on the
      // holder's editSelectImg field.
      target.editSelectImg = Utils.<ImageView>findRequiredViewAsType(source, R.id.more_layout, "field 'editSelectImg'", ImageView.class);
      target.name = Utils.<TextView>findRequiredViewAsType(source, R.id.playlist_name, "field 'name'", TextView.class);
      target.favouriteCounts = Utils.<TextView>findRequiredViewAsType(source, R.id.playlist_favourite_count, "field 'favouriteCounts'", TextView.class);
      target.listenerCounts = Utils.<TextView>findRequiredViewAsType(source, R.id.playlist_listeners_count, "field 'listenerCounts'", TextView.class);
      target.favouriteImg = Utils.<ImageView>findRequiredViewAsType(source, R.id.playlist_favourite_img, "field 'favouriteImg'", ImageView.class);
      target.listenerImg = Utils.<ImageView>findRequiredViewAsType(source, R.id.playlist_listeners_img, "field 'listenerImg'", ImageView.class);
      target.imgSort = Utils.<ImageView>findRequiredViewAsType(source, R.id.imgSort, "field 'imgSort'", ImageView.class);
   }

   @Override
   public void unbind() {
      EditPlaylistCreateOrDownlaodAdapter.ViewHolderEditFavouritesCreateList target = this.target;
      // A second unbind finds target already null and throws rather than doing nothing.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // The reference is dropped before the fields are nulled, so the guard above also trips
         // for any later call.
         this.target = null;
         target.cover = null;
         target.itemLayout = null;
         target.editSelectImg = null;
         target.name = null;
         target.favouriteCounts = null;
         target.listenerCounts = null;
         target.favouriteImg = null;
         target.listenerImg = null;
         target.imgSort = null;
      }
   }
}
