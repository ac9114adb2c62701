/*
 * Connects SearchLocalMusicFragment's @BindView fields and its onClick handler to views in the
 * inflated layout, and undoes both in unbind. The constructor looks up each required view by id,
 * assigns the fields, and attaches debounced listeners that forward clicks to target.onClick. The
 * three clickable views are kept so unbind can remove their listeners. unbind works once; a second
 * call throws IllegalStateException because target is already cleared.
 */
package com.obrerel.ui.search.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class SearchLocalMusicFragment_ViewBinding implements Unbinder {
    private SearchLocalMusicFragment target;

    private View backView;

    private View clearView;

    private View searchAllView;

    public SearchLocalMusicFragment_ViewBinding(final SearchLocalMusicFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup names its field, so a missing or wrongly typed view fails with a message
        // that points at it.
        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_title, "field 'searchLayout'", RelativeLayout.class);
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mSearchEditText'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        // This view is both a bound field and a click target, so it is found once, cast for the
        // field, and given the listener.
        view = Utils.findRequiredView(source, R.id.tv_search_all_bp, "field 'tvSearchAllBP' and method 'onClick'");
        target.tvSearchAllBP = Utils.castView(view, R.id.tv_search_all_bp, "field 'tvSearchAllBP'", TextView.class);
        searchAllView = view;
        // The debouncing listener drops clicks that arrive too soon after one it has handled, so a
        // double tap starts online search once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mNoResultLayout = Utils.findRequiredViewAsType(source, R.id.no_result_layout, "field 'mNoResultLayout'", LinearLayout.class);
        target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'tvNoResult'", TextView.class);
        // The back and clear views have click handlers only, with no field to assign.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_clear, "method 'onClick'");
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SearchLocalMusicFragment target = this.target;
        // Clearing target first makes any later unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchLayout = null;
        target.mSearchEditText = null;
        target.recyclerView = null;
        target.tvSearchAllBP = null;
        target.mNoResultLayout = null;
        target.tvNoResult = null;

        // Removing the listeners stops these views from keeping the fragment reachable after
        // unbind.
        searchAllView.setOnClickListener(null);
        searchAllView = null;
        backView.setOnClickListener(null);
        backView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
