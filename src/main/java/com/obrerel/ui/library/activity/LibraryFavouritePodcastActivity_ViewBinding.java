/*
 * Connects the views declared with @BindView in LibraryFavouritePodcastActivity to the layout and
 * routes clicks from the back button and both download-queue views to its onClick. The constructor
 * fills the fields and listeners, and unbind reverses this exactly once.
 */
package com.obrerel.ui.library.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LibraryFavouritePodcastActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and a second unbind call detects that null.
     */
    private LibraryFavouritePodcastActivity target;

    /**
     * These three views are kept only so unbind can detach their click listeners.
     */
    private View downloadQueueButtonView;
    private View downloadQueueInView;
    private View backButtonView;

    /**
     * Each findRequired lookup throws if the id is missing from the layout or the view has the
     * wrong type, so a layout change surfaces when the binding is made. DebouncingOnClickListener
     * ignores further clicks until it re-enables itself on a later posted frame.
     */
    public LibraryFavouritePodcastActivity_ViewBinding(LibraryFavouritePodcastActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.miFavPodcast = Utils.findRequiredViewAsType(source, R.id.mi_fav_podcast, "field 'miFavPodcast'", MagicIndicator.class);
        target.vpFavPodcast = Utils.findRequiredViewAsType(source, R.id.vp_fav_podcast, "field 'vpFavPodcast'", ViewPager.class);

        View button = Utils.findRequiredView(source, R.id.ib_download_queue, "field 'ibDownloadQueue' and method 'onClick'");
        target.ibDownloadQueue = Utils.castView(button, R.id.ib_download_queue, "field 'ibDownloadQueue'", ImageButton.class);
        downloadQueueButtonView = button;
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        button = Utils.findRequiredView(source, R.id.fl_download_queue_in, "field 'flDownloadQueueIn' and method 'onClick'");
        target.flDownloadQueueIn = Utils.castView(button, R.id.fl_download_queue_in, "field 'flDownloadQueueIn'", FrameLayout.class);
        downloadQueueInView = button;
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.vCirclePbBg = Utils.findRequiredView(source, R.id.v_circle_pb_bg, "field 'vCirclePbBg'");
        target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
        target.ibScan = Utils.findRequiredView(source, R.id.ib_scan, "field 'ibScan'");

        // The back button is bound only for its click; it has no matching field on the activity.
        button = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backButtonView = button;
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a repeated unbind throw instead of touching released views.
        // Fields are then nulled and click listeners detached, so the views no longer reference
        // the activity.
        LibraryFavouritePodcastActivity temp = target;
        if (temp == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        temp.tvTitle = null;
        temp.miFavPodcast = null;
        temp.vpFavPodcast = null;
        temp.ibDownloadQueue = null;
        temp.flDownloadQueueIn = null;
        temp.vCirclePbBg = null;
        temp.pbDownload = null;
        temp.ibScan = null;

        downloadQueueButtonView.setOnClickListener(null);
        downloadQueueButtonView = null;

        downloadQueueInView.setOnClickListener(null);
        downloadQueueInView = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
