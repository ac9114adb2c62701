/*
 * Podcast episode model holding metadata, ld, md and hd stream sources with their sizes, a
 * permission bit mask and download state. initEpisodeFromJSON fills it by reflection, so each JSON
 * key must match a field name, such as addTime. Getters choose cover, icon and stream quality from
 * user settings and network checks. Download checks judge the record cached in
 * DownloadCacheManager under episodeID, while file paths are built lazily and kept in fields.
 */
package com.obrerel.model.podcast;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.QualityPrefs;
import com.obrerel.util.AppUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ImageUrlUtils;
import com.google.gson.Gson;

import prefs.ConfigPreferences;

import app.net.HostConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Episode extends Item {

    /**
     * Joined with "_" and HostConfig.environment to make the uid that isUnLoginFreeDownload tests
     * for; because it is final, the JSON reader skips it.
     */
    public static final String FAKE_EPISODE_ID="-1";
    private static final long serialVersionUID = -131311068407409726L;

    /**
     * Identity of the episode: equals, getItemID and the DownloadCacheManager lookups all go
     * through this value.
     */
    private String episodeID;

    private String title;

    private String smIconID;

    private String bigIconID;

    private String cover;

    private String picColor;

    private String adImgID;

    private int duration;

    private String description;

    private int explicit;

    private int episodeNo;

    private int seasonNo;

    private long streamCount;

    private long playTimes = 0;

    /**
     * Whether each of the three source IDs is empty decides which tiers getCurQuality can return.
     */
    private String ldStreamSourceID;

    private long ldStreamSize;

    private String mdStreamSourceID;

    private long mdStreamSize;

    private String hdStreamSourceID;

    private long hdStreamSize;

    private long collectCount;

    /**
     * Bit mask tested by isAllow and isNotAllow, with bit 4 for isAbleSubscribe, 8 for
     * isAbleFreeDownload and 32 for isAbleLiteSubscribe.
     */
    private int permission;

    private int block;

    private long addTime;

    private int type;

    /**
     * Defaults to true, and the JSON reader writes a primitive only when its key holds a value, so
     * a payload without bpResource keeps true.
     */
    private boolean bpResource = true;

    /**
     * The JSON reader builds nested objects only for beAuthor and beShow, so this stays null
     * unless setCategory is called.
     */
    private PodcastCategory category;

    /**
     * Its name feeds both download path builders, and an empty author name is used when it is
     * null.
     */
    private Author beAuthor;

    private ShowDTO beShow;

    private long commentCount;

    private String htmlContent;

    private String author;

    private long pubDate;

    private String lowIconID;

    private String bgc;

    // 下载
    private String localFile;

    private String downloadID;

    private String downloadingFilePath;

    /**
     * Part of both download paths and compared by isUnLoginFreeDownload; addDownload replaces it
     * only while it and downloadID are empty, or when isDrm is already on.
     */
    private String uid;

    /**
     * Package-private; addDownload switches it on, and it is passed to both path builders.
     */
    boolean isDrm;

    private boolean isPlayerOver;

    public String getAdImgID() {
        return adImgID;
    }

    /**
     * Backed by addTime, which is also the JSON key the reflective reader looks up.
     */
    public long getAddTimes() {
        return addTime;
    }

    public String getAuthor() {
        return author;
    }

    public Author getBeAuthor() {
        return beAuthor;
    }

    public ShowDTO getBeShow() {
        return beShow;
    }

    /**
     * Returns null when no show is attached, whereas getShowID returns an empty string.
     */
    public String getBeShowTitle() {
        if(beShow!=null) {
            return  beShow.getTitle();
        }
        return null;
    }

    public String getBgc() {
        return bgc;
    }

    public String getBigIconID() {
        return bigIconID;
    }

    public int getBlock() {
        return block;
    }

    public PodcastCategory getCategory() {
        return category;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    /**
     * An explicit cover wins. Otherwise shouldShowPromptLevel2 selects the big icon, and failing
     * that the small icon is used unless it is empty, in which case the big icon is the fallback.
     */
    public String getCover() {
        if (!TextUtils.isEmpty(cover)) return cover;

        if (AppUtils2.shouldShowPromptLevel2()) {
            return getBigIconID();
        } else {
            if (TextUtils.isEmpty(smIconID)) return getBigIconID();
            return smIconID;
        }
    }

    /**
     * Ignores the cover field: a non-empty inherited getIconMagicUrl is resized to defaultSize,
     * and otherwise the plain small icon ID is returned, the same as in getSmIconID(String).
     */
    public String getCover(String defaultSize) {
        if (!TextUtils.isEmpty(getIconMagicUrl()))
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), defaultSize);
        return getSmIconID();
    }

    @Override
    public String getCurQuality(boolean isCoverQuality) {
        // true reads QualityPrefs.getAudioLevel and false reads getMusicQuality.
        String cur = isCoverQuality ? QualityPrefs.getAudioLevel() : QualityPrefs.getMusicQuality();
        // Each preferred tier falls back to the nearest tier with a source: ld tries ld, md, hd;
        // md tries md, ld, hd; hd tries hd, md, ld. For example, a preference of hd with only
        // ldStreamSourceID set gives ld.
        if ("ld".equals(cur)) {
            if (!TextUtils.isEmpty(ldStreamSourceID))
                return "ld";
            else if (!TextUtils.isEmpty(mdStreamSourceID))
                return "md";
            else if (!TextUtils.isEmpty(hdStreamSourceID))
                return "hd";
        } else if ("md".equals(cur)) {
            if (!TextUtils.isEmpty(mdStreamSourceID))
                return "md";
            else if (!TextUtils.isEmpty(ldStreamSourceID))
                return "ld";
            else if (!TextUtils.isEmpty(hdStreamSourceID))
                return "hd";
        } else if ("hd".equals(cur)) {
            if (!TextUtils.isEmpty(hdStreamSourceID))
                return "hd";
            else if (!TextUtils.isEmpty(mdStreamSourceID))
                return "md";
            else if (!TextUtils.isEmpty(ldStreamSourceID))
                return "ld";
        }
        // Reached when the preference is none of ld, md or hd, or when all three source IDs are
        // empty, so md can be returned even without an md source.
        return "md";
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builds the temp path once from title, author name, isDrm and uid, then reuses it, so later
     * changes to those fields take effect only after clearDownloadingFilePath.
     */
    public String getDownloadingFilePath() {
        if (downloadingFilePath != null)
            return downloadingFilePath;
        else {
            String title = getTitle();
            String authorName = beAuthor == null ? "" : beAuthor.getName();
            downloadingFilePath = CacheFiles.getTempDownloadPath(title, authorName, "EPISODE", isDrm, uid,
                    ".bp");
            return downloadingFilePath;
        }
    }

    public int getDuration() {
        return duration;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    public int getExplicit() {
        return explicit;
    }

    /**
     * Takes the same inputs as getDownloadingFilePath but goes through getDownloadPath; the result
     * is cached in localFile, which setLocalFile can also set, and an empty or null value is
     * rebuilt on the next call.
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(localFile)) {
            String title = getTitle();
            String authorName = beAuthor == null ? "" : beAuthor.getName();
            localFile = CacheFiles.getDownloadPath(title, authorName, "EPISODE", isDrm, uid,
                    ".bp");
        }
        return localFile;
    }

    public long getHdStreamSize() {
        return hdStreamSize;
    }

    public String getHdStreamSourceID() {
        return hdStreamSourceID;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public long getLdStreamSize() {
        return ldStreamSize;
    }

    public String getLdStreamSourceID() {
        return ldStreamSourceID;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public long getMdStreamSize() {
        return mdStreamSize;
    }

    public String getMdStreamSourceID() {
        return mdStreamSourceID;
    }

    @Override
    public long getMediaSizeByQuality(String quality) {
        // Any other quality string, or null, gives 0, and so does a tier whose size was never set.
        if ("ld".equals(quality)) {
            return ldStreamSize;
        } else if ("md".equals(quality)) {
            return mdStreamSize;
        } else if ("hd".equals(quality)) {
            return hdStreamSize;
        }

        return 0;
    }

    public int getPermission() {
        return permission;
    }

    public String getPicColor() {
        return picColor;
    }

    public long getPlayTimes() {
        return playTimes;
    }

    public long getPubDate() {
        return pubDate;
    }

    public int getSeasonNo() {
        return seasonNo;
    }

    public String getShowID() {
        return beShow != null?beShow.getShowID():"";
    }

    public String getSmIconID() {
        return smIconID;
    }

    public String getSmIconID(String defaultSize) {
        if (!TextUtils.isEmpty(getIconMagicUrl()))
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), defaultSize);
        return getSmIconID();
    }

    public String getSmIconIdOrLowIconId() {
        // The low icon is forced only when the data saver preference (default true), a non-empty
        // lowIconID and a slow network all hold.
        if (ConfigPreferences.getInstance().getBoolean("palmmusic", "preferences_key_data_saver", true)
                && !TextUtils.isEmpty(lowIconID)&&AppUtils3.isSlowNetwork()){
            return lowIconID;
        }
        // Otherwise shouldShowPromptLevel1 keeps the small icon, and without it the low icon is
        // preferred whenever it is present.
        return AppUtils2.shouldShowPromptLevel1() ? smIconID : !TextUtils.isEmpty(lowIconID)?lowIconID:smIconID;
    }

    public long getStreamCount() {
        return streamCount;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean isAbleFreeDownload() {
        return isAllow(8);
    }

    public boolean isAbleLiteSubscribe() {
        return isAllow(32);
    }

    @Override
    public boolean isAbleSubscribe() {
        return isAllow(4);
    }

    @Override
    public boolean isAllow(int value) {
        // True only when every bit of value is set: with permission 12, isAllow(8) and isAllow(4)
        // are true, but isAllow(32) and isAllow(40) are false.
        return (permission & value) == value;
    }

    public boolean isBpResource() {
        return bpResource;
    }

    public boolean isDownloaded() {
        // Checks only that a cached download record exists under this ID, with no file or
        // permission check.
        Episode episode = DownloadCacheManager.getInstance().getEpisode(getEpisodeID());
        return episode != null;
    }

    public boolean isDrm() {
        return isDrm;
    }

    public boolean isExistFilePath() {
        // May build and cache localFile as a side effect, and is true only for an existing regular
        // file.
        String filePath = getFilePath();
        if (filePath == null)
            return false;
        File f = new File(filePath);
        return f.exists() && f.isFile();
    }

    public boolean isExplicit() {
        return explicit == 1;
    }

    @Override
    public boolean isNotAllow(int value) {
        // True only when no bit of value is set, so it is not the negation of isAllow: with
        // permission 8, a value of 40 makes both isAllow and isNotAllow false.
        return (value & permission)==0;
    }

    public boolean isPlayerOver() {
        return isPlayerOver;
    }

    public boolean isUnLoginFreeDownload() {
        // Matches a uid equal to "-1_" plus HostConfig.environment; a null uid gives false.
        return (FAKE_EPISODE_ID + "_" + HostConfig.environment).equals(uid);
    }

    /// 本地已有下载记录, 但记录已失效
    public boolean isUnValidDownloaded() {
        // Judges the cached record's permissions, not this instance's. It is true when a record
        // exists without the free bit and either has the lite bit while hasSubscription is false,
        // or has the subscribe bit while the subscription level is not 1. A record with none of
        // bits 8, 4 and 32 gives false.
        Episode episode = DownloadCacheManager.getInstance().getEpisode(episodeID);
        if (episode == null)
            return false;
        if (episode.isAbleFreeDownload())
            return false;

        int hasLiteDownload = 0;
        if (episode.isAbleLiteSubscribe()) {
            if (!UserManager.getInstance().hasSubscription()) {
                hasLiteDownload = 1;
            }
        }
        int hasPremiumDownload = 0;
        if (episode.isAbleSubscribe()) {
            if (UserManager.getInstance().getSubscriptionLevel() != 1) {
                hasPremiumDownload = 1;
            }
        }

        return hasLiteDownload + hasPremiumDownload != 0;
    }

    /**
     * 本地已有下载记录, 并且记录有效
     */
    public boolean isValidDownloaded() {
        // Uses the same record and bits but is not the exact negation of isUnValidDownloaded: with
        // both lite and subscribe bits, hasSubscription true and a level other than 1, both
        // methods return true.
        Episode episode = DownloadCacheManager.getInstance().getEpisode(episodeID);
        if (episode == null) return false;
        if (episode.isAbleFreeDownload()) {
            return true;
        }
        int hasLiteDownload = 0;
        if (episode.isAbleLiteSubscribe()) {
            hasLiteDownload = UserManager.getInstance().hasSubscription() ? 1 : 0;
        }
        int hasPremiumDownload = 0;
        if (episode.isAbleSubscribe()) {
            hasPremiumDownload = (UserManager.getInstance().getSubscriptionLevel() == 1 ? 1 : 0);
        }
        return (hasLiteDownload + hasPremiumDownload > 0);

    }

    public void addDownload(String uid, String downloadID) {
        // Only an episode with no downloadID and no uid, or one already marked DRM, takes the new
        // values; for example, a non-DRM episode with uid "u1" keeps that uid and stays non-DRM.
        if ((!TextUtils.isEmpty(this.downloadID) || !TextUtils.isEmpty(this.uid)) && !isDrm)
            return;

        isDrm = true;
        this.uid = uid;
        this.downloadID = downloadID;
    }

    public void clearDownloadingFilePath() {
        downloadingFilePath = null;
    }
    public void setAdImgID(String adImgID) {
        this.adImgID = adImgID;
    }

    public void setAddTimes(long addTime) {
        this.addTime = addTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBeAuthor(Author beAuthor) {
        this.beAuthor = beAuthor;
    }

    public void setBeShow(ShowDTO beShow) {
        this.beShow = beShow;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setBpResource(boolean bpResource) {
        this.bpResource = bpResource;
    }

    public void setCategory(PodcastCategory category) {
        this.category = category;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }

    public void setExplicit(int explicit) {
        this.explicit = explicit;
    }

    public void setHdStreamSize(long hdStreamSize) {
        this.hdStreamSize = hdStreamSize;
    }

    public void setHdStreamSourceID(String hdStreamSourceID) {
        this.hdStreamSourceID = hdStreamSourceID;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setLdStreamSize(int ldStreamSize) {
        this.ldStreamSize = ldStreamSize;
    }

    public void setLdStreamSourceID(String ldStreamSourceID) {
        this.ldStreamSourceID = ldStreamSourceID;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public void setMdStreamSize(long mdStreamSize) {
        this.mdStreamSize = mdStreamSize;
    }

    public void setMdStreamSourceID(String mdStreamSourceID) {
        this.mdStreamSourceID = mdStreamSourceID;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    public void setPlayerOver(boolean isPlayerOver) {
        this.isPlayerOver = isPlayerOver;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public void setSeasonNo(int seasonNo) {
        this.seasonNo = seasonNo;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the episode ID alone, and the other episode's ID must be non-null
        // because equals is called on it.
        if (obj instanceof Episode) {
            Episode episode = (Episode) obj;
            return episode.getEpisodeID().equals(episodeID);
        } else {
            return false;
        }
    }
    /**
     * 初始化列表
     */
    public static List<Episode> initEpisodeFromJSON(JSONArray array) throws Exception {
        // A null or empty array returns null rather than an empty list, and elements that are not
        // objects come back null from optJSONObject and are dropped, so the list can be shorter
        // than the array.
        if (array == null)
            return null;
        int length = array.length();
        if (length == 0)
            return null;
        List<Episode> list = new ArrayList<Episode>(length);
        for (int i = 0; i < length; i++) {
            Episode episode = initEpisodeFromJSON(array.optJSONObject(i));
            if (episode != null)
                list.add(episode);
        }

        return list;
    }
    /**
     * 初始化实体类
     */
    public static Episode initEpisodeFromJSON(JSONObject jsonObj) throws Exception {
        if (jsonObj == null)
            return null;
        Episode episode = new Episode();

        // Walks from Episode up through each superclass, so fields declared in Item are filled
        // from matching keys as well.
        for (Class<?> cls = Episode.class; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields such as serialVersionUID and FAKE_EPISODE_ID are skipped.
                if (Modifier.isFinal(m))
                    continue;
                f.setAccessible(true);
                String name = f.getName();
                Object object = jsonObj.opt(name);
                if (object instanceof JSONObject) {
                    // Only beAuthor and beShow get nested builders; a nested object under any
                    // other key, such as category, leaves that field unchanged, and arrays are
                    // ignored for every field.
                    if ("beAuthor".equals(name)) {
                        f.set(episode, Author.initAuthorFromJSON((JSONObject) object));
                    } else if ("beShow".equals(name)) {
                        f.set(episode, ShowDTO.initShowDTOFromJSON((JSONObject) object));
                    }
                } else if (object instanceof JSONArray) {

                } else {
                    // Scalars go in as-is; a missing key or JSON null gives null, which leaves
                    // primitive fields at their default. Field.set throws
                    // IllegalArgumentException when the value cannot unwrap or widen to the field,
                    // such as a Long into an int. An Integer into a long field widens.
                    if (object == JSONObject.NULL)
                        object = null;
                    if (object != null || !f.getType().isPrimitive())
                        f.set(episode, object);
                }
            }
        }

        return episode;
    }
    public static Episode newEpisode(Episode episode) {
        if (episode == null)
            return null;
        Episode newEpisode = new Episode();
        try {
            return AppUtils.copyFields(newEpisode, episode);
        } catch (Exception e) {
            // If copyFields throws, a Gson serialize-and-parse round trip builds the copy instead.
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(episode), Episode.class);
        }

    }

    @Override
    public String getItemID() {
        return getEpisodeID();
    }

    @Override
    public String getBeanType() {
        // The same type string is passed to CacheFiles when the download paths are built.
        return "EPISODE";
    }
}
