/*
 * Binds the playlist screen's views into the fields of a PlaylistActivity and clears them again.
 * The constructor looks up each field's view by id under the given root view and assigns it.
 * unbind then nulls those fields and the held activity, and can be called only once.
 */
package com.obrerel.ui.library.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class PlaylistActivity_ViewBinding implements Unbinder {
  private PlaylistActivity target;

  /**
   * Each lookup searches beneath source for the id and casts the view to the given class. The
   * quoted field name is used only in the error raised when the view is absent or of another type,
   * so any missing id fails the whole binding at once.
   */
  public PlaylistActivity_ViewBinding(PlaylistActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.dropDown = Utils.findRequiredViewAsType(source, R.id.drop_down, "field 'dropDown'", ImageView.class);
    target.dropDownLayout = Utils.findRequiredViewAsType(source, R.id.drop_down_layout, "field 'dropDownLayout'", RelativeLayout.class);
    target.recyclerTopLayout = Utils.findRequiredViewAsType(source, R.id.recycler_top_layout, "field 'recyclerTopLayout'", RelativeLayout.class);
    target.recyclerTop = Utils.findRequiredViewAsType(source, R.id.recycler_top, "field 'recyclerTop'", RecyclerView.class);
    target.recyclerBottom = Utils.findRequiredViewAsType(source, R.id.recycler_bottom, "field 'recyclerBottom'", RecyclerView.class);
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'tvEmptyHint'", TextView.class);
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", RelativeLayout.class);
    // Both of these are ViewStub placeholders, not the final error and loading views. The activity
    // must inflate them before it can use their content.
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the activity's fields are
    // reset. A second call therefore finds null and throws, instead of silently repeating the
    // work.
    PlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btn_back = null;
    target.dropDown = null;
    target.dropDownLayout = null;
    target.recyclerTopLayout = null;
    target.recyclerTop = null;
    target.recyclerBottom = null;
    target.tvEmptyHint = null;
    target.content_layout = null;
    target.errorLayout = null;
    target.loadBar = null;
  }
}
