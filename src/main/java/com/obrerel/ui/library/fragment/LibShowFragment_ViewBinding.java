/*
 * Fills LibShowFragment's bound fields with the views that have those ids under the given root,
 * and routes taps on the empty-panel button to the fragment's onClick. unbind reverses this: it
 * nulls the fields and detaches the listener, and throws if it is called a second time.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class LibShowFragment_ViewBinding implements Unbinder {
  private LibShowFragment target;

  private View viewBtEmptyTx;

  @UiThread
  public LibShowFragment_ViewBinding(final LibShowFragment target, View source) {
    this.target = target;

    View view;
    target.tovShows = Utils.findRequiredViewAsType(source, R.id.tov_shows, "field 'tovShows'", LibraryTopOperationView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    // The button is looked up once as a plain View, then cast for the field and kept so that
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.bt_empty_tx, "field 'btEmptyTx' and method 'onClick'");
    target.btEmptyTx = Utils.castView(view, R.id.bt_empty_tx, "field 'btEmptyTx'", TextView.class);
    viewBtEmptyTx = view;
    // A debouncing listener, so taps that come in quick succession don't call onClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.emptyTx = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'emptyTx'", TextView.class);
  }

  @Override
  public void unbind() {
    LibShowFragment target = this.target;
    // The target is cleared first, so a repeated unbind hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tovShows = null;
    target.recycler = null;
    target.loadBar = null;
    target.emptyLayout = null;
    target.btEmptyTx = null;
    target.emptyTx = null;

    viewBtEmptyTx.setOnClickListener(null);
    viewBtEmptyTx = null;
  }
}
