/*
 * Receives a cover bitmap loaded through Glide and, only if its tag is the very object
 * PlayerNotificationManager last requested as lastCoverSource, stores it as the single entry of
 * the shared bitmapCache and re-shows the playback notification. setTag must be called before the
 * load completes, because the result is matched against it.
 */
package com.obrerel.kit.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.lib.util.Logger;
import com.obrerel.model.Item;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.playback.notification.PlayerNotificationManager;

public class CoverImageTarget extends CustomTarget<Bitmap> {
  Object tag;

  public void setTag(Object tag) {
    this.tag = tag;
  }

  @Override
  public void onLoadCleared(@Nullable Drawable placeholder) {
    Logger.log("xzc onLoadCleared");
  }

  @Override
  public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
    // Identity comparison, not equals: a result from an earlier request whose source object has
    // since been replaced is dropped, so it cannot overwrite a newer cover.
    if (PlayerNotificationManager.lastCoverSource != tag) {
      return;
    }

    // Clearing first keeps exactly one bitmap in the cache, keyed by the tag's string form.
    PlayerNotificationManager.bitmapCache.clear();
    PlayerNotificationManager.bitmapCache.put(tag.toString(),resource);

    if(PalmMusicPlayer.getInstance().getPlaylist()!=null){
      Item newItem = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
      // The notification is refreshed only when a playlist and a proxy player both exist; the
      // second argument is 1 when the player is not playing and 0 when it is.
      if (PalmMusicPlayer.getInstance().getProxyPlayer()!=null)
      PlayerNotificationManager.showNotificationAsync(newItem,!PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying()?1:0, null,true,true,null);
    }
  }
}
