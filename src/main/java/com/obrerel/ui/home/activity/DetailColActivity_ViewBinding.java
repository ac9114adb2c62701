/*
 * Binds six views of DetailColActivity by id: five ViewStubs (loading bar, empty, edit-bottom,
 * playlist-delete and error layouts) that stay uninflated placeholders, plus the FrameLayout that
 * hosts the play-control bar. Each lookup throws if the id is missing or has the wrong type, and
 * unbind nulls the fields.
 */
package com.obrerel.ui.home.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DetailColActivity_ViewBinding implements Unbinder {
   private DetailColActivity target;

   public DetailColActivity_ViewBinding(DetailColActivity target, View source) {
      this.target = target;

      target.loadbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadbar'", ViewStub.class);
      target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout_stub, "field 'emptyLayout'", ViewStub.class);
      target.containerPlayCtrlBar = Utils.findRequiredViewAsType(source, R.id.container_play_ctrl_bar, "field 'containerPlayCtrlBar'", FrameLayout.class);
      target.editBottomLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_layout_stub, "field 'editBottomLayout'", ViewStub.class);
      target.playlistDeletelayout = Utils.findRequiredViewAsType(source, R.id.play_list_delete_layout_stub, "field 'playlistDeletelayout'", ViewStub.class);
      target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
   }

   @Override
   public void unbind() {
      DetailColActivity target = this.target;
      // Clearing target first marks the binding as released, so calling unbind twice throws
      // instead of silently running again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.loadbar = null;
      target.emptyLayout = null;
      target.containerPlayCtrlBar = null;
      target.editBottomLayout = null;
      target.playlistDeletelayout = null;
      target.errorLayout = null;
   }
}
