/*
 * Wires DownloadQueueFragment to its layout: each annotated field is filled with the matching
 * view, and three clickable views forward taps to the fragment's onClick. The clickable views are
 * kept in fields so that unbind can remove their listeners. unbind nulls everything it set and may
 * run only once per binding.
 */
package com.obrerel.ui.download.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DownloadQueueFragment_ViewBinding implements Unbinder {
  private DownloadQueueFragment target;

  private View emptyButtonView;

  private View pauseSwitchView;

  private View deleteView;

  /**
   * Each lookup fails with an exception naming the field or method when its id is absent from
   * source, so the layout must contain all ten ids.
   */
  public DownloadQueueFragment_ViewBinding(final DownloadQueueFragment target, View source) {
    this.target = target;

    View view;
    target.mOpTagTV = Utils.findRequiredViewAsType(source, R.id.tv_op_tag, "field 'mOpTagTV'", TextView.class);
    target.downloadTotalTv = Utils.findRequiredViewAsType(source, R.id.download_total_tv, "field 'downloadTotalTv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.downloading_recycler, "field 'recyclerView'", RecyclerView.class);
    target.ivAllPauseStart = Utils.findRequiredViewAsType(source, R.id.iv_all_pause_start, "field 'ivAllPauseStart'", ImageView.class);
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_empty_tx, "method 'onClick'");
    emptyButtonView = view;
    // The debouncing listener filters taps that arrive in quick succession before forwarding to
    // the fragment, so a double tap does not, for example, open the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_pause_switch_layout, "method 'onClick'");
    pauseSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_del_layout, "method 'onClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadQueueFragment target = this.target;
    // A second unbind on the same binding throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOpTagTV = null;
    target.downloadTotalTv = null;
    target.recyclerView = null;
    target.ivAllPauseStart = null;
    target.emptyLayout = null;
    target.emptyTx = null;
    target.topLayout = null;

    // Listeners are detached before the references are dropped, so a retained view can no longer
    // call into the fragment.
    emptyButtonView.setOnClickListener(null);
    emptyButtonView = null;
    pauseSwitchView.setOnClickListener(null);
    pauseSwitchView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
