/*
 * Fills the seven annotated view fields of DownloadVideoFrament from its layout and clears them
 * again on unbind. Clicks are not bound here, because the fragment sets its own listeners in
 * setupViews.
 */
package com.obrerel.ui.download.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DownloadVideoFrament_ViewBinding implements Unbinder {
  private DownloadVideoFrament target;

  /**
   * Each required lookup throws if its id is missing from source, naming the field in the message.
   */
  public DownloadVideoFrament_ViewBinding(DownloadVideoFrament target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.downloaded_recycler, "field 'recyclerView'", RecyclerView.class);
    target.mSongsCount = Utils.findRequiredViewAsType(source, R.id.tv_track_count, "field 'mSongsCount'", TextView.class);
    target.history_del_all_layout = Utils.findRequiredViewAsType(source, R.id.history_del_all_layout, "field 'history_del_all_layout'", ImageView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.btEmptyTx = Utils.findRequiredViewAsType(source, R.id.bt_empty_tx, "field 'btEmptyTx'", TextView.class);
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DownloadVideoFrament target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mSongsCount = null;
    target.history_del_all_layout = null;
    target.emptyLayout = null;
    target.btEmptyTx = null;
    target.emptyTx = null;
    target.topLayout = null;
  }
}
