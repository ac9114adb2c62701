/*
 * Connects ImageGridFragment's annotated fields to views in its layout and routes clicks on the
 * folder button to the fragment's onClick. The constructor looks up every required view in the
 * inflated source. unbind clears those fields and the click listener and may run only once.
 */
package com.obrerel.vendor.imgpicker.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class ImageGridFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind. The second unbind call throws because this is already cleared.
     */
    private ImageGridFragment target;

    private View llDirView;

    public ImageGridFragment_ViewBinding(final ImageGridFragment target, View source) {
        this.target = target;

        target.mFooterBar = Utils.findRequiredView(source, R.id.footer_bar, "field 'mFooterBar'");
        target.mtvDir = Utils.findRequiredViewAsType(source, R.id.tv_dir, "field 'mtvDir'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.vsPhonePermission = Utils.findRequiredViewAsType(source, R.id.vs_phone_permission, "field 'vsPhonePermission'", ViewStub.class);
        // The folder button is kept only to attach and later remove its click listener.
        llDirView = Utils.findRequiredView(source, R.id.ll_dir, "method 'onClick'");
        // The DebouncingOnClickListener drops rapid repeated taps before they reach the fragment.
        llDirView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        ImageGridFragment target = this.target;
        // Reading the target into a local and nulling the field first makes a repeated unbind fail
        // fast instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFooterBar = null;
        target.mtvDir = null;
        target.mRecyclerView = null;
        target.vsPhonePermission = null;

        llDirView.setOnClickListener(null);
        llDirView = null;
    }
}
