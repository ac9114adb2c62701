/*
 * Binds the views of a detail-genres screen to eight view fields of DetailGenresActivity and later
 * clears them. The constructor looks up each view by ID under the given root and casts it to the
 * field's type. unbind nulls the same eight fields so the activity no longer holds its views. The
 * constructor must run before unbind, and unbind may run only once.
 */
package com.obrerel.ui.genre.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class DetailGenresActivity_ViewBinding implements Unbinder {
  private DetailGenresActivity target;

  public DetailGenresActivity_ViewBinding(DetailGenresActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the ID is absent under source or the
    // view has another type, so the layout must contain all eight views.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.imgBanner = Utils.findRequiredViewAsType(source, R.id.imgBanner, "field 'imgBanner'", ImageView.class);
    target.genresName = Utils.findRequiredViewAsType(source, R.id.genres_name, "field 'genresName'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    DetailGenresActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
    target.imgBanner = null;
    target.genresName = null;
    target.topLayout = null;
    target.recyclerView = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
