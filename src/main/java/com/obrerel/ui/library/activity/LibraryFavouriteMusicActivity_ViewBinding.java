/*
 * Sets the activity's view fields and click handlers from a root view, and unbind undoes that
 * work. The constructor looks up each required id, casts it where a typed field needs it, and
 * sends clicks on the back button and both download-queue views to target.onClick through
 * debouncing listeners. It keeps the three clickable views so unbind can detach their listeners,
 * and unbind throws if it is called a second time.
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

public class LibraryFavouriteMusicActivity_ViewBinding implements Unbinder {
  private LibraryFavouriteMusicActivity target;

  private View viewIbDownloadQueue;

  private View viewFlDownloadQueueIn;

  private View viewBtnBack;

  public LibraryFavouriteMusicActivity_ViewBinding(final LibraryFavouriteMusicActivity target,
      View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a layout that lacks the id fails at this point. The quoted
    // text names the field in the error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.miFavMusic = Utils.findRequiredViewAsType(source, R.id.mi_fav_music, "field 'miFavMusic'", MagicIndicator.class);
    target.vpFavMusic = Utils.findRequiredViewAsType(source, R.id.vp_fav_music, "field 'vpFavMusic'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.ib_download_queue, "field 'ibDownloadQueue' and method 'onClick'");
    target.ibDownloadQueue = Utils.castView(view, R.id.ib_download_queue, "field 'ibDownloadQueue'", ImageButton.class);
    viewIbDownloadQueue = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap does not open the queue screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_download_queue_in, "field 'flDownloadQueueIn' and method 'onClick'");
    target.flDownloadQueueIn = Utils.castView(view, R.id.fl_download_queue_in, "field 'flDownloadQueueIn'", FrameLayout.class);
    viewFlDownloadQueueIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vCirclePbBg = Utils.findRequiredView(source, R.id.v_circle_pb_bg, "field 'vCirclePbBg'");
    target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
    target.ibScan = Utils.findRequiredView(source, R.id.ib_scan, "field 'ibScan'");
    // btn_back has no field on the activity, only a click binding, so just its View is kept here
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LibraryFavouriteMusicActivity target = this.target;
    // Clearing target first makes any later call fail with this exception instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.miFavMusic = null;
    target.vpFavMusic = null;
    target.ibDownloadQueue = null;
    target.flDownloadQueueIn = null;
    target.vCirclePbBg = null;
    target.pbDownload = null;
    target.ibScan = null;

    // Removing the listeners drops their references to the target, since each listener captures
    // the activity.
    viewIbDownloadQueue.setOnClickListener(null);
    viewIbDownloadQueue = null;
    viewFlDownloadQueueIn.setOnClickListener(null);
    viewFlDownloadQueueIn = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
