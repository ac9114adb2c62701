/*
 * Finds the title, download-all and song list views of MusicCoverRecommendMoreActivity and routes
 * clicks on the back and play-all buttons to onViewClicked through debouncing listeners. It keeps
 * both clickable views so unbind can remove their listeners. A missing or mistyped id fails at
 * construction, and unbind throws IllegalStateException if called twice.
 */
package com.obrerel.ui.play;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class MusicCoverRecommendMoreActivity_ViewBinding implements Unbinder {
  private MusicCoverRecommendMoreActivity target;

  private View viewBack;

  private View viewPlayAll;

  public MusicCoverRecommendMoreActivity_ViewBinding(final MusicCoverRecommendMoreActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
    target.dvDownloadAll = Utils.findRequiredViewAsType(source, R.id.dv_download_all, "field 'dvDownloadAll'", DownloadView.class);
    target.rcvMusics = Utils.findRequiredViewAsType(source, R.id.rcv_musics, "field 'rcvMusics'", RecyclerView.class);
    // The same local holds each clickable view in turn. The description string appears in the
    // error if the id is not found.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_all, "method 'onViewClicked'");
    viewPlayAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MusicCoverRecommendMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.dvDownloadAll = null;
    target.rcvMusics = null;

    // Removing the listeners stops later clicks from reaching a target whose fields have been
    // cleared.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPlayAll.setOnClickListener(null);
    viewPlayAll = null;
  }
}
