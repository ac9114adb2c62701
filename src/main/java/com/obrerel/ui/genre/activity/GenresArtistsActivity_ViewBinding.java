/*
 * A ButterKnife binder that copies five views, found by id under the source view, into the
 * activity's fields. unbind nulls those fields and may be called only once.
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

public class GenresArtistsActivity_ViewBinding implements Unbinder {
  private GenresArtistsActivity target;

  public GenresArtistsActivity_ViewBinding(GenresArtistsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    GenresArtistsActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
    target.recyclerView = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
