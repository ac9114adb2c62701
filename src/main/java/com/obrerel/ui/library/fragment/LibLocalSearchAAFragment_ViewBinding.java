/*
 * Binds the fragment's recycler, its no-result layout and its search-all text from the inflated
 * root, and sends clicks on that text through a debouncing listener to onClick. unbind nulls those
 * fields and removes the listener, and it can run only once per binding.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LibLocalSearchAAFragment_ViewBinding implements Unbinder {
  private LibLocalSearchAAFragment target;

  private View searchAllView;

  public LibLocalSearchAAFragment_ViewBinding(
      final LibLocalSearchAAFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is missing from the layout or has the wrong view
    // type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.mNoResultLayout = Utils.findRequiredView(source, R.id.no_result_layout, "field 'mNoResultLayout'");
    view = Utils.findRequiredView(source, R.id.tv_search_all_bp, "field 'tvSearchAllBP' and method 'onClick'");
    target.tvSearchAllBP = Utils.castView(view, R.id.tv_search_all_bp, "field 'tvSearchAllBP'", TextView.class);
    // Kept so unbind can detach the listener from that same view.
    searchAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LibLocalSearchAAFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.mNoResultLayout = null;
    target.tvSearchAllBP = null;

    searchAllView.setOnClickListener(null);
    searchAllView = null;
  }
}
