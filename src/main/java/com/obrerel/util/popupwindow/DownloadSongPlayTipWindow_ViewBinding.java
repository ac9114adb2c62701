/*
 * Binds the tip layout's views into the window's fields and sends taps on the tip area and the
 * close icon to onViewClicked through debouncing listeners; unbind undoes both.
 */
package com.obrerel.util.popupwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DownloadSongPlayTipWindow_ViewBinding implements Unbinder {
  private DownloadSongPlayTipWindow target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View tipView;
  private View closeView;

  public DownloadSongPlayTipWindow_ViewBinding(final DownloadSongPlayTipWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the string names the
    // field or method in that error.
    view = Utils.findRequiredView(source, R.id.rl_tip_view, "field 'rlTipView' and method 'onViewClicked'");
    target.rlTipView = Utils.castView(view, R.id.rl_tip_view, "field 'rlTipView'", RelativeLayout.class);
    tipView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a double tap does not start playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_title, "field 'tvTipTitle'", TextView.class);
    target.ivPlayIcon = Utils.findRequiredViewAsType(source, R.id.iv_play_icon, "field 'ivPlayIcon'", ImageView.class);
    target.tvMusicName = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'tvMusicName'", TextView.class);
    target.tvArtistName = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtistName'", TextView.class);
    target.llMusicInfo = Utils.findRequiredViewAsType(source, R.id.ll_music_info, "field 'llMusicInfo'", LinearLayout.class);
    target.tvMiddleDivide = Utils.findRequiredView(source, R.id.tv_middle_divide, "field 'tvMiddleDivide'");
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadSongPlayTipWindow target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTipView = null;
    target.tvTipTitle = null;
    target.ivPlayIcon = null;
    target.tvMusicName = null;
    target.tvArtistName = null;
    target.llMusicInfo = null;
    target.tvMiddleDivide = null;

    // Clearing the listeners releases the references they hold to the target.
    tipView.setOnClickListener(null);
    tipView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
