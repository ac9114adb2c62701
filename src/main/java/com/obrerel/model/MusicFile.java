/*
 * Extends Music with the state of one concrete audio file: the raw local audio ID, the file path,
 * download and DRM identifiers, the owning user, a third-party format suffix and tag metadata.
 * Static factories build instances from a scanned ID, from Gson JSON plus a file path,
 * reflectively from a JSONObject, or from a plain Music. The list factories reuse instances held
 * by DownloadCacheManager. Ownership hinges on bpSuffix: when it is empty, uid is the owner,
 * otherwise sharedAfid is, and getRealUid, reset2CurrentUser, isBelongToMine and both path
 * builders follow that choice. File paths are computed on first request and cached in localFile
 * and downloadingFilePath.
 */
package com.obrerel.model;

import android.text.Html;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.LocalMediaScanner;
import com.google.gson.Gson;

import app.net.HostConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFile extends Music {
    private static final long serialVersionUID = 6560206332818971311L;
    private Video beVideo;
    /**
     * Starts at 0; addDownload raises it to 1 when it takes its DRM branch.
     */
    int fileVersion = 0;
    private String localMusicID;
    private String localFile;
    /**
     * Passed to both CacheFiles path builders and set by addDownload; once true, every later
     * addDownload call overwrites the download IDs.
     */
    boolean isDrm;
    private String refrenceCol;
    private String fileTargetId;
    private String downloadID;
    private String albumID;
    private String albumDownloadID;
    /**
     * Besides the login-free marker, "-2" marks a directory-scanned shared file; uid only counts
     * as owner while bpSuffix is empty.
     */
    private String uid;//免登录下载uid=-1_environment
    /**
     * Owner in place of uid whenever bpSuffix is non-empty; addDownload stores afId here.
     */
    private String sharedAfid;
    /**
     * A non-empty value switches getRealUid and reset2CurrentUser from uid to sharedAfid;
     * addDownload sets it to ".bps".
     */
    private String bpSuffix;
    /**
     * Filled lazily by getDownloadingFilePath and kept until clearDownloadingFilePath sets it back
     * to null.
     */
    private String downloadingFilePath;
    private long size;
    private int colID;
    private long playTimes=0;
    private int duration;
    private String genre;
    private String year;
    private String artist;
    private String albumt;
    private String metaTitle;
    private String recordLabel;
    private String uriStr;
    private String sharedQuality;
    private String labelName;
    private String sharedDeviceid;
    /**
     * A non-zero value makes getExtJson emit a JSON object; the list factories reset it to 0 or to
     * the given mix ID.
     */
    private long songMixesId;
    private String tryTrackUrl;
    private long addTimes;
    private boolean isSharedPermissionSync;
    /**
     * When true, getThirdPartSuffix and isThirdPartMusic force thirdPartSuffix to ".bpc".
     */
    private boolean isBpc;// 是否bpc
    private String thirdPartSuffix; // 第三方音乐后缀
    private String channel;
    private boolean isExternPlaySingleMusic; // 是否外链播放的单曲
    public boolean isChoose;

    /**
     * The Music ID gets the local offset from addLocalMusicID, while localMusicID keeps the raw
     * scanned value, so for numeric IDs the two differ by 1000000000.
     */
    public MusicFile(String localMusicID, String musicName, String localFile) {
        super(addLocalMusicID(localMusicID, false), musicName, true);
        this.localMusicID = localMusicID;

        this.localFile = localFile;
    }

    /**
     * Shifts numeric IDs into separate ranges: "123" becomes "1000000123", or "2000000123" when
     * third is true. A null, non-numeric or out-of-long-range string makes parseLong throw, and
     * the input is returned unchanged.
     */
    private static String addLocalMusicID(String localMusicID, boolean third) {
        try {
            long tmp = Long.parseLong(localMusicID);/**区分第三方下载或者本地audioID加密*/
            tmp = tmp + 1000000000L + (third ? 1000000000L : 0);
            localMusicID = String.valueOf(tmp);
        } catch (Exception e) {
        }
        return localMusicID;
    }

    public MusicFile(String musicID, String musicName) {
        super(musicID, musicName, false);
    }

    /**
     * Returns null for an empty path before any parsing. The parsed musicID becomes localMusicID,
     * and the Music ID moves into the third-party range, so 55 becomes 2000000055. Only the path
     * suffix decides the format: ".bpc" sets the bpc flag, and ".bpp" or ".dm" set the suffix
     * ".bpp". Each fills a default channel only when none was parsed. Any other path leaves the
     * suffix and channel as parsed.
     */
    public static MusicFile newInstance(Gson gson, String json, String localFile) {
        if (TextUtils.isEmpty(localFile)) return null;
        MusicFile musicFile = gson.fromJson(json, MusicFile.class);
        String musicId = String.valueOf(musicFile.getMusicID());
        musicFile.setLocalMusicID(musicId);
        musicFile.setMusicID(addLocalMusicID(musicId, true));
        musicFile.setLocalFile(localFile);
        String oldChannel = musicFile.getChannel();
        if (localFile.endsWith(".bpc")) {
            musicFile.setBpc(true);
            musicFile.setThirdPartSuffix(".bpc");
            musicFile.setChannel(TextUtils.isEmpty(oldChannel) ? "Tecno_SDCard" : oldChannel);
        } else if (localFile.endsWith(".bpp") || localFile.endsWith(".dm")) {
            musicFile.setThirdPartSuffix(".bpp");
            musicFile.setChannel(TextUtils.isEmpty(oldChannel) ? "PHX" : oldChannel);
        }
        return musicFile;
    }

    /**
     * Round-trips through JSON so that Music properties land in the MusicFile fields of the same
     * name; fields that only the subclass has keep their defaults.
     */
    private static MusicFile fromMusic(Music music) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(music), MusicFile.class);
    }

    /**
     * Walks the declared fields of MusicFile and of each superclass below Object, reading the JSON
     * key of the same name for every non-final field. Nested objects are parsed only for video
     * (Video), beAlbum and beArtist (both Artist); other objects and every array are skipped. A
     * value the field's type can't take, such as a number for a String field, makes field.set
     * throw out of this method.
     */
    public static MusicFile initMusicFileFromJSON(JSONObject json) throws Exception {
        if (null == json) {
            return null;
        }

        // The two-argument constructor adds no local offset, so every ID comes straight from the
        // JSON.
        MusicFile music = new MusicFile(null, null);
        Class<?> cls = MusicFile.class;
        while (cls != null && cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    Object value = json.opt(fieldName);
                    if (value instanceof JSONObject) {
                        if ("video".equals(fieldName)) {
                            value = Video.initVideoFromJSON((JSONObject) value);
                            field.set(music, value);
                        } else if ("beAlbum".equals(fieldName)) {
                            value = Artist.initArtistFromJSON((JSONObject) value);
                            field.set(music, value);
                        } else if ("beArtist".equals(fieldName)) {
                            value = Artist.initArtistFromJSON((JSONObject) value);
                            field.set(music, value);
                        }
                    } else if (value instanceof JSONArray) {
                        // 数组字段不处理
                    } else if (value != null || !field.getType().isPrimitive()) {
                        // Reached when the value is non-null or the field is a reference type. A
                        // missing key therefore nulls reference fields, and primitives keep their
                        // defaults, because setting null into a primitive would throw.
                        field.set(music, value);
                    }
                }
            }
            // Moves up one class so that inherited Music fields are filled as well.
            cls = cls.getSuperclass();
        }
        return music;
    }

    /**
     * A MusicFile input is returned itself, not copied. Otherwise its fields are copied onto a new
     * instance, and if that copy throws, a Gson round-trip is used instead.
     */
    public static MusicFile newMusicFile(Music music) {
        if (music instanceof MusicFile) {
            return (MusicFile) music;
        } else {
            MusicFile musicFile = new MusicFile(music.getMusicID(), music.getName());
            try {
                return AppUtils.copyFields(musicFile, music);
            } catch (Exception e) {
                musicFile = fromMusic(music);
                return musicFile;
            }
        }
    }

    public static List<MusicFile> newMusicFiles(List<Music> musics) {
        return newMusicFiles(musics, "");
    }

    /**
     * 从DownloadCacheManager中取已创建的MusicFile对象 不存在时，创建新的MusicFile对象
     *
     * @param musics
     * @param refrenceCol
     * @return
     */
    public static List<MusicFile> newMusicFiles(List<Music> musics, String refrenceCol) {
        // A null list yields an empty list. Cached instances from DownloadCacheManager are
        // returned shared, with only their permission refreshed from the input, so the resets
        // below also change the cached object. Each item gets refrenceCol, an empty fileTargetId
        // and songMixesId 0, so its getExtJson returns "".
        List<MusicFile> musicFiles = new ArrayList<>();
        if (null == musics) {
            return musicFiles;
        }
        for (Music music : musics) {
            MusicFile tmp = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
            if (tmp != null) {
                tmp.setPermission(music.getPermission());
            } else {
                tmp = newMusicFile(music);
            }
            tmp.setRefrenceCol(refrenceCol);
            tmp.setFileTargetId("");
            tmp.setSongMixesId(0);
            musicFiles.add(tmp);
        }
        return musicFiles;
    }

    /**
     * @param musics
     * @param fileTargetId
     * @param songmixid
     * @return
     */
    public static List<MusicFile> newPrivateMusicFiles(List<Music> musics, String fileTargetId, long songmixid) {
        // Same cache lookup and sharing as newMusicFiles, but this context clears refrenceCol and
        // sets fileTargetId and songMixesId. With songmixid 7, each item's getExtJson returns
        // {"songmixID":7}.
        List<MusicFile> musicFiles = new ArrayList<>();
        if (null == musics) {
            return musicFiles;
        }
        for (Music music : musics) {
            MusicFile tmp = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
            if (tmp != null) {
                tmp.setPermission(music.getPermission());
            } else {
                tmp = newMusicFile(music);
            }
            tmp.setRefrenceCol("");
            tmp.setFileTargetId(fileTargetId);
            tmp.setSongMixesId(songmixid);
            musicFiles.add(tmp);
        }
        return musicFiles;
    }

    /**
     * @param afId
     * @param audioId
     * @param albumAudioId
     * @param downloadAlbumID
     */
    public void addDownload(String afId, String audioId, String albumAudioId, String downloadAlbumID) {
        // Applies only to a file with no downloadID, no uid and an incomplete album ID pair, or to
        // one already marked DRM; any other call changes nothing. Taking the branch sets bpSuffix
        // to ".bps", so afterwards getRealUid returns afId and the path builders receive isDrm
        // true. A file marked by belongToSharedScan has uid "-2", so it is skipped unless it is
        // already DRM.
        if ((TextUtils.isEmpty(downloadID) && TextUtils.isEmpty(uid) && (TextUtils.isEmpty(albumDownloadID) || TextUtils.isEmpty(albumID))) || isDrm) {
            this.fileVersion = 1;
            this.isDrm = true;
            this.sharedAfid = afId;
            this.downloadID = audioId;
            this.albumDownloadID = albumAudioId;
            this.albumID = downloadAlbumID;
            this.bpSuffix = ".bps";
        }
    }

    /**
     * 标记为目录扫描的共享音乐
     */
    public void belongToSharedScan() {
        // isSharedScan reads uid directly, so this marker counts even when bpSuffix makes
        // sharedAfid the real owner.
        this.uid = "-2";
    }

    @Override
    public String getArtist() {
        // The linked artist's name wins, even when that name is null; otherwise the local artist
        // tag is used, with null turned into "".
        String artist = "";
        String artistName;
        if (getBeArtist() != null) {
            artistName = super.getBeArtist().getName();
        } else {
            if (TextUtils.isEmpty(this.artist)) {
                artist = "";
            } else {
                artist = this.artist;
            }
            artistName = artist;
        }
        return artistName;
    }

    @Override
    public void formatName() {
        // While the local scanner runs, local items only have the HTML in metaTitle decoded; the
        // base formatting is skipped until scanning stops.
        if (isLocal && LocalMediaScanner.isScanning) {
            if (!TextUtils.isEmpty(metaTitle)) {
                metaTitle = Html.fromHtml(metaTitle).toString();
            }
        } else {
            super.formatName();
        }
    }

    @Override
    public String getName() {
        String nameStr;
        // Local items show metaTitle while a scan runs. A null from either source becomes
        // "Unknown", so callers such as isMatchSearchByKey never get null.
        if (isLocal && LocalMediaScanner.isScanning) {
            nameStr = metaTitle;
        } else {
            nameStr = super.getName();
        }
        return nameStr == null ? "Unknown" : nameStr;
    }

    /**
     * 是否属于当前用户
     *
     * @param userUid 当前用户uid
     * @return true存在于当前用户
     */
    public boolean isBelongToMine(String userUid) {
        // An empty real owner never matches, so such a file belongs to the user only when it is a
        // shared scan or a login-free download.
        String realUid = getRealUid();
        return isSharedScan() || isUnLoginFreeDownload() || (!TextUtils.isEmpty(realUid) && realUid.equals(userUid));
    }

    public void clearDownloadingFilePath() {
        downloadingFilePath = null;
    }

    /**
     * Example: with uid "9", sharedAfid "4" and bpSuffix ".bps", this returns "4"; with an empty
     * bpSuffix it returns "9".
     */
    public String getRealUid() {
        String realUid = "";
        if (TextUtils.isEmpty(bpSuffix)) {
            realUid = uid;
        } else {
            realUid = sharedAfid;
        }
        return realUid;
    }

    /**
     * 初始化字段
     *
     * @param userUid
     */
    public void reset2CurrentUser(String userUid) {
        // Writes the same slot that getRealUid reads, so after this call getRealUid returns
        // userUid.
        if (TextUtils.isEmpty(bpSuffix)) {
            uid = userUid;
        } else {
            sharedAfid = userUid;
        }
    }

    public String getAlbumt() {
        // beAlbum is typed Artist; its name wins when non-empty, otherwise the albumt tag is
        // returned, which may be null.
        Artist artist = getBeAlbum();
        String albumName = "";
        if (artist != null && !TextUtils.isEmpty(artist.getName())) {
            albumName = artist.getName();
        } else {
            albumName = this.albumt;
        }
        return albumName;
    }

    /**
     * Returns 0 when no artist is linked; getAlbumColID below does the same for the album.
     */
    public int getArtistID() {
        int colId = 0;
        if (getBeArtist() != null) {
            colId = getBeArtist().getColID();
        }
        return colId;
    }

    public int getAlbumColID() {
        int colId = 0;
        if (getBeAlbum() != null) {
            colId = getBeAlbum().getColID();
        }
        return colId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumt(String albumt) {
        this.albumt = albumt;
    }

    public void setExternPlaySingleMusic(boolean externPlaySingleMusic) {
        this.isExternPlaySingleMusic = externPlaySingleMusic;
    }

    public boolean isExternPlaySingleMusic() {
        return this.isExternPlaySingleMusic;
    }


    public void setBpSuffix(String bpSuffix) {
        this.bpSuffix = bpSuffix;
    }

    public String getBpSuffix() {
        return this.bpSuffix;
    }

    /**
     * 是否目录扫描后并且共享
     */
    public boolean isSharedScan() {
        return "-2".equals(this.uid);
    }

    /**
     * 文件路径是否存在
     *
     * @return true文件存在
     */
    public boolean isExistFilePath() {
        // getFilePath may compute and cache a download path as a side effect; a missing path or a
        // directory gives false.
        String filePath = getFilePath();
        if (filePath == null) return false;
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    public void setSharedPermissionSync(boolean sharedPermissionSync) {
        isSharedPermissionSync = sharedPermissionSync;
    }

    public boolean isSharedPermissionSync() {
        return this.isSharedPermissionSync;
    }


    public void setBpc(boolean bpc) {
        isBpc = bpc;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setThirdPartSuffix(String thirdPartSuffix) {
        this.thirdPartSuffix = thirdPartSuffix;
    }

    public String getThirdPartSuffix() {
        // The bpc flag overrides any stored suffix and is written back, so a stored ".bpp" is
        // replaced by ".bpc".
        if (isBpc) {
            thirdPartSuffix = ".bpc";
        }
        return thirdPartSuffix;
    }

    /**
     * 是否第三方音乐
     *
     * @return
     */
    @Override
    public boolean isThirdPartMusic() {
        // A bpc file counts even with no suffix stored; otherwise any non-empty suffix, whether
        // from newInstance or a setter, marks third-party music.
        if (isBpc) {
            thirdPartSuffix = ".bpc";
            return true;
        }

        if (TextUtils.isEmpty(thirdPartSuffix)) {
            return false;
        }
        return true;
    }

    /**
     * 免登录下载
     *
     * @return
     */
    public boolean isUnLoginFreeDownload() {
        // With environment "test" the marker is "-1_test". It is compared with getRealUid, so for
        // files with a bpSuffix the marker must be in sharedAfid; shared scans never count.
        String uuid = "-1" + "_" + HostConfig.environment;//-1下载标识,并且environment 环境匹配
        if (!isSharedScan() && uuid.equals(getRealUid())) {
            return true;
        }
        return false;
    }

    public int getColID() {
        return colID;
    }

    public void setColID(int colID) {
        this.colID = colID;
    }

    public String getSharedQuality() {
        return sharedQuality;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getRefrenceCol() {
        return refrenceCol;
    }

    public void setRefrenceCol(String refrenceCol) {
        this.refrenceCol = refrenceCol;
    }

    public void setSharedQuality(String sharedQuality) {
        this.sharedQuality = sharedQuality;
    }

    public void setSongMixesId(long songMixesId) {
        this.songMixesId = songMixesId;
    }

    public long getSongMixesId() {
        return this.songMixesId;
    }

    /**
     * 可预览的文件路径
     *
     * @return
     */
    public String getFilePath() {
        // A non-empty localFile is returned as is, and local items without one get it back empty
        // or null. Others get a download path built from the name, artist, DRM flag, real owner
        // and suffix. That path is cached into localFile, so later changes to those inputs don't
        // move it until setLocalFile replaces it.
        if (!TextUtils.isEmpty(localFile)) {
            return localFile;
        }
        if (isLocal) {
            return localFile;
        } else {
            localFile = CacheFiles.getDownloadPath(getName(), getArtist(), "MUSIC", isDrm, getRealUid(), bpSuffix);
        }
        return localFile;
    }

    public String getUriStr() {
        return uriStr;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public String getLocalMusicID() {
        // A null or empty ID reads as "0".
        if (TextUtils.isEmpty(localMusicID)) {
            return "0";
        }
        return localMusicID;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getDownloadingFilePath() {
        // Built from the same inputs as getFilePath, but through the temporary download path, and
        // cached until clearDownloadingFilePath is called.
        if (null != downloadingFilePath) {
            return downloadingFilePath;
        }
        downloadingFilePath = CacheFiles.getTempDownloadPath(getName(), getArtist(), "MUSIC", isDrm,
                getRealUid(), bpSuffix);
        return downloadingFilePath;
    }

    public long getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRecordLabel() {
        return recordLabel;
    }

    public void setRecordLabel(String recordLabel) {
        this.recordLabel = recordLabel;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public boolean isDrm() {
        return isDrm;
    }

    public String getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(String downloadID) {
        this.downloadID = downloadID;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getAlbumDownloadID() {
        return albumDownloadID;
    }

    public void setAlbumDownloadID(String albumDownloadID) {
        this.albumDownloadID = albumDownloadID;
    }

    public String getSharedDeviceid() {
        return sharedDeviceid;
    }

    public void setSharedDeviceid(String sharedDeviceid) {
        this.sharedDeviceid = sharedDeviceid;
    }

    public String getTryTrackUrl() {
        return tryTrackUrl;
    }

    public void setTryTrackUrl(String tryTrackUrl) {
        this.tryTrackUrl = tryTrackUrl;
    }

    public void setLocalMusicID(String localMusicID) {
        this.localMusicID = localMusicID;
    }

    public void setLocalMusicIDIfNull(String localMusicID) {
        // Only null counts as unset; an empty string is kept.
        if (this.localMusicID == null) {
            this.localMusicID = localMusicID;
        }
    }

    // 生成用户所在歌曲播放模式extJson
    public String getExtJson() {
        // Example: songMixesId 42 gives {"songmixID":42}; 0 gives "".
        String extJson = "";
        if (0 != songMixesId) {
            Map<String, Object> addMusicInfoHashMap = new HashMap<>();
            addMusicInfoHashMap.put("songmixID", songMixesId);
            Gson gson = new Gson();
            extJson = gson.toJson(addMusicInfoHashMap);
        }
        return extJson;
    }

    public Video getBeVideo() {
        return beVideo;
    }

    public void setBeVideo(Video beVideo) {
        this.beVideo = beVideo;
    }

    public long getAddTimes() {
        return addTimes;
    }

    public void setAddTimes(long addTimes) {
        this.addTimes = addTimes;
    }

    public String getFileTargetId() {
        return fileTargetId;
    }

    public void setFileTargetId(String fileTargetId) {
        this.fileTargetId = fileTargetId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getCoverColor(int def) {
        // A non-empty picColor on beAlbum is parsed to a color int; otherwise def is returned
        // unchanged.
        Artist artist = getBeAlbum();
        if (artist != null && !TextUtils.isEmpty(artist.getPicColor())) {
            new StringBuilder().append("getCoverColor: ").append(artist.getPicColor());
            def = AppUtils2.parseRgbColor(artist.getPicColor());
        }
        return def;
    }

    /**
     * Falls back to SkinAttribute.imgColor2 here, and to imgColor2_01 in getLockCoverColor.
     */
    public int getCoverColor() {
        return getCoverColor(SkinAttribute.imgColor2);
    }

    public int getLockCoverColor() {
        return getCoverColor(SkinAttribute.imgColor2_01);
    }

    public boolean isMatchSearchByKey(String key) {
        // Case-insensitive substring match, tried on the name, the linked artist name, the artist
        // tag, the linked album name and the album tag, in that order; the first hit returns true.
        // An empty key matches every file, because getName never returns null; a null key throws.
        if (this.getName().toLowerCase().contains(key.toLowerCase())) {
            return true;
        }
        key = key.toLowerCase();
        String artist = null;
        if (this.getBeArtist() != null){
            artist = this.getBeArtist().getName();
        }
        String album = null;
        if (this.getBeAlbum() != null){
            album = this.getBeAlbum().getName();
        }
        if (!TextUtils.isEmpty(artist) && artist.toLowerCase().contains(key)) {
            return true;
        }
        if (!TextUtils.isEmpty(this.artist) && this.artist.toLowerCase().contains(key)) {
            return true;
        }
        if (!TextUtils.isEmpty(album) && album.toLowerCase().contains(key)) {
            return true;
        }
        return !TextUtils.isEmpty(this.albumt) && this.albumt.toLowerCase().contains(key);
    }
}
