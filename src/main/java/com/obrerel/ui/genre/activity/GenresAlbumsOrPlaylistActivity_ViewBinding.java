/*
 * Binds five views of GenresAlbumsOrPlaylistActivity from a root view and clears them on unbind.
 * Each lookup by ID throws if the view is missing or has the wrong type, so the layout used by
 * that activity must provide all five. unbind nulls the same fields so the activity drops its view
 * references.
 */
package com.obrerel.ui.genre.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class GenresAlbumsOrPlaylistActivity_ViewBinding implements Unbinder {
  private GenresAlbumsOrPlaylistActivity target;

  public GenresAlbumsOrPlaylistActivity_ViewBinding(GenresAlbumsOrPlaylistActivity target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    GenresAlbumsOrPlaylistActivity target = this.target;
    // unbind works only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
    target.recyclerView = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
