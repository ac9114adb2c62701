/*
 * Looks up each bound view of LibEpisodeFragment by id in the source view, checks its type and
 * assigns it to the matching field. Clicks on bt_empty_tx are routed to the fragment's onClick
 * through a listener that drops rapid repeat clicks. unbind clears the fields and that listener
 * and may be called only once.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibEpisodeFragment_ViewBinding implements Unbinder {
  private LibEpisodeFragment target;

  private View btEmptyTxView;

  @UiThread
  public LibEpisodeFragment_ViewBinding(final LibEpisodeFragment target, View source) {
    this.target = target;

    View view;
    target.tovEpisode = Utils.findRequiredViewAsType(source, R.id.tov_episode, "field 'tovEpisode'", LibraryTopOperationView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'slideView'", SlideView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyView'");
    // This one view is used both for the btEmptyTx field and for the click listener, and it is
    // kept so that unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.bt_empty_tx, "field 'btEmptyTx' and method 'onClick'");
    target.btEmptyTx = Utils.castView(view, R.id.bt_empty_tx, "field 'btEmptyTx'", TextView.class);
    btEmptyTxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibEpisodeFragment target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovEpisode = null;
    target.recyclerView = null;
    target.loadBar = null;
    target.slideView = null;
    target.emptyView = null;
    target.btEmptyTx = null;
    target.tvEmpty = null;

    // Removing the listener drops its reference to the fragment held by the button.
    btEmptyTxView.setOnClickListener(null);
    btEmptyTxView = null;
  }
}
