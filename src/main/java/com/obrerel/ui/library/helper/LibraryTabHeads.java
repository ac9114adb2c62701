/*
 * Keeps a lazily built, process-wide table of library tab heads. Tab 0 holds six favourite-music
 * heads; tab 1 holds four podcast heads padded with two null slots. setDot maps a dot type key to
 * a head through headIndexMap and marks it, hasAnyDot and hasDotInTab scan for marked heads, and
 * clearDots unmarks them all. Dot flags live on the shared LibHead objects, so every caller sees
 * the same state. The class also reports tab click events named after the tab and position.
 */
package com.obrerel.ui.library.helper;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.evl.tracking.EvlTracker;
import com.obrerel.model.LibHead;
import com.obrerel.util.DeviceIdentifiers;
import com.galviza.obrerel.lite.R;

import java.util.Arrays;
import java.util.List;

public class LibraryTabHeads {
  /**
   * volatile makes double-checked locking in getTabHeads see only a fully filled table.
   */
  private static volatile SparseArray<List<LibHead>> tabHeads;

  // Maps a dot type key to the index of its head within its tab.
  private static final SparseIntArray headIndexMap = new SparseIntArray();

  static {
    headIndexMap.put(0, 0);
    headIndexMap.put(1, 1);
    headIndexMap.put(2, 2);
    headIndexMap.put(3, 3);
    headIndexMap.put(4, 4);
    headIndexMap.put(5, 5);
    // Keys 7, 9 and 8 are podcast keys mapping to tab 1 indices 1, 2 and 3 (downloads, followed
    // shows, favourite episodes); the updates head at index 0 has no key.
    headIndexMap.put(7, 1);
    headIndexMap.put(9, 2);
    headIndexMap.put(8, 3);
  }

  public static SparseArray<List<LibHead>> getTabHeads() {
    if (tabHeads == null) {
      // The table is built in a local array and assigned last, so no reader sees it partly filled.
      synchronized (DeviceIdentifiers.class) {
        if (tabHeads == null) {
          SparseArray<List<LibHead>> heads = new SparseArray<>();
          List<LibHead> favouriteMusics =
              Arrays.asList(
                  new LibHead(R.drawable.icon_library_item_song, R.string.library_title_favourite_songs),
                  new LibHead(R.drawable.icon_library_item_favorite_playlist, R.string.library_title_favourite_playlists),
                  new LibHead(R.drawable.icon_library_item_my_playlist, R.string.library_title_my_playlists),
                  new LibHead(R.drawable.icon_library_item_album, R.string.library_title_favourite_albums),
                  new LibHead(R.drawable.icon_library_item_video, R.string.library_title_favourite_videos),
                  new LibHead(R.drawable.icon_library_item_artist, R.string.library_title_followed_artists)
                  );
          heads.put(0, favouriteMusics);
          // The two trailing null entries pad tab 1 to six slots; every loop and setDot check for
          // null before using a head.
          List<LibHead> favouritePodcasts =
              Arrays.asList(
                      new LibHead(R.drawable.icon_library_item_update, R.string.library_title_updates),
                      new LibHead(R.drawable.icon_library_item_download, R.string.downloads),
                      new LibHead(R.drawable.icon_library_item_shows, R.string.tab_podcasts_followed),
                      new LibHead(R.drawable.icon_library_item_song, R.string.tab_favourite_episodes),
                      null,
                      null
              );

          heads.put(1, favouritePodcasts);
          tabHeads = heads;
        }
      }
    }
    return tabHeads;
  }

  /**
   * Scans both tabs and returns on the first marked head; calling it builds the table if needed.
   */
  public static boolean hasAnyDot() {
    SparseArray<List<LibHead>> uiHeads = getTabHeads();
    int size = uiHeads.size();
    for (int i = 0; i < size; i++) {
      List<LibHead> uiHead = uiHeads.valueAt(i);
      for (LibHead head : uiHead) {
        if (head != null && head.isShowDot()) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean hasDotInTab(int typeKey) {
    // Only tab keys 0 and 1 are accepted here, not dot type keys; any other value throws.
    if (typeKey != 0 && typeKey != 1 ) {
      throw new IllegalStateException("param typeKey is incorrect");
    }
    SparseArray<List<LibHead>> uiHeads = getTabHeads();
    List<LibHead> uiHead = uiHeads.get(typeKey);
    for (LibHead head : uiHead) {
      if (head != null && head.isShowDot()) {
        return true;
      }
    }
    return false;
  }

  public static void clearDots() {
    // If the table was never built, no dot can have been set, since setDot builds it through
    // getTabHeads.
    if (tabHeads == null) {
      return;
    }
    int size = tabHeads.size();
    for (int i = 0; i < size; i++) {
      List<LibHead> uiHead = tabHeads.valueAt(i);
      for (LibHead head : uiHead) {
        if (head != null && head.isShowDot()) {
          head.setShowDot(false);
        }
      }
    }
  }

  /**
   * Position maps to a name, for example 3 gives LIB_TAB_FavouriteMusic_TAB_Albums_CLICK;
   * positions outside 0 to 5 report nothing.
   */
  public static void reportFavouriteTabClick(int position) {
    String tabName = null;
    if (position == 0) {
      tabName = "Songs";
    } else if (position == 1) {
      tabName = "FavouritedPlaylists";
    } else if (position == 2) {
      tabName = "MyPlaylists";
    } else if (position == 3) {
      tabName = "Albums";
    } else if (position == 4) {
      tabName = "Videos";
    } else if (position == 5) {
      tabName = "Artists";
    }
    if (!TextUtils.isEmpty(tabName)) {
      String eventName =
          String.format(
              "LIB_TAB_%1$s_TAB_%2$s_CLICK", "FavouriteMusic", tabName);
      EvlTracker.getInstance().reportClick(eventName);
    }
  }

  /**
   * Same scheme for podcasts, for example 1 gives LIB_TAB_FavouritePodcasts_TAB_Downloads_CLICK;
   * positions outside 0 to 3 report nothing.
   */
  public static void reportPodcastTabClick(int position) {
    String tabName = null;
    if (position == 0) {
      tabName = "Updates";
    } else if (position == 1) {
      tabName = "Downloads";
    } else if (position == 2) {
      tabName = "Shows";
    } else if (position == 3) {
      tabName = "Episodes";
    }
    if (!TextUtils.isEmpty(tabName)) {
      String eventName =
              String.format(
                      "LIB_TAB_%1$s_TAB_%2$s_CLICK", "FavouritePodcasts", tabName);
      EvlTracker.getInstance().reportClick(eventName);
    }
  }

  /**
   * For example, key 9 maps to index 2 in tab 1 and marks that head; key 6 or any unlisted key
   * leaves head null, so nothing is marked.
   */
  public static void setDot(int typeKey) {
    LibHead head = null;
    switch (typeKey) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        int favInxdex = headIndexMap.get(typeKey);
        head = getTabHeads().get(0).get(favInxdex);
        break;
      case 7:
      case 8:
      case 9:
        int podIndex = headIndexMap.get(typeKey);
        head = getTabHeads().get(1).get(podIndex);
        break;
      default:
    }
    if (head != null) {
      head.setShowDot(true);
    }
  }
}
