/*
 * Binds the views of the LibraryLastPlayedActivity layout to the activity's fields and routes
 * clicks on four views to its single onClick(View) handler. The constructor finds every view in
 * the given source view, and Utils throws if one is missing or has the wrong type. unbind undoes
 * that work once: it nulls the activity's fields and detaches the click listeners. The four
 * private view fields are kept only so that unbind can reach the clicked views again.
 */
package com.obrerel.ui.library.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LibraryLastPlayedActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the binding as already cleared.
     */
    private LibraryLastPlayedActivity target;

    private View selectAllView;
    private View playAllView;
    private View opTagView;
    private View backView;

    public LibraryLastPlayedActivity_ViewBinding(final LibraryLastPlayedActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from source or the view is not of the requested
        // class, and the quoted text names the member in that error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.mTrackCouTextView = Utils.findRequiredViewAsType(source, R.id.tv_track_count, "field 'mTrackCouTextView'", TextView.class);
        target.playallTitleLayout = Utils.findRequiredViewAsType(source, R.id.playall_title_layout, "field 'playallTitleLayout'", RelativeLayout.class);
        target.emptyViewStub = Utils.findRequiredViewAsType(source, R.id.empty_view_stub, "field 'emptyViewStub'", ViewStub.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.select_all_layout, "method 'onClick'");
        selectAllView = view;
        // DebouncingOnClickListener drops rapid repeat taps before it calls doClick. All four
        // views share the same onClick, so onClick must branch on v's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_all, "method 'onClick'");
        playAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_op_tag, "method 'onClick'");
        opTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LibraryLastPlayedActivity target = this.target;
        // A second call throws, so unbind must run exactly once for each binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.mTrackCouTextView = null;
        target.playallTitleLayout = null;
        target.emptyViewStub = null;
        target.tvTitle = null;

        // Removing the listeners releases the anonymous classes that capture target, so views that
        // outlive the activity no longer keep it reachable.
        selectAllView.setOnClickListener(null);
        selectAllView = null;
        playAllView.setOnClickListener(null);
        playAllView = null;
        opTagView.setOnClickListener(null);
        opTagView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
