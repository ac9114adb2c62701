/*
 * Models one track: server-supplied metadata (names, counters, cover ids, per-quality source ids
 * and sizes, a permission bitmask), with a fallback to the DownloadCacheManager singleton whenever
 * a field is missing. A track counts as platform music when its numeric id is below
 * LOCAL_BEGIN_ID, when the id does not parse as a long, or when the download cache holds a record
 * for it. The instance check stores a true result in isPlatformLazy, and the constructor primes
 * that store. Download, validity and purchase answers come from the cached MusicFile with the same
 * id, its permission bits, file version and DRM flag, and the user's subscription state from
 * UserManager. Equality and hashing use musicID alone.
 */
package com.obrerel.model;

import android.text.Html;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadInfoBundle;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.QualityPrefs;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ImageUrlUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Music extends Item {

    public static final String UNKOWN_ARTIST = "Unknown";
    public static final String UNKOWN_TITLE = "Unknown";
    public static final String UNKOWN_ALBUM = "Unknown";
    public static final String ISDOWNLOADED = "T";
    public static final String EXCLUSION_T = "T";
    public static final String MUSIC_QUALITY_TYPE_LD = "ld";
    public static final String MUSIC_QUALITY_TYPE_MD = "md";
    public static final String MUSIC_QUALITY_TYPE_HD = "hd";
    protected static final long LOCAL_BEGIN_ID = 1000000000; // ids below this are platform music
    protected static final long LOCAL_THIRD_PART_BEGIN_ID = 2000000000; // local third-party music ids start here
    private static final long serialVersionUID = -2450052533470136501L;
    /**
     * Single-bit flags tested through isAllow, so they combine: a permission of 0x09 grants
     * streaming and free download together.
     */
    private static final int PERMISSIONS_STREAM_BASE = 0x00000001;
    private static final int PERMISSIONS_PAY = 0x00000002;
    private static final int PERMISSIONS_UNLIMITED_SUBS = 0x00000004;
    private static final int PERMISSIONS_FREE_DWONLOAD = 0x00000008;
    private static final int PERMISSIONS_LITE_MONTH_SUBS = 0x00000020;

    protected String musicID;
    private String name;

    private long collectCount;
    private long shareCount;
    private long commentCount;

    private Artist beArtist;
    private Artist beAlbum;
    private int coin;
    /**
     * Bitmask of the PERMISSIONS_* flags; 0 grants nothing.
     */
    private int permission;
    private boolean isAd;
    private String cover;
    private int seq;
    private String ldSourceID; // low definition audio
    private String mdSourceID; // middle definition audio
    private String hdSourceID; // high definition audio
    private String preload;
    private String lowIconID;
    private String lyricID;
    private int explicit;
    private long streamCount;
    private Video video;
    private String isBoomSing;
    private String liftNum;
    private long boomSingPlays;
    private String aggregator;
    private String cpID;
    private String exclusion;//music resource exclusion platform,eg:T
    /**
     * Memo for isPlatform(): once true, the check returns at once without parsing or a cache
     * lookup. A false result is never stored, so it is recomputed on each call.
     */
    private boolean isPlatformLazy;
    private long ldSize;
    private long mdSize;
    private long hdSize;

    /**
     * isPlatform() is called only to prime isPlatformLazy; its return value is dropped.
     */
    public Music(String musicID, String name, boolean isLocal) {
        this.musicID = musicID;
        this.name = name;
        this.isLocal = isLocal;
        isPlatform();
    }


    /**
     * Uses the same rules as the instance check but caches nothing. A null or empty id is never
     * platform. "123" is below LOCAL_BEGIN_ID, so it is platform, and so is "abc", because the
     * parse failure is caught. "1500000000" counts only if the download cache has progress for it.
     */
    public static boolean isPlatform(String musicID) {
        if (TextUtils.isEmpty(musicID)) {
            return false;
        }

        try {
            if (Long.valueOf(musicID) < LOCAL_BEGIN_ID) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief != null) {
            return true;
        }
        return false;
    }

    /**
     * Converts by a Gson round trip: each MusicFile is written to JSON and read back as a new
     * Music. Only fields that Music and its superclasses declare survive, and a null list
     * serializes to "null" and comes back as null.
     */
    public static List<Music> musicFilesToMusics(List<MusicFile> musicFiles) {

        Gson gson = new Gson();
        List<Music> musicLists = gson.fromJson(gson.toJson(musicFiles),
                new TypeToken<List<Music>>() {
                }.getType());

        return musicLists;
    }

    /**
     * Only null maps to "Unknown"; an empty name is returned as is.
     */
    public String getName() {
        if (name == null) {
            return UNKOWN_TITLE;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Tries four sources in order: cover, the album's small or low icon, the cached download
     * record's cover URL, then the icon of that record's getArtist(). It returns null only when
     * nothing before the record matched and the cache has no record.
     */
    private String getIcon() {
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }

        if (beAlbum != null && !TextUtils.isEmpty(beAlbum.getSmIconIdOrLowIconId())) {
            return beAlbum.getSmIconIdOrLowIconId();
        }

        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }

        String covUrl = brief.getCoverUrl();
        if (!TextUtils.isEmpty(covUrl)) {
            return covUrl;
        }

        return brief.getArtist().getSmIconIdOrLowIconId();
    }

    /**
     * Without a lyricID, this falls back to the album name of the cached download record, or null
     * when there is no record.
     */
    public String getLyricID() {
        if (!TextUtils.isEmpty(lyricID)) {
            return lyricID;
        }
        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }
        return brief.getAlbumName();
    }

    /**
     * Compares only musicID, and instanceof admits subclasses, so a MusicFile and a Music with the
     * same id are equal. hashCode follows the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Music) {
            Music music = (Music) o;
            return music.getMusicID().equals(musicID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return musicID.hashCode();
    }

    /**
     * When AppUtils2.shouldShowPromptLevel2() is true, lowIconID is skipped and the getIcon chain
     * is used directly. Otherwise lowIconID wins whenever it is non-empty.
     */
    public String getAlbumCover() {
        if (AppUtils2.shouldShowPromptLevel2()) {
            return getIcon();
        } else if (!TextUtils.isEmpty(lowIconID)) {
            return lowIconID;
        } else {
            return getIcon();
        }
    }

    /**
     * Prefers the item's icon URL resized to size, then the album's icon at that size. If both are
     * empty it falls back to the unsized getAlbumCover().
     */
    public String getAlbumCover(String size) {
        String cover = null;
        if (!TextUtils.isEmpty(this.getIconMagicUrl())) {
            cover = ImageUrlUtils.resizeImageUrl(this.getIconMagicUrl(), size);
        } else {
            if (beAlbum != null) {
                cover = beAlbum.getSmIconIdOrLowIconId(size);
            }
        }

        if (TextUtils.isEmpty(cover)) {
            cover = getAlbumCover();
        }
        return cover;
    }

    /**
     * Decodes HTML entities in place, so each call decodes again. For example, "&amp;amp;" becomes
     * "&amp;", and a second call turns that into "&".
     */
    public void formatName() {
        if (!TextUtils.isEmpty(name)) {
            name = Html.fromHtml(name).toString();
        }

    }

    /**
     * Resolves the artist name from beArtist, then from the cached record's getSecondArtist(). It
     * returns "Unknown" when neither exists, so the result is never null from the fallback path.
     */
    public String getArtist() {
        if (beArtist != null) {
            return beArtist.getName();
        } else {
            DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);

            if (brief == null) {
                return Music.UNKOWN_ARTIST;
            }

            Artist artist = brief.getSecondArtist();
            if (artist != null) {
                return artist.getName();
            }

            return Music.UNKOWN_ARTIST;
        }
    }

    /**
     * Falls back to the cached record's getSecondArtist(), which is the same source getArtist
     * uses; null when there is no record.
     */
    public Artist getBeArtist() {
        if (beArtist != null) {
            return beArtist;
        }

        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }
        return brief.getSecondArtist();

    }

    public void setBeArtist(Artist beArtist) {
        this.beArtist = beArtist;
    }

    /**
     * Falls back to the cached record's getArtist(), the same object getIcon reads as a last
     * resort.
     */
    public Artist getBeAlbum() {
        if (beAlbum != null) {
            return beAlbum;
        }
        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }
        return brief.getArtist();

    }

    public void setBeAlbum(Artist beAlbum) {
        this.beAlbum = beAlbum;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getLdSourceID() {
        return ldSourceID;
    }

    public void setLdSourceID(String ldSourceID) {
        this.ldSourceID = ldSourceID;
    }

    public String getMdSourceID() {
        return mdSourceID;
    }

    public void setMdSourceID(String mdSourceID) {
        this.mdSourceID = mdSourceID;
    }

    public String getHdSourceID() {
        return hdSourceID;
    }

    public void setHdSourceID(String hdSourceID) {
        this.hdSourceID = hdSourceID;
    }

    @Override
    public long getMediaSizeByQuality(String audioQuality) {
        if (MUSIC_QUALITY_TYPE_LD.equals(audioQuality)) {
            return ldSize;
        } else if (MUSIC_QUALITY_TYPE_MD.equals(audioQuality)) {
            return mdSize;
        } else if (MUSIC_QUALITY_TYPE_HD.equals(audioQuality)) {
            return hdSize;
        }
        return 0;
    }

    @Override
    public String getCurQuality(boolean isDownload) {
        String curQuality = isDownload ? QualityPrefs.getAudioLevel() : QualityPrefs.getMusicQuality();
        if (MUSIC_QUALITY_TYPE_LD.equals(curQuality)) {
            if (!TextUtils.isEmpty(ldSourceID)) {
                return MUSIC_QUALITY_TYPE_LD;
            } else if (!TextUtils.isEmpty(mdSourceID)) {
                return MUSIC_QUALITY_TYPE_MD;
            } else if (!TextUtils.isEmpty(hdSourceID)) {
                return MUSIC_QUALITY_TYPE_HD;
            }

        } else if (MUSIC_QUALITY_TYPE_MD.equals(curQuality)) {
            if (!TextUtils.isEmpty(mdSourceID)) {
                return MUSIC_QUALITY_TYPE_MD;
            } else if (!TextUtils.isEmpty(ldSourceID)) {
                return MUSIC_QUALITY_TYPE_LD;
            } else if (!TextUtils.isEmpty(hdSourceID)) {
                return MUSIC_QUALITY_TYPE_HD;
            }
        } else if (MUSIC_QUALITY_TYPE_HD.equals(curQuality)) {
            if (!TextUtils.isEmpty(hdSourceID)) {
                return MUSIC_QUALITY_TYPE_HD;
            } else if (!TextUtils.isEmpty(mdSourceID)) {
                return MUSIC_QUALITY_TYPE_MD;
            } else if (!TextUtils.isEmpty(ldSourceID)) {
                return MUSIC_QUALITY_TYPE_LD;
            }
        }
        return MUSIC_QUALITY_TYPE_MD;
    }

    public String getPreload() {
        return preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    public long getShareCount() {
        return shareCount;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getMusicID() {
        return musicID;
    }

    /**
     * Returns the id just stored.
     */
    public String setMusicID(String musicID) {
        this.musicID = musicID;
        return musicID;
    }


    public String getExclusion() {
        return exclusion;
    }

    public void setExclusion(String exclusion) {
        this.exclusion = exclusion;
    }

    /**
     * Unlike the static form, an empty id skips the numeric test and goes straight to the cache
     * lookup. A non-numeric id, or a cache hit, sets the memo just like a low numeric id does.
     */
    public boolean isPlatform() {
        if (isPlatformLazy) return true;
        try {
            if (!TextUtils.isEmpty(musicID) && Long.valueOf(musicID) < LOCAL_BEGIN_ID) {
                isPlatformLazy = true;
                return true;
            }
        } catch (Exception e) {
            isPlatformLazy = true;
            return true;
        }
        // otherwise it counts as platform music only if the download cache knows it
        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return false;
        }
        isPlatformLazy = true;
        return true;
    }

    public boolean isThirdPartMusic() {
        return false;
    }

    /**
     * Numeric ids below LOCAL_BEGIN_ID are returned unchanged, and a non-numeric id gives null.
     * Other ids take the title of the cached download record, or null without one.
     */
    public String getPlatformMusicID() {
        try {
            if (!TextUtils.isEmpty(musicID) && Long.valueOf(musicID) < LOCAL_BEGIN_ID) {
                return musicID;
            }
        } catch (Exception e) {
            return null;
        }

        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }
        return brief.getTitle();
    }


    /**
     * Set by the constructor and setLocal; isLocal() reads it only when the download cache has no
     * copy of this track.
     */
    boolean isLocal;

    /**
     * Prefers the cached copy for this id: a cached platform track is never local, and otherwise
     * the cached copy's own flag decides.
     */
    public boolean isLocal() {
        Music music = DownloadCacheManager.getInstance().getMusic(this.getMusicID());
        if (music == null) {
            return isLocal;
        }
        if (music.isPlatform()) {
            return false;
        }
        return music.isLocal;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public int getPermission() {
        return permission;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isAbleStreaming() {
        return isAllow(PERMISSIONS_STREAM_BASE);
    }

    public boolean isAblePurchase() {
        return isAllow(PERMISSIONS_PAY);
    }

    @Override
    public boolean isAbleSubscribe() {
        return isAllow(PERMISSIONS_UNLIMITED_SUBS);
    }

    @Override
    public boolean isAbleFreeDownload() {
        return isAllow(PERMISSIONS_FREE_DWONLOAD);
    }

    public boolean isAbleLiteSubscribe() {
        return isAllow(PERMISSIONS_LITE_MONTH_SUBS);
    }

    /**
     * Needs a cached platform copy. For file version 0, the DRM flag decides; any other version
     * counts as downloaded.
     */
    public boolean isDownloaded() {
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(this.getMusicID());
        if (musicFile == null) return false;
        if (!musicFile.isPlatform()) return false;
        if (musicFile.getFileVersion() == 0) {
            return musicFile.isDrm();
        }
        return true;
    }

    /**
     * Free-download tracks are never invalid. Otherwise the track is invalid when it is
     * lite-subscription-only and the user has no subscription, or is unlimited-subscription and
     * the user's level is not 1. A version 0 file also needs DRM. A track with neither
     * subscription bit returns false here and in isValidDownloaded.
     */
    public boolean isUnValidDownloaded() {
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(musicID);
        if (musicFile == null) return false;
        if (!musicFile.isPlatform()) return false;

        if (musicFile.isAbleFreeDownload()) return false;

        boolean hasLiteSub = musicFile.isAbleLiteSubscribe() && !UserManager.getInstance().hasSubscription();
        boolean hasUnlimited = musicFile.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() != 1;
        if (musicFile.getFileVersion() == 0) {
            return musicFile.isDrm() && (hasUnlimited || hasLiteSub);
        } else {
            return hasUnlimited || hasLiteSub;
        }
    }

    /**
     * Mirrors isUnValidDownloaded with the user conditions reversed. For example, permission 0x04
     * with subscription level 1 on a version 2 file gives true, while the same file at level 2
     * gives false. A version 0 file must also be DRM.
     */
    public boolean isValidDownloaded() {
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(musicID);
        if (musicFile == null) return false;
        if (!musicFile.isPlatform()) return false;

        if (musicFile.isAbleFreeDownload()) return true;

        boolean hasLiteSub = musicFile.isAbleLiteSubscribe() && UserManager.getInstance().hasSubscription();
        boolean hasUnlimited = musicFile.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() == 1;
        if (musicFile.getFileVersion() == 0) {
            return musicFile.isDrm() && (hasUnlimited || hasLiteSub);
        } else {
            return hasUnlimited || hasLiteSub;
        }
    }

    /**
     * Only a cached platform file of version 0 without DRM counts as purchased; every other
     * version returns false.
     */
    public boolean isPurchase() {
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(this.getMusicID());
        if (musicFile == null) return false;
        if (!musicFile.isPlatform()) return false;

        if (musicFile.getFileVersion() == 0) {
            return !musicFile.isDrm();
        }
        return false;
    }


    @Override
    public boolean isAllow(int permission) {
        return (this.permission & permission) == permission;
    }

    @Override
    public boolean isNotAllow(int permission) {
        return (permission & this.permission) == 0;
    }

    public long getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(long streamCount) {
        this.streamCount = streamCount;
    }

    public int getExplicit() {
        return explicit;
    }

    public void setExplicit(int explicit) {
        this.explicit = explicit;
    }

    public boolean isExplicit() {
        // Only the value 1 counts as explicit.
        return explicit == 1;
    }

    /**
     * Falls back to the cached record's video; null when neither exists.
     */
    public Video getVideo() {
        if (video != null) {
            return video;
        }
        DownloadInfoBundle brief = DownloadCacheManager.getInstance().getDownloadProgress(musicID);
        if (brief == null) {
            return null;
        }

        return brief.getVideo();
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getAggregator() {
        return aggregator;
    }

    public void setAggregator(String aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public String getCpID() {
        return cpID;
    }

    public void setCpID(String cpID) {
        this.cpID = cpID;
    }

    public String getIsBoomSing() {
        return isBoomSing;
    }

    public void setIsBoomSing(String isBoomSing) {
        this.isBoomSing = isBoomSing;
    }

    public String getLiftNum() {
        return liftNum;
    }

    public void setLiftNum(String liftNum) {
        this.liftNum = liftNum;
    }

    public long getBoomSingPlays() {
        return boomSingPlays;
    }

    public void setBoomSingPlays(long boomSingPlays) {
        this.boomSingPlays = boomSingPlays;
    }

    public boolean isPlatformLazy() {
        return isPlatformLazy;
    }

    /**
     * Writes the memo directly: false makes the next isPlatform() re-evaluate, and true makes it
     * report platform with no checks.
     */
    public void setPlatformLazy(boolean platformLazy) {
        isPlatformLazy = platformLazy;
    }

    public long getLdSize() {
        return ldSize;
    }

    public void setLdSize(long ldSize) {
        this.ldSize = ldSize;
    }

    public long getMdSize() {
        return mdSize;
    }

    public void setMdSize(long mdSize) {
        this.mdSize = mdSize;
    }

    public long getHdSize() {
        return hdSize;
    }

    public void setHdSize(long hdSize) {
        this.hdSize = hdSize;
    }

    @Override
    public String getItemID() {
        return getMusicID();
    }

    @Override
    public String getBeanType() {
        return "MUSIC";
    }
}
