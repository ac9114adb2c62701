/*
 * Fills the fragment's view fields from the inflated root by ID and routes four clickable views to
 * the fragment's onClick through debouncing listeners. The constructor does every lookup at once;
 * findRequiredView throws, naming the quoted field or method, when an ID is missing. unbind nulls
 * the fields and removes the listeners, and may run only once per binding.
 */
package com.obrerel.ui.download.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.function.AutoSwipeRefreshLayout;
import com.galviza.obrerel.lite.R;

public class DownloadHistoryFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private DownloadHistoryFragment target;

  /**
   * The four clickable views are kept so unbind can remove their listeners; downloadView and
   * addView have no matching field on the fragment.
   */
  private View flSelectAllView;
  private View btEmptyTxView;
  private View downloadView;
  private View addView;

  public DownloadHistoryFragment_ViewBinding(
      final DownloadHistoryFragment target, View source) {
    this.target = target;

    View view;
    target.srlHistory =
        Utils.findRequiredViewAsType(source, R.id.srl_history, "field 'srlHistory'", AutoSwipeRefreshLayout.class);
    target.rvHistory =
        Utils.findRequiredViewAsType(source, R.id.rv_download_history, "field 'rvHistory'", RecyclerView.class);
    target.tvHistoryHint =
        Utils.findRequiredViewAsType(source, R.id.tv_history_hint, "field 'tvHistoryHint'", TextView.class);
    view =
        Utils.findRequiredView(source, R.id.fl_select_all, "field 'flSelectAll' and method 'onClick'");
    target.flSelectAll = view;
    flSelectAllView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.ivSelectAll =
        Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'ivSelectAll'", ImageView.class);
    target.llBottomOperation =
        Utils.findRequiredView(source, R.id.ll_bottom_operation, "field 'llBottomOperation'");
    target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
    target.emptyLayout =
        Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    view =
        Utils.findRequiredView(source, R.id.bt_empty_tx, "field 'btEmptyTx' and method 'onClick'");
    // Looked up as a plain View and then cast, because the same view also gets a click listener.
    target.btEmptyTx = Utils.castView(view, R.id.bt_empty_tx, "field 'btEmptyTx'", TextView.class);
    btEmptyTxView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
    view =
        Utils.findRequiredView(source, R.id.tv_operation_download, "method 'onClick'");
    downloadView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view =
        Utils.findRequiredView(source, R.id.tv_operation_add, "method 'onClick'");
    addView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
  }

  @CallSuper
  @Override
  public void unbind() {
    DownloadHistoryFragment target = this.target;
    if (target == null) {
      // A second unbind on the same binding fails here.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.srlHistory = null;
    target.rvHistory = null;
    target.tvHistoryHint = null;
    target.flSelectAll = null;
    target.ivSelectAll = null;
    target.llBottomOperation = null;
    target.vLine = null;
    target.emptyLayout = null;
    target.btEmptyTx = null;
    target.emptyTx = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so these views no
    // longer reach it.
    flSelectAllView.setOnClickListener(null);
    flSelectAllView = null;
    btEmptyTxView.setOnClickListener(null);
    btEmptyTxView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
