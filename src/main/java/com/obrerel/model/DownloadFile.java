/*
 * Wraps one download of a music track, podcast episode or video, along with its bookkeeping: ids,
 * album link, sizes, URL, quality and flags. The media object that is set decides most answers.
 * The dispatching getters test episode, then musicfile, then videoInfo, and fall back to an empty
 * value when none is set. Identity rests on downloadID alone, which equals and hashCode both use.
 * The subscription flag is read from UserManager when an instance is built and again in
 * reset2CurrentUser.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;

import app.net.HostConfig;

public class DownloadFile {

    /**
     * Download status codes; this class keeps no status field of its own.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_DOWNLOADED = 4;
    public static final int STATUS_FAILED = 5;
    /**
     * The video and episode constructors store DATA_VERSION, while the music constructor stores 3
     * directly.
     */
    public static final int DATA_VERSION = 2;
    public static final int DATA_VERSION_NONE = -1;//老数据版本，没有序列过来过

    /**
     * isUnLoginFreeDownload appends HostConfig.environment to this prefix and compares the result
     * with the item's uid.
     */
    public static final String UN_LOGIN_UID = "-1_";
    public static final String SCAN_VIRTUAL_UID = "-2";

    /**
     * The constructors set at most one of musicfile and videoInfo. The episode constructor also
     * puts a placeholder in musicfile, which is why the getters test episode before musicfile.
     */
    private MusicFile musicfile;
    private Episode episode;
    private VideoFile videoInfo;

    /**
     * This is the only value equals and hashCode look at, and setDownloadID can replace it.
     */
    private String downloadID;
    private final String albumDownloadID;
    private final String albumID;
    private final int albumCoin;

    private long sourceSize;
    private long downloadedSize;
    /**
     * Starts empty so that the first setDownloadUrl call is accepted.
     */
    private String downloadUrl = "";
    /**
     * The video constructor leaves the default "md"; the music and episode constructors overwrite
     * it with their argument, even when that argument is null.
     */
    private String quality = "md";
    private String colID;//所属列表ID
    private SourceEvtData sourceEvtData;//上报资源信息
    private boolean isAlbumPreDownloaded = false;//是否自动下载专辑
    private boolean isSubscribeDownload;//是否是订阅下载的
    private int dataVersion;
    private boolean isRemoveHistory = false;
    private final boolean isSetRingtongAfterDownload;


    public DownloadFile(String downloadID, String albumDownloadID, String albumID,
                        int albumCoin, MusicFile musicfile, String quality) {
        this.musicfile = musicfile;
        this.videoInfo = null;
        // A null or empty id throws IllegalArgumentException, so this constructor never yields an
        // instance with a blank id.
        if (TextUtils.isEmpty(downloadID)) {
            throw new IllegalArgumentException();
        }

        this.downloadID = downloadID;
        this.albumDownloadID = albumDownloadID;
        this.albumID = albumID;
        this.albumCoin = albumCoin;
        this.isSetRingtongAfterDownload = false;
        this.quality = quality;
        // A snapshot of the current user's subscription at creation; it stays fixed until
        // reset2CurrentUser reads it again.
        this.isSubscribeDownload = UserManager.getInstance().hasSubscription();
        this.dataVersion = 3;
    }


    public DownloadFile(String downloadID, VideoFile videoInfo) {
        this.videoInfo = videoInfo;
        this.musicfile = null;
        if (TextUtils.isEmpty(downloadID)) {
            throw new IllegalArgumentException();
        }
        this.downloadID = downloadID;
        this.albumDownloadID = null;
        this.albumID = null;
        this.albumCoin = 0;
        this.isSetRingtongAfterDownload = false;
        this.isSubscribeDownload = UserManager.getInstance().hasSubscription();
        this.dataVersion = DATA_VERSION;
    }

    public DownloadFile(String downloadID, Episode episode, String quality) {
        this.downloadID = downloadID;
        this.episode = episode;
        // A placeholder MusicFile with ids "0" and "", marked as DRM with file version 0, so
        // musicfile is not left null for episodes.
        this.musicfile = new MusicFile("0", "");
        this.musicfile.fileVersion = 0;
        this.musicfile.isDrm = true;
        this.videoInfo = null;
        this.quality = quality;
        this.albumDownloadID = null;
        this.albumID = null;
        this.albumCoin = 0;
        this.isSetRingtongAfterDownload = false;
        this.isSubscribeDownload = UserManager.getInstance().hasSubscription();
        this.dataVersion = DATA_VERSION;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }


    public MusicFile getMusicFile() {
        return musicfile;
    }


    public void setMusicFile(MusicFile musicfile) {
        this.musicfile = musicfile;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }


    public void setSourceSize(long size) {
        this.sourceSize = size;
    }


    /**
     * Only the first non-empty URL sticks: once downloadUrl holds text, later calls return without
     * changing it. Passing null or "" leaves the field empty, so a later call can still set it.
     */
    public void setDownloadUrl(String url) {
        if (!TextUtils.isEmpty(this.downloadUrl)) {
            return;
        }
        this.downloadUrl = url;
    }

    public VideoFile getVideoFile() {
        return this.videoInfo;
    }

    /**
     * Copies by serializing to JSON with Gson and parsing back, so the copy gets its own media
     * objects and later changes to it don't reach the original. Gson fills fields without running
     * these constructors, so the id check and the UserManager lookup are skipped.
     */
    public DownloadFile cloneObj() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return gson.fromJson(json, DownloadFile.class);
    }

    /**
     * For episodes, the episode's uid wins over the placeholder music file; with no media object
     * the result is "".
     */
    public String getUid() {
        if (episode != null) {
            return episode.getUid();
        } else if (musicfile != null) {
            return musicfile.getRealUid();
        } else if (videoInfo != null) {
            return videoInfo.getUid();
        }

        return "";
    }


    /**
     * Has no episode branch, so an episode download answers with the placeholder MusicFile's coin.
     */
    public int getCoin() {
        if (musicfile != null) {
            return musicfile.getCoin();
        } else if (videoInfo != null) {
            return videoInfo.getCoin();
        }
        return 0;
    }

    /**
     * Returns the episode ahead of its placeholder music file; the result is null only when no
     * media object is set.
     */
    public Item getItem() {
        if (episode != null) {
            return episode;
        } else if (musicfile != null) {
            return musicfile;
        } else if (videoInfo != null) {
            return videoInfo;
        }
        return null;
    }

    public String getItemID() {
        if (episode != null) {
            return episode.getEpisodeID();
        } else if (musicfile != null) {
            return musicfile.getMusicID();
        } else if (videoInfo != null) {
            return videoInfo.getVideoID();
        }
        return "";
    }


    /**
     * reset2CurrentUser dispatches on these exact strings, so a change here must be made there
     * too.
     */
    public String getItemType() {
        if (episode != null) {
            return "EPISODE";
        } else if (musicfile != null) {
            return "MUSIC";
        } else if (videoInfo != null) {
            return "VIDEO";
        }
        return "";
    }


    public String getName() {
        if (episode != null) {
            return episode.getTitle();
        } else if (musicfile != null) {
            return musicfile.getName();
        } else if (videoInfo != null) {
            return videoInfo.getName();
        }
        return null;
    }


    public String getDownloadedFilePath() {
        if (episode != null) {
            return episode.getFilePath();
        } else if (musicfile != null) {
            return musicfile.getFilePath();
        } else if (videoInfo != null) {
            return videoInfo.getFilePath();
        }
        return "";
    }

    public Episode getEpisode() {
        return episode;
    }

    public String getDownloadingFilePath() {
        if (episode != null) {
            return episode.getDownloadingFilePath();
        } else if (musicfile != null) {
            return musicfile.getDownloadingFilePath();
        } else if (videoInfo != null) {
            return videoInfo.getDownloadingFilePath();
        }
        return "";
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadID() {
        return downloadID;
    }

    public String getAlbumDownloadID() {
        return albumDownloadID;
    }


    public String getAlbumID() {
        return albumID;
    }


    public int getAlbumCoin() {
        return albumCoin;
    }


    public String getQuality() {
        return quality;
    }


    public long getSourceSize() {
        return sourceSize;
    }


    public long getDownloadedSize() {
        return downloadedSize;
    }


    /**
     * Delegates to whichever media object is set, in the usual episode, music, video order, and
     * returns false when none is.
     */
    public boolean isDownloaded() {
        if (episode != null) {
            return episode.isDownloaded();
        } else if (musicfile != null) {
            return musicfile.isDownloaded();
        } else if (videoInfo != null) {
            return videoInfo.isDownloaded();
        }
        return false;
    }


    /**
     * Episodes always count as not purchased.
     */
    public boolean isPurchase() {
        if (episode != null) {
            return false;
        } else if (musicfile != null) {
            return musicfile.isPurchase();
        } else if (videoInfo != null) {
            return videoInfo.isPurchase();
        }
        return false;
    }


    public boolean isDrm() {
        if (episode != null) {
            return episode.isDrm();
        } else if (musicfile != null) {
            return musicfile.isDrm;
        } else if (videoInfo != null) {
            return videoInfo.isDrm;
        } else {
            return false;
        }
    }

    public boolean isAbleFreeDownload() {
        if (episode != null) {
            return episode.isAbleFreeDownload();
        } else if (musicfile != null) {
            return musicfile.isAbleFreeDownload();
        } else if (videoInfo != null) {
            return videoInfo.isAbleFreeDownload();
        } else {
            return false;
        }
    }

    public boolean isAbleSubsribe() {
        if (episode != null) {
            return episode.isAbleSubscribe();
        } else if (musicfile != null) {
            return musicfile.isAbleSubscribe();
        } else if (videoInfo != null)
            return videoInfo.isAbleSubscribe();
        else return false;
    }


    /**
     * Two downloads are equal when their ids match as text; TextUtils.equals also treats two null
     * ids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DownloadFile)) return false;
        DownloadFile target = (DownloadFile) obj;
        return TextUtils.equals(this.downloadID, target.downloadID);
    }

    /**
     * Agrees with equals, so a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return downloadID == null ? 0 : downloadID.hashCode();
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public String getColID() {
        return colID;
    }

    public boolean isSharedScan() {
        // Episode downloads never count as shared scans, even though they carry a placeholder
        // MusicFile. Otherwise the music file decides, and a video gives false.
        return episode != null ? false : (musicfile != null ? musicfile.isSharedScan() : false);
    }


    /**
     * True when the item isn't a shared scan and its uid is the logged-out prefix plus
     * HostConfig.environment; for environment text E, the uid must be exactly "-1_E".
     */
    public boolean isUnLoginFreeDownload() {

        return !isSharedScan() && (UN_LOGIN_UID + HostConfig.environment).equals(getUid());

    }

    public boolean isSetRingtongAfterDownload() {
        return this.isSetRingtongAfterDownload;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return this.sourceEvtData;
    }

    public void albumPreDownloaded() {
        this.isAlbumPreDownloaded = true;
    }

    public boolean isAlbumPreDownloaded() {
        return isAlbumPreDownloaded;
    }

    /**
     * Moves the item to currUid according to the kind getItemType reports; with no media object,
     * only the subscription flag changes.
     */
    public void reset2CurrentUser(String currUid) {
        String itemType = getItemType();
        if ("EPISODE".equals(itemType)) {
            episode.setUid(currUid);
        } else if ("MUSIC".equals(itemType)) {
            musicfile.reset2CurrentUser(currUid);
        } else if ("VIDEO".equals(itemType)) {
            videoInfo.setUid(currUid);
        }
        this.isSubscribeDownload = UserManager.getInstance().hasSubscription();
    }

    public int getDataVersion() {
        return dataVersion;
    }

    //设置旧版本数据
    public void changeToOldData() {
        // After this, getDataVersion reports -1 instead of the value set at construction.
        this.dataVersion = DATA_VERSION_NONE;
    }

    // 是否是会员下载的歌曲
    public boolean isSubscribeDownload() {
        return this.isSubscribeDownload;
    }

    public void setRemoveHistory(boolean removeHistory) {
        isRemoveHistory = removeHistory;
    }

    public boolean isRemoveHistory() {
        return isRemoveHistory;
    }

    /**
     * Changes identity, so an instance already stored in a hash set or map under its old id won't
     * be found after this call.
     */
    public void setDownloadID(String downloadID) {
        this.downloadID = downloadID;
    }
}
