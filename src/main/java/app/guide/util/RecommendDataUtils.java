/*
 * Helpers over the onboarding picker's RecommendData lists. Selection is read from each item's
 * selected flag and counted per type against the artist and genre caps. Incoming items are
 * de-duplicated by id and type, and chosen ids are grouped and turned into JSON with Gson. The
 * methods are static and keep no state; only prepareItems changes its input, clearing flags in
 * place.
 */
package app.guide.util;

import com.obrerel.model.RecommendData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List helpers of the onboarding picker: selection, limits, de-duplication and the request body
 * of the generated playlist.
 */
public class RecommendDataUtils {
    public static final int MAX_ARTISTS = 10;
    public static final int MAX_GENRES = 5;

    public static List<RecommendData> getSelected(List<RecommendData> list) {
        List<RecommendData> selected = new ArrayList<>();
        if (list != null) {
            for (RecommendData data : list) {
                if (data != null && data.isSelected()) {
                    selected.add(data);
                }
            }
        }
        return selected;
    }

    public static boolean hasSelection(List<RecommendData> list) {
        return !getSelected(list).isEmpty();
    }

    /**
     * Counts go through getSelected, so a null list counts zero and null items are skipped.
     */
    private static int countSelected(List<RecommendData> list, int type) {
        int count = 0;
        for (RecommendData data : getSelected(list)) {
            if (data.getType() == type) {
                count++;
            }
        }
        return count;
    }

    public static boolean isArtistLimitReached(List<RecommendData> list) {
        // Uses >=, so this is already true at exactly ten selected singers, not only beyond ten.
        return countSelected(list, RecommendData.DATA_TYPE_SINGER) >= MAX_ARTISTS;
    }

    public static boolean isGenreLimitReached(List<RecommendData> list) {
        return countSelected(list, RecommendData.DATA_TYPE_GENRE) >= MAX_GENRES;
    }

    private static boolean contains(List<RecommendData> list, RecommendData item) {
        for (RecommendData data : list) {
            // A match needs both id and type, so an artist and a genre sharing an id stay
            // distinct; null entries of the list are skipped, while item itself must not be null.
            if (data != null && data.getItemId() == item.getItemId() && data.getType() == item.getType()) {
                return true;
            }
        }
        return false;
    }

    /** The items of incoming that the list does not hold yet (same id and type), each once. */
    public static List<RecommendData> filterNewItems(List<RecommendData> list, List<RecommendData> incoming) {
        List<RecommendData> result = new ArrayList<>();
        if (incoming == null) {
            return result;
        }
        for (RecommendData item : incoming) {
            // Checking result as well drops repeats within incoming: incoming [A, A, B] against an
            // empty list gives [A, B].
            if (item != null && (list == null || !contains(list, item)) && !contains(result, item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static List<RecommendData> collectNewItems(List<RecommendData> list, List<RecommendData> incoming) {
        return filterNewItems(list, incoming);
    }

    /** Recommended items are inserted unselected. */
    public static void prepareItems(List<RecommendData> list) {
        for (RecommendData data : list) {
            data.setSelected(false);
        }
    }

    /** Item ids grouped by type: "artists" and "genres". */
    public static Map<String, List<Long>> groupSelection(List<RecommendData> items) {
        Map<String, List<Long>> groups = new LinkedHashMap<>();
        groups.put("artists", new ArrayList<>());
        groups.put("genres", new ArrayList<>());
        for (RecommendData data : items) {
            // Every type other than genre falls into "artists"; LinkedHashMap keeps artists before
            // genres in the JSON.
            String key = data.getType() == RecommendData.DATA_TYPE_GENRE ? "genres" : "artists";
            groups.get(key).add(data.getItemId());
        }
        return groups;
    }

    public static String serialize(Object data) {
        try {
            return new Gson().toJson(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<RecommendData> buildLoadList(List<RecommendData> list) {
        return new ArrayList<>(list);
    }

    public static RecommendData getItem(List<RecommendData> list, int index) {
        // A null list or an index out of range yields null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static RecommendData getFirst(List<RecommendData> list) {
        return getItem(list, 0);
    }

    /** The items that fill the last group of four, taken from the start of the list. */
    public static List<RecommendData> getFillers(List<RecommendData> list, int remainder) {
        List<RecommendData> fillers = new ArrayList<>();
        // Remainder 1 gives three fillers; with a two-item list i % size wraps to list[0],
        // list[1], list[0]. Remainder 0 gives four fillers, and an empty list gives none.
        for (int i = 0; i < 4 - remainder && !list.isEmpty(); i++) {
            fillers.add(list.get(i % list.size()));
        }
        return fillers;
    }
}
