/*
 * Connects DownloadManagementActivity to its layout. The constructor looks up the title and list
 * views as required views of the expected types, routes btn_back clicks through a
 * DebouncingOnClickListener to target.onClick, and reads the phone-storage string into the target.
 * unbind clears the views and the listener and may be called once.
 */
package com.obrerel.ui.download.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class DownloadManagementActivity_ViewBinding implements Unbinder {
    private DownloadManagementActivity target;

    private View btnBackView;

    public DownloadManagementActivity_ViewBinding(final DownloadManagementActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
        target.rvStorageChoose = Utils.findRequiredViewAsType(source, R.id.rv_storage_choose, "field 'rvStorageChoose'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        Context context = source.getContext();
        Resources res = context.getResources();
        target.phoneStorage = res.getString(R.string.download_manage_phone_storage);
    }

    @Override
    public void unbind() {
        DownloadManagementActivity target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.rvStorageChoose = null;

        // Removing the listener drops the anonymous class's hold on the target.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
