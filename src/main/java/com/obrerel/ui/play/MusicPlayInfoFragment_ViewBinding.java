/*
 * Wires the fragment's view fields to views in the inflated layout and routes taps on eight of
 * them to the fragment's onClick. The constructor looks up each id in source, requires it to exist
 * and casts it to the field's type. It keeps each clickable view so unbind can detach its listener
 * later. unbind nulls the fragment's fields and these listeners, and may run only once.
 */
package com.obrerel.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class MusicPlayInfoFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null target marks the bindings as already cleared.
   */
  private MusicPlayInfoFragment target;

  /**
   * Each clickable view is kept only so unbind can remove its listener; the other seven fields
   * work the same way.
   */
  private View artistIconView;

  private View artistNameView;

  private View albumIconView;

  private View albumNameView;

  private View playlistIconView;

  private View playlistNameView;

  private View showIconView;

  private View showNameView;

  public MusicPlayInfoFragment_ViewBinding(final MusicPlayInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and castView throws when the
    // view has another type. The description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.imgArtistIcon, "field 'artistImg' and method 'onClick'");
    target.artistImg = Utils.castView(view, R.id.imgArtistIcon, "field 'artistImg'", ImageView.class);
    artistIconView = view;
    // DebouncingOnClickListener suppresses a second tap in quick succession before the fragment's
    // own rapid-click check runs; every clickable view below uses the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgAblum, "field 'albumImg' and method 'onClick'");
    target.albumImg = Utils.castView(view, R.id.imgAblum, "field 'albumImg'", ImageView.class);
    albumIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are looked up and cast in a single step.
    target.txtSongName = Utils.findRequiredViewAsType(source, R.id.txtSongName, "field 'txtSongName'", TextView.class);
    target.txtRecordLabel = Utils.findRequiredViewAsType(source, R.id.txtRecordLabel, "field 'txtRecordLabel'", TextView.class);
    target.txtYear = Utils.findRequiredViewAsType(source, R.id.txtYear, "field 'txtYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtArtistName, "field 'txtArtistName' and method 'onClick'");
    target.txtArtistName = Utils.castView(view, R.id.txtArtistName, "field 'txtArtistName'", TextView.class);
    artistNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtAblumName, "field 'txtAblumName' and method 'onClick'");
    target.txtAblumName = Utils.castView(view, R.id.txtAblumName, "field 'txtAblumName'", TextView.class);
    albumNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtPlaylistName, "field 'txtPlaylistName' and method 'onClick'");
    target.txtPlaylistName = Utils.castView(view, R.id.txtPlaylistName, "field 'txtPlaylistName'", TextView.class);
    playlistNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPlaylist, "field 'imgPlaylist' and method 'onClick'");
    target.imgPlaylist = Utils.castView(view, R.id.imgPlaylist, "field 'imgPlaylist'", ImageView.class);
    playlistIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.playInfoScrollView = Utils.findRequiredViewAsType(source, R.id.playInfoScrollView, "field 'playInfoScrollView'", NestedScrollView.class);
    // The two layout containers are plain View fields, so no cast is made.
    target.layoutMusicInfo = Utils.findRequiredView(source, R.id.layoutMusicInfo, "field 'layoutMusicInfo'");
    target.layoutPodCastInfo = Utils.findRequiredView(source, R.id.layoutPodCastInfo, "field 'layoutPodCastInfo'");
    target.txtPodcastName = Utils.findRequiredViewAsType(source, R.id.txtPodcastName, "field 'txtPodcastName'", TextView.class);
    target.txtPodcastYear = Utils.findRequiredViewAsType(source, R.id.txtPodcastYear, "field 'txtPodcastYear'", TextView.class);
    target.txtAuthor = Utils.findRequiredViewAsType(source, R.id.txtAuthor, "field 'txtAuthor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgShowIcon, "field 'imgShowIcon' and method 'onClick'");
    target.imgShowIcon = Utils.castView(view, R.id.imgShowIcon, "field 'imgShowIcon'", ImageView.class);
    showIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtShow, "field 'txtShow' and method 'onClick'");
    target.txtShow = Utils.castView(view, R.id.txtShow, "field 'txtShow'", TextView.class);
    showNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MusicPlayInfoFragment target = this.target;
    // A second call throws. The target is cleared before anything else, so a later call throws
    // even if this one stops partway.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's later null checks on albumImg, txtRecordLabel and
    // playInfoScrollView see that the views are unbound.
    target.artistImg = null;
    target.albumImg = null;
    target.txtSongName = null;
    target.txtRecordLabel = null;
    target.txtYear = null;
    target.txtArtistName = null;
    target.txtAblumName = null;
    target.txtPlaylistName = null;
    target.imgPlaylist = null;
    target.playInfoScrollView = null;
    target.layoutMusicInfo = null;
    target.layoutPodCastInfo = null;
    target.txtPodcastName = null;
    target.txtPodcastYear = null;
    target.txtAuthor = null;
    target.imgShowIcon = null;
    target.txtShow = null;

    // Removing the listeners stops the views holding the anonymous listeners, each of which
    // references the fragment.
    artistIconView.setOnClickListener(null);
    artistIconView = null;
    albumIconView.setOnClickListener(null);
    albumIconView = null;
    artistNameView.setOnClickListener(null);
    artistNameView = null;
    albumNameView.setOnClickListener(null);
    albumNameView = null;
    playlistNameView.setOnClickListener(null);
    playlistNameView = null;
    playlistIconView.setOnClickListener(null);
    playlistIconView = null;
    showIconView.setOnClickListener(null);
    showIconView = null;
    showNameView.setOnClickListener(null);
    showNameView = null;
  }
}
