/*
 * Keeps favourite lists in step with the server and keeps an FM playlist supplied with tracks.
 * Favourites are read from the user's FavoriteCache by list title, and their order is sent as a
 * gzip-compressed JSON ID list through MessageDispatcher. For FM, loadFmTracks requests more music
 * when playback reaches the last track and appends it to the player's playlist. The static
 * fetchingFm flag keeps a second request from starting while one is in flight.
 */
package com.obrerel.util;

import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.lib.util.GzipUtil;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.MusicListBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFmHelper {
  /**
   * Allows only one FM fetch at a time. It is cleared by onFailure and by onData.
   */
  private static boolean fetchingFm = false;

  public static void syncFavoriteOrder(String title) {
    List<Item> datas = getFavoriteItems(title);
    // An empty list, from an unknown title or a missing cache, sends nothing.
    if (datas.size() == 0) {
      return;
    }
    List<String> itemIDs = new ArrayList<>();
    for (Item item : datas) {
      itemIDs.add(item.getItemID());
    }
    // IDs keep the cache order, so the message carries the current sort order as a JSON array
    // before compression.
    String itemIDs2 = new Gson().toJson(itemIDs);
    String itemIDsGzipString = GzipUtil.compress(itemIDs2);

    JsonObject param = new JsonObject();
    param.addProperty("itemIDs", itemIDsGzipString);
    // The whole list is tagged with the first item's bean type.
    param.addProperty("itemType", datas.get(0).getBeanType());
    MessageDispatcher.getInstance()
        .enqueue(UserManager.getInstance().getCurrentUid(), "MSG_FAVORITE_SORT", param.toString());
  }

  /**
   * Maps a display title to one cache query. The title must not be null, because the first three
   * checks call equals on it. Any other title yields an empty list.
   */
  public static List<Item> getFavoriteItems(String title) {
    List<Item> datas = new ArrayList<>();
    FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
    if (favoriteCache == null) {
      return datas;
    }
    if (title.equals("My Favourite Playlists")) {
      datas.addAll(favoriteCache.getColsByType(1));
    } else if (title.equals("My Favourite Albums")) {
      datas.addAll(favoriteCache.getColsByType(5));
    } else if (title.equals("My Favourite Artists")) {
      datas.addAll(favoriteCache.getColsByType(2));
    } else if ("My Favourite Videos".equals(title)) {
      datas.addAll(favoriteCache.getVideos());
    } else if ("My Favourite Music".equals(title)) {
      datas.addAll(favoriteCache.getMusics());
    } else if ("My Favourite SHOW".equals(title)) {
      datas.addAll(favoriteCache.getShows());
    } else if ("My Favourite EPISODE".equals(title)) {
      datas.addAll(favoriteCache.getEpisodes());
    }
    return datas;
  }

  public static boolean isFmPlaying() {
    PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
    if (player == null) return false;
    Playlist playlist = player.getPlaylist();
    return playlist != null
        && playlist.getItemList() != null
        && playlist.getItemList().size() > 0
        && playlist.isPlayFm();
  }

  public static void loadFmTracks() {
    Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
    if (playlist == null || playlist.isEmpty() || !playlist.isPlayFm() || fetchingFm) {
      return;
    }
    int curIndex = playlist.getSelected();
    // Fetches only when fewer than two tracks remain from the selection: with 10 tracks, selected
    // index 9 gives 10 - 9 = 1 and fetches, while index 8 gives 2 and waits.
    if (playlist.size() - curIndex < 2) {
      fetchingFm = true;
      ApiClient.getMainApi()
          .getFm()
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(
              new ErrorObserver<MusicListBean>() {
                @Override
                protected void onFailure(ResultException result) {
                  fetchingFm = false;
                }

                @Override
                protected void onData(MusicListBean data) {
                  fetchingFm = false;
                  // The playlist is read again on delivery, and results are dropped if it is no
                  // longer in FM mode.
                  Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                  List<Music> musics = data.getMusics();
                  if (musics == null || musics.size() == 0 || !playlist.isPlayFm()) return;
                  List<MusicFile> datas = MusicFile.newMusicFiles(musics);
                  // New tracks go to the end of the playlist, which stays flagged as FM
                  // afterwards.
                  PalmMusicPlayer.getInstance().getPlaylist().addPlayListAddAll(datas);
                  PalmMusicPlayer.getInstance().getPlaylist().setPlayFm(true);
                }
              });
    }
  }
}
