/*
 * Part of the stand-in backend (stubs/server): the catalog that ships beside it
 * (catalog/catalog.json), its cross references, and the JSON shapes the app's beans read
 * (Music, Col, Artist, ShowDTO, Episode, Video, Genre). Counts come from the running state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {
    static final String MUSIC = "MUSIC", COL = "COL", VIDEO = "VIDEO", SHOW = "SHOW", EPISODE = "EPISODE";
    /** Col.colType values: 1 playlist, 2 artist, 5 album. */
    static final int PLAYLIST = 1, ARTIST = 2, ALBUM = 5;
    /** Music permission bits: streaming (0x1) and free download (0x8). */
    static final int PERMISSION = 0x1 | 0x8;
    /** Bumped when the catalog changes; the app sends the version it has cached. */
    static final int DATA_VERSION = 1;

    final Map<String, JsonObject> genres, artists, albums, songs, playlists, charts, shows, episodes, videos;
    final List<JsonObject> videoCates, podcastLabels, adSpaces;
    /** The charts screen's groups: id (the app's countryGrpID), name and layout (10 top albums, 11 top artists). */
    final List<JsonObject> chartGroups;
    final JsonObject lyrics;
    /** The app's texts the server replaces: {"version": n, "strings": {name: text}}. */
    final JsonObject confStrings;
    /**
     * The app's settings of the config reply: "web" (the site's pages, with the version of their
     * list), "terms" (the current EULA and privacy policy versions), "rewardAd" and "adVideoConf"
     * (the rewarded-ad offer's settings, as the app's RewardAdConf and AdVideoConf read them),
     * "latestApp" (the newest version of the app, as its NewClientVersionInfo reads it).
     */
    final JsonObject appConfig;
    Store store;

    private Catalog(JsonObject root) {
        genres = index(root, "genres");
        artists = index(root, "artists");
        albums = index(root, "albums");
        songs = index(root, "songs");
        playlists = index(root, "playlists");
        charts = index(root, "charts");
        shows = index(root, "shows");
        episodes = index(root, "episodes");
        videos = index(root, "videos");
        videoCates = list(root, "videoCates");
        podcastLabels = list(root, "podcastLabels");
        adSpaces = list(root, "adSpaces");
        chartGroups = root.has("chartGroups") ? list(root, "chartGroups") : new ArrayList<>();
        lyrics = root.getAsJsonObject("lyrics");
        confStrings = root.getAsJsonObject("confStrings");
        appConfig = root.getAsJsonObject("appConfig");
    }

    /**
     * Reads the catalog from the system property stubserver.catalog, else from the class path
     * (/stubserver/catalog.json), else from stubs/server/catalog/catalog.json under the working
     * directory or one of its parents.
     */
    static Catalog load() throws IOException {
        String prop = System.getProperty("stubserver.catalog");
        if (prop != null) return parse(Files.newBufferedReader(new File(prop).toPath(), StandardCharsets.UTF_8));
        InputStream in = Catalog.class.getResourceAsStream("/stubserver/catalog.json");
        if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/catalog/catalog.json");
            if (f.isFile()) return parse(Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8));
        }
        throw new IOException("stubs/server/catalog/catalog.json not found");
    }

    private static Catalog parse(Reader r) throws IOException {
        try (Reader in = r) {
            return new Catalog(new JsonParser().parse(in).getAsJsonObject());
        }
    }

    private static List<JsonObject> list(JsonObject root, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static Map<String, JsonObject> index(JsonObject root, String name) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject o : list(root, name)) m.put(J.str(o, "id"), o);
        return m;
    }

    // ---- look-ups -------------------------------------------------------------------------

    static JsonObject find(Map<String, JsonObject> m, String id, String what) {
        JsonObject o = id == null ? null : m.get(id.trim());
        if (o == null) throw new StubServer.Fail(StubServer.NOT_FOUND, "This " + what + " does not exist or has been removed");
        return o;
    }

    JsonObject albumOf(JsonObject song) {
        return albums.get(J.str(song, "album"));
    }

    JsonObject artistOf(JsonObject songOrAlbum) {
        JsonObject a = songOrAlbum.has("album") ? albumOf(songOrAlbum) : songOrAlbum;
        return artists.get(J.str(a, "artist"));
    }

    String genreOf(JsonObject song) {
        return J.str(artistOf(song), "genre");
    }

    long plays(String songId) {
        return J.num(songs.get(songId), "plays") + store.count("stream:" + songId);
    }

    /** Songs, most played first, optionally only those that pass the filter. */
    List<JsonObject> topSongs(Predicate<JsonObject> filter) {
        return songs.values().stream().filter(filter)
                .sorted(Comparator.comparingLong((JsonObject s) -> plays(J.str(s, "id"))).reversed())
                .collect(Collectors.toList());
    }

    List<JsonObject> songsOfAlbum(String albumId) {
        return songs.values().stream().filter(s -> albumId.equals(J.str(s, "album"))).collect(Collectors.toList());
    }

    List<JsonObject> songsOfArtist(String artistId) {
        return topSongs(s -> artistId.equals(J.str(artistOf(s), "id")));
    }

    List<JsonObject> albumsOfArtist(String artistId) {
        return albums.values().stream().filter(a -> artistId.equals(J.str(a, "artist"))).collect(Collectors.toList());
    }

    List<JsonObject> videosOfArtist(String artistId) {
        return videos.values().stream().filter(v -> artistId.equals(J.str(v, "artist"))).collect(Collectors.toList());
    }

    List<JsonObject> episodesOfShow(String showId) {
        return episodes.values().stream().filter(e -> showId.equals(J.str(e, "show")))
                .sorted(Comparator.comparingLong((JsonObject e) -> J.num(e, "date")).reversed())
                .collect(Collectors.toList());
    }

    /** A playlist's songs, or a chart's: the 20 most played, or the 10 most played of its genre. */
    List<JsonObject> songsOfList(JsonObject list) {
        JsonElement ids = list.get("songs");
        if (ids.isJsonArray()) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : ids.getAsJsonArray()) out.add(songs.get(e.getAsString()));
            return out;
        }
        String genre = J.str(list, "genre");
        List<JsonObject> top = topSongs(s -> genre == null || genre.equals(genreOf(s)));
        return top.subList(0, Math.min(top.size(), genre == null ? 20 : 10));
    }

    /** Whether the text matches the query: case-insensitive substring. */
    static boolean matches(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT).trim());
    }

    List<JsonObject> searchSongs(String q) {
        return topSongs(s -> matches(J.str(s, "name"), q) || matches(J.str(artistOf(s), "name"), q)
                || matches(J.str(albumOf(s), "name"), q));
    }

    List<JsonObject> searchAlbums(String q) {
        return albums.values().stream().filter(a -> matches(J.str(a, "name"), q)
                || matches(J.str(artistOf(a), "name"), q)).collect(Collectors.toList());
    }

    static List<JsonObject> byName(Map<String, JsonObject> m, String field, String q) {
        return m.values().stream().filter(o -> matches(J.str(o, field), q)).collect(Collectors.toList());
    }

    // ---- JSON shapes ----------------------------------------------------------------------

    static String img(String kind, String id) {
        return "img/" + kind + id + ".png";
    }

    static String audio(String id) {
        return "audio/" + id + ".wav";
    }

    private static JsonObject icons(JsonObject o, String img) {
        for (String k : new String[]{"smIconID", "lowIconID", "iconID", "bigIconID"}) o.addProperty(k, img);
        o.addProperty("picColor", Media.color(img));
        return o;
    }

    /** The Artist bean nested in songs, albums and videos. */
    JsonObject artistRef(JsonObject a) {
        return icons(J.o("colID", J.num(a, "id"), "colType", ARTIST, "name", J.str(a, "name"), "sex", J.str(a, "sex"),
                "followerCount", store.followers(J.num(a, "id")).size()), img("r", J.str(a, "id")));
    }

    /** Songs marked "paid" stream for everyone but download only with a subscription. */
    static int permission(JsonObject song) {
        return song.has("paid") ? PERMISSION & ~0x8 : PERMISSION;
    }

    JsonObject music(JsonObject s) {
        String id = J.str(s, "id");
        JsonObject al = albumOf(s), ar = artistOf(s);
        String cover = img("a", J.str(al, "id"));
        long size = Media.wavSize(J.num(s, "sec"));
        return J.o("musicID", id, "name", J.str(s, "name"), "itemType", MUSIC,
                "beArtist", artistRef(ar),
                "beAlbum", icons(J.o("colID", J.num(al, "id"), "colType", ALBUM, "name", J.str(al, "name")), cover),
                "artist", J.str(ar, "name"), "albumt", J.str(al, "name"), "albumID", J.str(al, "id"),
                "genre", J.str(genres.get(J.str(ar, "genre")), "name"), "year", J.str(al, "year"),
                "cover", cover, "lowIconID", cover, "picColor", Media.color(cover),
                "ldSourceID", audio(id), "mdSourceID", audio(id), "hdSourceID", audio(id),
                "ldSize", size, "mdSize", size, "hdSize", size, "size", size,
                "duration", J.num(s, "sec") * 1000, "permission", permission(s), "explicit", 0,
                "streamCount", plays(id), "collectCount", store.collectCount(MUSIC, id),
                "commentCount", store.commentCount(id), "shareCount", store.count("share:" + id),
                "lyricID", lyrics.has(id) ? "lrc/" + id + ".lrc" : null);
    }

    private JsonObject col(String id, int type, String name, String kind) {
        return icons(J.o("colID", id, "colType", type, "name", name,
                "collectCount", store.collectCount(COL, id), "commentCount", store.commentCount(id),
                "shareCount", store.count("share:" + id), "isAvailable", "T"), img(kind, id));
    }

    JsonObject album(JsonObject a) {
        String id = J.str(a, "id");
        JsonObject ar = artistOf(a), g = genres.get(J.str(ar, "genre"));
        JsonObject o = col(id, ALBUM, J.str(a, "name"), "a");
        o.add("beArtist", artistRef(ar));
        o.add("artist", artistRef(ar));
        o.addProperty("publicYear", J.str(a, "year"));
        o.addProperty("albumType", J.str(a, "type"));
        o.addProperty("categoryID", J.num(g, "id"));
        o.addProperty("category", J.str(g, "name"));
        o.addProperty("descr", J.str(a, "name") + " by " + J.str(ar, "name") + ", " + J.str(a, "year"));
        o.addProperty("streamCount", songsOfAlbum(id).stream().mapToLong(s -> plays(J.str(s, "id"))).sum());
        return o;
    }

    JsonObject artist(JsonObject a) {
        String id = J.str(a, "id");
        JsonObject o = col(id, ARTIST, J.str(a, "name"), "r");
        o.addProperty("sex", J.str(a, "sex"));
        // the page's ground, in the picture's colour; the artist's own colour, which the page's Follow button takes with
        // the app's black word on it, a light tint of that hue
        o.addProperty("bgc", Media.color(img("r", id)));
        o.addProperty("picColor", Media.tint(img("r", id)));
        o.addProperty("afid", J.num(a, "id"));
        o.addProperty("categoryID", J.num(a, "genre"));
        o.addProperty("followerCount", store.followers(J.num(a, "id")).size());
        o.addProperty("streamCount", songsOfArtist(id).stream().mapToLong(s -> plays(J.str(s, "id"))).sum());
        return o;
    }

    /** An editorial playlist (updated: when it last changed, in seconds) or a chart. */
    JsonObject playlist(JsonObject p) {
        String id = J.str(p, "id");
        boolean chart = charts.containsKey(id);
        JsonObject o = col(id, PLAYLIST, J.str(p, "name"), chart ? "c" : "p");
        o.addProperty("descr", chart ? J.str(p, "group") + " chart" : J.str(p, "descr"));
        o.addProperty("updateTime", J.num(p, "updated") * 1000L);
        if (p.has("genre")) {
            o.addProperty("categoryID", J.num(p, "genre"));
            o.addProperty("category", J.str(genres.get(J.str(p, "genre")), "name"));
        }
        o.addProperty("streamCount", songsOfList(p).stream().mapToLong(s -> plays(J.str(s, "id"))).sum());
        return o;
    }

    JsonObject genre(JsonObject g) {
        String id = J.str(g, "id"), img = img("g", id);
        return J.o("categoryID", J.num(g, "id"), "name", J.str(g, "name"), "category", J.str(g, "name"),
                "iconID", img, "bannerID", img, "description", J.str(g, "name") + " from the catalog");
    }

    JsonObject show(JsonObject s) {
        String id = J.str(s, "id"), img = img("s", id);
        List<JsonObject> eps = episodesOfShow(id);
        JsonObject o = icons(J.o("showID", id, "title", J.str(s, "title"), "showTitle", J.str(s, "title"),
                "cover", img, "description", J.str(s, "descr"), "author", J.str(s, "author"),
                "beAuthor", J.o("name", J.str(s, "author")), "episodeCount", eps.size(),
                "category", J.o("cateID", J.num(s, "cate"), "cateName", J.str(s, "cateName")),
                "collectCount", store.collectCount(SHOW, id), "commentCount", store.commentCount(id),
                "streamCount", eps.stream().mapToLong(e -> store.count("stream:" + J.str(e, "id"))).sum(),
                "pubDate", eps.isEmpty() ? 0 : J.num(eps.get(0), "date") * 1000L,
                "permission", PERMISSION, "type", 1, "showType", 1), img);
        // the page's head, in the picture's colour
        o.addProperty("bgc", Media.hex(img));
        return o;
    }

    JsonObject episode(JsonObject e) {
        String id = J.str(e, "id"), img = img("e", id);
        JsonObject s = shows.get(J.str(e, "show"));
        long size = Media.wavSize(J.num(e, "sec"));
        return icons(J.o("episodeID", id, "title", J.str(e, "title"), "cover", img, "bgc", Media.color(img),
                "description", J.str(e, "title") + " - an episode of " + J.str(s, "title"),
                "duration", J.num(e, "sec"), "episodeNo", J.num(e, "no"), "seasonNo", 1,
                "ldStreamSourceID", audio(id), "mdStreamSourceID", audio(id), "hdStreamSourceID", audio(id),
                "ldStreamSize", size, "mdStreamSize", size, "hdStreamSize", size,
                "streamCount", store.count("stream:" + id), "collectCount", store.collectCount(EPISODE, id),
                "commentCount", store.commentCount(id), "permission", PERMISSION, "bpResource", true, "type", 1,
                "pubDate", J.num(e, "date") * 1000L, "addTime", J.num(e, "date") * 1000L,
                "author", J.str(s, "author"), "beAuthor", J.o("name", J.str(s, "author")),
                "category", J.o("cateID", J.num(s, "cate"), "cateName", J.str(s, "cateName")),
                "beShow", J.o("showID", J.str(s, "id"), "title", J.str(s, "title"),
                        "smIconID", img("s", J.str(s, "id")), "author", J.str(s, "author"))), img);
    }

    JsonObject video(JsonObject v) {
        String id = J.str(v, "id"), img = img("v", id);
        JsonObject ar = artists.get(J.str(v, "artist"));
        int sec = J.num(v, "sec");
        return icons(J.o("videoID", id, "name", J.str(v, "name"), "duration", String.format("%d:%02d", sec / 60, sec % 60),
                "artist", artistRef(ar), "singers", J.tree(java.util.Collections.singletonList(J.o("singerID", J.str(ar, "id"),
                        "name", J.str(ar, "name"), "iconID", img("r", J.str(ar, "id"))))),
                "sourceID", audio(id), "hasCopyright", "T", "permission", PERMISSION,
                "collectCount", store.collectCount(VIDEO, id), "commentCount", store.commentCount(id),
                "shareCount", store.count("share:" + id), "downloadCount", store.count("download:" + id)), img);
    }

    /** Any collection by id: album, artist, playlist, chart or a user's published playlist. */
    JsonObject anyCol(String id) {
        if (albums.containsKey(id)) return album(albums.get(id));
        if (artists.containsKey(id)) return artist(artists.get(id));
        if (playlists.containsKey(id)) return playlist(playlists.get(id));
        if (charts.containsKey(id)) return playlist(charts.get(id));
        Store.UserCol c = store.cols.get(id);
        if (c != null && !c.deleted) return userCol(c);
        throw new StubServer.Fail(StubServer.NOT_FOUND, "This playlist has been deleted");
    }

    JsonObject userCol(Store.UserCol c) {
        JsonObject o = col(c.colID, PLAYLIST, c.name, "p");
        if (c.icon != null) icons(o, c.icon);
        Store.Account owner = store.accounts.get(c.owner);
        o.addProperty("localColID", c.localColID);
        o.addProperty("descr", c.descr);
        o.addProperty("isPublicCol", "T".equals(c.isPrivate) ? "F" : "T");
        // the app reads a playlist's privacy from "status": 5 private, 0 public
        o.addProperty("status", "T".equals(c.isPrivate) ? 5 : 0);
        o.addProperty("updateTime", c.updated);
        o.addProperty("afid", c.owner);
        if (owner != null) o.add("owner", J.o("afid", owner.afid, "name", owner.name, "userName", owner.userName,
                "avatar", owner.avatar, "sex", owner.sex));
        return o;
    }

    /** Songs of any collection, in its order. */
    List<JsonObject> songsOfCol(String id) {
        if (albums.containsKey(id)) return songsOfAlbum(id);
        if (artists.containsKey(id)) return songsOfArtist(id);
        if (playlists.containsKey(id)) return songsOfList(playlists.get(id));
        if (charts.containsKey(id)) return songsOfList(charts.get(id));
        Store.UserCol c = store.cols.get(id);
        List<JsonObject> out = new ArrayList<>();
        if (c != null) for (String m : c.musics) if (songs.containsKey(m)) out.add(songs.get(m));
        return out;
    }

    JsonArray musics(List<JsonObject> l) {
        return J.map(l, this::music);
    }
}
