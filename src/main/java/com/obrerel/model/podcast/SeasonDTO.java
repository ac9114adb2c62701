/*
 * A podcast season, made of a season number and its episodes, built from JSON by a reflective
 * reader. The reader copies scalar keys that match field names and hands an episodes array to
 * Episode.initEpisodeFromJSON.
 */
package com.obrerel.model.podcast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonDTO implements Serializable {

    private static final long serialVersionUID = -535612346370505500L;

    private List<Episode> episodes;

    private int seasonNo;

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public int getSeasonNo() {
        return seasonNo;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public void setSeasonNo(int seasonNo) {
        this.seasonNo = seasonNo;
    }

    /**
     * 初始化列表
     */
    public static List<SeasonDTO> initSeasonDTOFromJSON(JSONArray array) throws Exception {
        // A null or empty array returns null rather than an empty list, and elements that are not
        // objects become null and are dropped.
        if (array == null)
            return null;
        int length = array.length();
        if (length == 0)
            return null;
        List<SeasonDTO> list = new ArrayList<SeasonDTO>(length);
        for (int i = 0; i < length; i++) {
            SeasonDTO dto = initSeasonDTOFromJSON(array.optJSONObject(i));
            if (dto != null)
                list.add(dto);
        }

        return list;
    }

    /**
     * 初始化实体类
     */
    public static SeasonDTO initSeasonDTOFromJSON(JSONObject jsonObj) throws Exception {
        if (jsonObj == null)
            return null;
        SeasonDTO seasonDTO = new SeasonDTO();

        // Only SeasonDTO's own fields are reached, since its superclass is Object, and the final
        // serialVersionUID is skipped.
        for (Class<?> cls = SeasonDTO.class; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isFinal(m))
                    continue;
                f.setAccessible(true);
                String name = f.getName();
                Object object = jsonObj.opt(name);
                // Nested objects are ignored for every field.
                if (object instanceof JSONObject) {
                } else if (object instanceof JSONArray) {

                    // An empty episodes array sets the field to null, not to an empty list.
                    if ("episodes".equals(name)) {
                        f.set(seasonDTO, Episode.initEpisodeFromJSON((JSONArray) object));
                    }
                } else if (object != null && object != JSONObject.NULL) {
                    // A missing key or JSON null leaves the field at its default value.
                    f.set(seasonDTO, object);
                }
            }
        }

        return seasonDTO;
    }

}
