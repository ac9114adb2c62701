/*
 * Resolves, for a playable Item, the media source to open, a short play-type code and the quality
 * to report. Each method branches on the bean type string and casts to the matching model class.
 * getPlayType classifies an item as "p", "lp", "op" or "dp" from ownership, local-file and
 * download state. getQuality then uses that code to pick either the item's current quality or the
 * quality stored in its download record. getVideoPlayType gives the same kind of code for a cached
 * video looked up by id.
 */
package com.obrerel.biz.media;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;

public class PlaySourceUtil {
  /**
   * Starts from the medium source and switches to hd or ld only when that quality is asked for and
   * its id is non-empty, so "hd" with an empty hd id still yields the medium URL. Bean types other
   * than the three handled return an empty string.
   */
  public static String getPlaySourceId(Item item,
      String quality) {
    String playSourceId = "";
    if ("AUDIO_AD".equals(item.getBeanType())) {
      BPAudioAdBean audioAdBean = (BPAudioAdBean) item;
      playSourceId = ItemCache.getInstance().buildMediaUrl(audioAdBean.getResourceURL());
    } else if ("MUSIC".equals(item.getBeanType())) {
      MusicFile musicFile = (MusicFile) item;
      playSourceId = ItemCache.getInstance().buildMediaUrl(musicFile.getMdSourceID());
      if ("hd".equals(quality) && !TextUtils.isEmpty(musicFile.getHdSourceID())) {
        playSourceId = ItemCache.getInstance().buildMediaUrl(musicFile.getHdSourceID());
      } else if ("ld".equals(quality) && !TextUtils.isEmpty(musicFile.getLdSourceID())) {
        playSourceId = ItemCache.getInstance().buildMediaUrl(musicFile.getLdSourceID());
      }
    } else if ("EPISODE".equals(item.getBeanType())) {
      Episode episode = (Episode) item;
      // Ids of episodes where isBpResource holds pass through buildMediaUrl; other episode ids are
      // returned as stored.
      if (episode.isBpResource()) {
        playSourceId = ItemCache.getInstance().buildMediaUrl(episode.getMdStreamSourceID());
        if ("hd".equals(quality) && !TextUtils.isEmpty(episode.getHdStreamSourceID())) {
          playSourceId = ItemCache.getInstance().buildMediaUrl(episode.getHdStreamSourceID());
        } else if ("ld".equals(quality) && !TextUtils.isEmpty(episode.getLdStreamSourceID())) {
          playSourceId = ItemCache.getInstance().buildMediaUrl(episode.getLdStreamSourceID());
        }
      } else {
        playSourceId = episode.getMdStreamSourceID();
        if ("hd".equals(quality) && !TextUtils.isEmpty(episode.getHdStreamSourceID())) {
          playSourceId = episode.getHdStreamSourceID();
        } else if ("ld".equals(quality) && !TextUtils.isEmpty(episode.getLdStreamSourceID())) {
          playSourceId = episode.getLdStreamSourceID();
        }
      }
    }
    return playSourceId;
  }

  /**
   * The first matching test wins, so order matters: third-party music is "op" even when it is also
   * local. Music that passes none of the tests falls through to "p".
   */
  public static String getPlayType(Item item) {
    if (item == null) {
      return "p";
    }
    String uid = UserManager.getInstance().getCurrentUid();
    if ("AUDIO_AD".equals(item.getBeanType())) {
      return "p";
    } else if ("MUSIC".equals(item.getBeanType())) {
      MusicFile musicFile = (MusicFile) item;
      if (musicFile.isThirdPartMusic()) {
        return "op";
      } else if (musicFile.isLocal()
          && musicFile.isExistFilePath()) {// 校验本地文件正确性
        return "lp";
      } else if (musicFile.isExternPlaySingleMusic()) {
        return "lp";
      } else if (musicFile.isPurchase()) {
        return "dp";
      } else if (!musicFile.isBelongToMine(uid)) {
        return "p";
      } else if (musicFile.isValidDownloaded()) {// 单个歌曲已经下载
        return "op";
      } else if (musicFile.isUnValidDownloaded()) {// 单个歌曲下载了 但是校验不合格
        return "p";
      }
    } else if ("EPISODE".equals(item.getBeanType())) {
      Episode episode = (Episode) item;
      // An episode that carries an owner uid plays as "p" when nobody is logged in or another user
      // is; an empty uid skips this check.
      if (!TextUtils.isEmpty(episode.getUid()) && (!UserManager.getInstance().isLoggedIn()
          || !episode.getUid().equals(uid))) {
        return "p";
      } else if (episode.isValidDownloaded()) {
        return "op";
      } else if (episode.isUnValidDownloaded()) {
        return "p";
      }
    }
    return "p";
  }

  /**
   * Returns null for other bean types, for play types with no branch such as "lp", and when no
   * download record exists. Music looks up downloads for "dp" and "op", but episodes only for
   * "op".
   */
  public static String getQuality(String playType,
      Item item) {
    String quality = null;
    if ("MUSIC".equals(item.getBeanType())) {
      MusicFile musicFile = (MusicFile) item;
      if ("p".equals(playType)) {
        quality = musicFile.getCurQuality(true);
      } else if ("dp".equals(playType)
          || "op".equals(playType)) {
        DownloadFile downloadFile = DownloadManager.getInstance()
            .findFile(musicFile.getMusicID(),
                "MUSIC");
        if (downloadFile != null) {
          quality = downloadFile.getQuality();
        }
      }
    } else if ("EPISODE".equals(item.getBeanType())) {
      Episode episode = (Episode) item;
      if ("p".equals(playType)) {
        quality = episode.getCurQuality(true);
      } else if ("op".equals(playType)) {
        DownloadFile downloadFile = DownloadManager.getInstance()
            .findFile(episode.getEpisodeID(),
                "EPISODE");
        if (downloadFile != null) {
          quality = downloadFile.getQuality();
        }
      }
    }
    return quality;
  }

  /**
   * Unlike getPlayType for music, download state is tested before purchase, so a purchased video
   * that is validly downloaded gives "op". An id not in the cache gives "p".
   */
  public static String getVideoPlayType(String videoId) {
    VideoFile vf = DownloadCacheManager.getInstance().getVideo(videoId);
    if (vf == null) {
      return "p";
    } else if (vf.isLocal() && vf.isExistFilePath()) {
      return "lp";
    } else if (vf.isValidDownloaded()) {
      return "op";
    } else if (vf.isUnValidDownloaded()) {
      return "p";
    } else if (vf.isPurchase()) {
      return "dp";
    }
    return "p";
  }
}
