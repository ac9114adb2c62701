/*
 * Connects the LibraryLocalMusicNewActivity layout to the activity. Five views are stored in the
 * activity's fields, and four views get debounced click listeners that all call its onClick(View).
 * The download-queue button is both a field and a click source, so it is found once and then cast.
 * unbind may run only once; it nulls the fields and removes the listeners.
 */
package com.obrerel.ui.library.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LibraryLocalMusicNewActivity_ViewBinding implements Unbinder {
    private LibraryLocalMusicNewActivity target;

    /**
     * These references are kept only so that unbind can detach the listeners; the activity never
     * sees them.
     */
    private View downloadQueueView;
    private View scanView;
    private View backView;
    private View librarySearchView;

    public LibraryLocalMusicNewActivity_ViewBinding(final LibraryLocalMusicNewActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.miLocalMusic = Utils.findRequiredViewAsType(source, R.id.mi_local_music, "field 'miLocalMusic'", MagicIndicator.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_pager, "field 'mViewPager'", ViewPager.class);
        // The view is first fetched untyped so that the same instance can host the listener.
        // castView then checks that it is an ImageView before it is assigned, and a wrong type
        // throws there.
        view = Utils.findRequiredView(source, R.id.ib_download_queue, "field 'ibDownloadQueue' and method 'onClick'");
        target.ibDownloadQueue = Utils.castView(view, R.id.ib_download_queue, "field 'ibDownloadQueue'", ImageView.class);
        downloadQueueView = view;
        // All four listeners forward to the same onClick, so the activity tells the buttons apart
        // by v's id. The debouncing base class ignores quick repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mDownLoadingViewStub = Utils.findRequiredViewAsType(source, R.id.down_loading_view_stub, "field 'mDownLoadingViewStub'", ViewStub.class);
        view = Utils.findRequiredView(source, R.id.tv_library_search, "method 'onClick'");
        librarySearchView = view;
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
        view = Utils.findRequiredView(source, R.id.iv_scan, "method 'onClick'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LibraryLocalMusicNewActivity target = this.target;
        // this.target is cleared right after this check, so any second call fails here with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.miLocalMusic = null;
        target.mViewPager = null;
        target.ibDownloadQueue = null;
        target.mDownLoadingViewStub = null;

        // Removing each listener releases the anonymous class that captures target, which would
        // otherwise keep the activity reachable through the view.
        downloadQueueView.setOnClickListener(null);
        downloadQueueView = null;
        librarySearchView.setOnClickListener(null);
        librarySearchView = null;
        backView.setOnClickListener(null);
        backView = null;
        scanView.setOnClickListener(null);
        scanView = null;
    }
}
