/*
 * Binds the download-selection dialog's views into its fields by resource id, using ButterKnife's
 * Unbinder contract. The constructor looks up each required view, casts it to the field's type and
 * attaches click listeners. Every click listener forwards to the dialog's single onViewClicked
 * method. unbind reverses all of it: it nulls the dialog's view fields, detaches each listener and
 * drops the references this object holds. It may run only once per binding.
 */
package com.obrerel.kit.function;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DownloadMusicSelectDialog_ViewBinding implements Unbinder {

    /**
     * The bound dialog; unbind sets it to null, and that null is how a second unbind is detected.
     */
    private DownloadMusicSelectDialog target;

    /**
     * Clickable views are kept here, separately from the dialog's fields, so that unbind can
     * detach their listeners. Two of them (back button, select-all) have no field on the dialog at
     * all.
     */
    private View flDownloadClick;
    private View rlQualityAndSizeClick;
    private View flDownloadToClick;
    private View btnBackClick;
    private View flSelectAllClick;

    public DownloadMusicSelectDialog_ViewBinding(DownloadMusicSelectDialog target, View source) {
        this.target = target;

        // Utils.findRequiredView fails with the quoted description when the id is absent from the
        // layout, so the dialog layout must contain every id bound below.
        target.bottomRootView = Utils.findRequiredView(source, R.id.dialog_content_layout, "field 'bottomRootView'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'ivSelectAll'", ImageView.class);

        View view;
        // Each clickable view is looked up once, cast into the dialog field, remembered for unbind
        // and then given a listener, in that order.
        view = Utils.findRequiredView(source, R.id.fl_download, "field 'flDownload' and method 'onViewClicked'");
        target.flDownload = Utils.castView(view, R.id.fl_download, "field 'flDownload'", FrameLayout.class);
        flDownloadClick = view;
        // All five listeners call the same target.onViewClicked, so that method must tell the
        // clicks apart by the view's id. DebouncingOnClickListener suppresses rapid repeated
        // clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_quality_and_size, "field 'rlQualityAndSize' and method 'onViewClicked'");
        target.rlQualityAndSize = Utils.castView(view, R.id.rl_quality_and_size, "field 'rlQualityAndSize'", RelativeLayout.class);
        rlQualityAndSizeClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
        target.tvMusicSize = Utils.findRequiredViewAsType(source, R.id.tv_music_size, "field 'tvMusicSize'", TextView.class);
        target.tvSaveData = Utils.findRequiredViewAsType(source, R.id.tv_save_data, "field 'tvSaveData'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_download_to, "field 'flDownloadTo' and method 'onViewClicked'");
        target.flDownloadTo = Utils.castView(view, R.id.fl_download_to, "field 'flDownloadTo'", FrameLayout.class);
        flDownloadToClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvDownloadTo = Utils.findRequiredViewAsType(source, R.id.tv_download_to, "field 'tvDownloadTo'", TextView.class);
        target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
        target.rcvMusics = Utils.findRequiredViewAsType(source, R.id.rcv_musics, "field 'rcvMusics'", RecyclerView.class);

        // The back button and the select-all frame are wired only for clicks; nothing stores them
        // on the dialog.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        btnBackClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_select_all, "method 'onViewClicked'");
        flSelectAllClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DownloadMusicSelectDialog target = this.target;
        // Calling unbind a second time fails here instead of touching views that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields keeps the dialog from holding on to views after unbind.
        target.bottomRootView = null;
        target.tvTitle = null;
        target.ivSelectAll = null;
        target.flDownload = null;
        target.tvDownload = null;
        target.rlQualityAndSize = null;
        target.tvQuality = null;
        target.tvMusicSize = null;
        target.tvSaveData = null;
        target.flDownloadTo = null;
        target.tvDownloadTo = null;
        target.vLine = null;
        target.rcvMusics = null;

        // The anonymous listeners capture the dialog, so detaching them removes the views'
        // references back to it.
        flDownloadClick.setOnClickListener(null);
        flDownloadClick = null;
        rlQualityAndSizeClick.setOnClickListener(null);
        rlQualityAndSizeClick = null;
        flDownloadToClick.setOnClickListener(null);
        flDownloadToClick = null;
        btnBackClick.setOnClickListener(null);
        btnBackClick = null;
        flSelectAllClick.setOnClickListener(null);
        flSelectAllClick = null;
    }
}
