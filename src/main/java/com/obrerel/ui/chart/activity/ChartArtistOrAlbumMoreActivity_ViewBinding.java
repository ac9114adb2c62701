/*
 * Connects each view field of ChartArtistOrAlbumMoreActivity to its view. The constructor looks up
 * every id in the given source view, checks its type and writes it straight into the activity's
 * fields. unbind clears those same fields, and it can run only once per binding.
 */
package com.obrerel.ui.chart.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galviza.obrerel.lite.R;

public class ChartArtistOrAlbumMoreActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks the binding as already released.
   */
  private ChartArtistOrAlbumMoreActivity target;

  /**
   * Each lookup is required: findRequiredViewAsType fails when the id is absent or has another
   * type, naming the field in its message.
   */
  public ChartArtistOrAlbumMoreActivity_ViewBinding(ChartArtistOrAlbumMoreActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.top_album = Utils.findRequiredViewAsType(source, R.id.top_album, "field 'top_album'", ViewStub.class);
    target.top_artists = Utils.findRequiredViewAsType(source, R.id.top_artists, "field 'top_artists'", ViewStub.class);
    target.more_bg = Utils.findRequiredViewAsType(source, R.id.more_bg, "field 'more_bg'", ImageView.class);
    target.app_bar_layout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'app_bar_layout'", AppBarLayout.class);
    target.task_head = Utils.findRequiredViewAsType(source, R.id.task_head, "field 'task_head'", RelativeLayout.class);
    target.rl_title_layout = Utils.findRequiredViewAsType(source, R.id.rl_title_layout, "field 'rl_title_layout'", RelativeLayout.class);
    target.collapsing_toolbar_layout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsing_toolbar_layout'", CollapsingToolbarLayout.class);
  }

  /**
   * The reference is dropped before the fields are cleared, so a second call throws
   * IllegalStateException instead of clearing twice.
   */
  @Override
  public void unbind() {
    ChartArtistOrAlbumMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.btn_back = null;
    target.mRecyclerView = null;
    target.errorLayout = null;
    target.loadBar = null;
    target.top_album = null;
    target.top_artists = null;
    target.more_bg = null;
    target.app_bar_layout = null;
    target.task_head = null;
    target.rl_title_layout = null;
    target.collapsing_toolbar_layout = null;
  }
}
