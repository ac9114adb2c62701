/*
 * Holds one podcast show's data. The factory fills it from a JSON object by reflection, matching
 * each non-final field name to a JSON key, and builds the nested author and season data with their
 * own factories. Image getters choose a URL each time they are called: a resized magic URL, the
 * cover, or the small, low or big icon ID, based on data-saver, network and prompt-level checks.
 * Permission checks test bits in the permission mask. Identity is the show ID, and getBeanType
 * returns "SHOW", which FavoriteCache uses as the key for filing shows.
 */
package com.obrerel.model.podcast;

import android.text.TextUtils;

import com.obrerel.model.Item;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ImageUrlUtils;

import prefs.ConfigPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowDTO extends Item {

    /**
     * Not read within this class. Because it is final, the reflective JSON factory skips it.
     */
    public static final int SHOW_TYPE_HISTORY = -1;
    /**
     * Final, so the reflective JSON loader skips it. A fixed value keeps Java serialization of
     * stored shows compatible when fields change.
     */
    private static final long serialVersionUID = 5568432947416014902L;

    private String smIconID;
    private PodcastCategory category;
    private long streamCount;
    private String showID;
    private String bgc;
    private long commentCount;
    private String showTitle;
    private String title;
    private String bigIconID;
    private String cover;
    private int playCount = 0;

    private int remindStatus;
    private String picColor;
    private Author beAuthor;
    private String description;
    private long collectCount;
    private int type;
    private long episodeCount;
    private long pubDate;
    private int showType;
    private List<SeasonDTO> seasons;
    private String author;
    private String lowIconID;
    /**
     * Bit mask read by isAllow. Every bit of the requested operation must be set for the check to
     * pass.
     */
    private int permission;

    /**
     * Walks ShowDTO and then each superclass up to Object, so inherited Item fields are filled
     * from the same JSON object. Returns null for null input. If Field.set rejects a scalar value,
     * the exception propagates to the caller.
     */
    public static ShowDTO initShowDTOFromJSON(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) return null;
        ShowDTO dto = new ShowDTO();
        for (Class<?> cls = ShowDTO.class; cls != null && cls != Object.class;
                cls = cls.getSuperclass()) {
            Field[] fs = cls.getDeclaredFields();
            for (Field f : fs) {
                // Final fields cannot be set and are skipped. Keys are the Java field names, so
                // renaming a field changes which JSON key it reads.
                if (Modifier.isFinal(f.getModifiers())) continue;
                // Needed because the fields are private.
                f.setAccessible(true);
                String key = f.getName();
                Object obj = jsonObject.opt(key);
                // Only beAuthor and seasons get nested conversion. Any other JSON object or array
                // value, such as one for category, is ignored and leaves the field unset.
                if (obj instanceof JSONObject) {
                    if ("beAuthor".equals(key)) {
                        f.set(dto, Author.initAuthorFromJSON((JSONObject) obj));
                    }
                } else if (obj instanceof JSONArray) {
                    if ("seasons".equals(key)) {
                        f.set(dto, SeasonDTO.initSeasonDTOFromJSON((JSONArray) obj));
                    }
                } else if (obj != null && obj != JSONObject.NULL) {
                    // Scalars go in unchanged, so the JSON type must match the field type. A
                    // missing key or JSON null leaves the field at its default value.
                    f.set(dto, obj);
                }
            }
        }
        return dto;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ShowDTO) {
            // Equality depends only on showID. FavoriteCache removes shows from its list through
            // this equals.
            return ((ShowDTO) o).getShowID().equals(showID);
        }

        return false;
    }

    @Override
    public boolean isAbleFreeDownload() {
        return isAllow(8);
    }

    public boolean isAbleSubDownload() {
        return isAllow(4);
    }

    @Override
    public boolean isAllow(int operation) {
        // Example: permission 12 (bits 8 and 4) passes isAllow(8) and isAllow(4). Permission 8
        // fails isAllow(4) because 8 & 4 is 0. An operation of 0 always passes.
        if ((permission & operation) == operation) {
            return true;
        }
        return false;
    }

    public String getAuthor() {
        return author;
    }

    public Author getBeAuthor() {
        return beAuthor;
    }

    public String getBgc() {
        return bgc;
    }

    public String getBigIconID() {
        return bigIconID;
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
     * Prefers the inherited magic URL resized for the given mark. Without one, it falls back to
     * the small icon ID, which is not resized.
     */
    public String getCover(String mark) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), mark);
        } else {
            return getSmIconID();
        }
    }

    public String getDescription() {
        return description;
    }

    public long getEpisodeCount() {
        return episodeCount;
    }

    /**
     * Flattens all seasons' episodes in season order, skipping null seasons. Returns null when
     * there are no seasons, but an empty list when seasons exist and none has episodes.
     */
    public List<Episode> getEpisodeList() {
        if (seasons == null || seasons.isEmpty()) {
            return null;
        }

        List<Episode> episodes = new ArrayList<>();
        for (int i = 0; i < seasons.size(); i++) {
            SeasonDTO seasonDTO = seasons.get(i);
            if (seasonDTO != null
                    && seasonDTO.getEpisodes() != null
                    && !seasonDTO.getEpisodes().isEmpty()) {
                episodes.addAll(seasonDTO.getEpisodes());
            }
        }
        return episodes;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public int getPermission() {
        return permission;
    }

    public String getPicColor() {
        return picColor;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getPubDate() {
        return pubDate;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public List<SeasonDTO> getSeasons() {
        return seasons;
    }

    public String getShowID() {
        return showID;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public int getShowType() {
        return showType;
    }

    public String getSmIconID() {
        return smIconID;
    }

    /**
     * Same choice as getCover(String): the resized magic URL, otherwise the small icon ID.
     */
    public String getSmIconId(String mark) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), mark);
        }
        return getSmIconID();
    }

    public String getSmIconIdOrLowIconId() {
        // The data-saver preference defaults to true when unset, so on a slow network the low icon
        // is used whenever one exists. Otherwise prompt level 1 forces the small icon. Without it,
        // the low icon wins when present.
        if (ConfigPreferences.getInstance().getBoolean("palmmusic", "preferences_key_data_saver", true)
                && !TextUtils.isEmpty(lowIconID)
                && AppUtils3.isSlowNetwork()) {
            return lowIconID;
        } else if (AppUtils2.shouldShowPromptLevel1()) {
            return smIconID;
        } else {
            if (!TextUtils.isEmpty(lowIconID)) {
                return lowIconID;
            } else {
                return smIconID;
            }
        }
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

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBeAuthor(Author beAuthor) {
        this.beAuthor = beAuthor;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    public void setCategory(PodcastCategory category) {
        this.category = category;
    }

    public void setCollectCount(long collectCount) {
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

    /**
     * Takes an int although the field is a long; the value is widened on assignment.
     */
    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public void setSeasons(List<SeasonDTO> seasons) {
        this.seasons = seasons;
    }

    public void setShowID(String showID) {
        this.showID = showID;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }

    public void setStreamCount(long streamCount) {
        this.streamCount = streamCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Order of preference: the explicit cover, then the big icon under prompt level 2, otherwise
     * the small icon, falling back to the big icon when the small one is empty.
     */
    public String getCover() {
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }

        if (AppUtils2.shouldShowPromptLevel2()) {
            return getBigIconID();
        } else {
            if (!TextUtils.isEmpty(smIconID)) {
                return smIconID;
            } else {
                return getBigIconID();
            }
        }
    }

    @Override
    public String getItemID() {
        // FavoriteCache builds its membership key from the bean type and this ID, e.g. "SHOW" and
        // "42" give "SHOW42".
        return getShowID();
    }

    @Override
    public String getBeanType() {
        return "SHOW";
    }
}
