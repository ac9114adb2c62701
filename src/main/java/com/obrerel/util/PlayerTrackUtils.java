/*
 * Checks whether an id matches the track currently selected in the player's playlist. What counts
 * as a match depends on whether that track is a music file or a podcast episode.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;

public class PlayerTrackUtils {

  public interface OnTrackChangeListener {

    void onLoadingStarted();

    void onLoadingFinished(boolean success);
  }

  public static boolean isCurrentTrack(String id) {
    Item selectTrack = null;
    if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
      selectTrack = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
    }

    // Music files compare their reference column with the id. Episodes compare their show's ID, so
    // every episode of the same show matches.
    if (selectTrack instanceof MusicFile) {
      return TextUtils.equals(((MusicFile) selectTrack).getRefrenceCol(), id);
    }

    if (selectTrack instanceof Episode) {
      return TextUtils.equals(((Episode) selectTrack).getBeShow().getShowID(), id);
    }
    // No playlist, no selection, or any other Item type counts as not current.
    return false;
  }
}
