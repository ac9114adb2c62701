/*
 * Part of the stand-in backend (stubs/server): the read-only content endpoints (startup
 * settings, home, trending, collections, playlist cover pictures, charts, genres, artists,
 * search, podcasts, videos, lyrics, recommendations, ad spaces). Each answer is computed from the
 * catalog, the request's parameters and the running state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stubserver.J.o;
import static stubserver.J.str;
import static stubserver.StubServer.data;
import static stubserver.StubServer.ok;

final class ContentRoutes {
    private final Catalog c;
    private final Store st;

    ContentRoutes(Catalog c, Store st) {
        this.c = c;
        this.st = st;
    }

    void register(Map<String, Function<StubServer.Req, JsonObject>> r) {
        // startup and settings
        r.put("item/startup1", q -> ok("nowDataVersion", Catalog.DATA_VERSION, "cacheCountryCode", country(q),
                "pollIntervalTime", 15 * 60 * 1000, "popTime", 15 * 60 * 1000, "isTrending", "T", "isShowBoomSing", "F",
                "isFirstShow", "F", "subDetailInfo", UserRoutes.unpaid(),
                "royalHosts", siteDomains(), "royalHostVersion", J.num(c.appConfig.getAsJsonObject("web"), "version")));
        r.put("item/startup2", q -> ok());
        // The app's config: its house ads carry their viewability vendor (ad/getAdByPlacementID),
        // so native-ad measurement is on; there are no web ads. Replaced texts are sent only to an
        // app whose kept version is older.
        r.put("confInfo/getConfs", q -> {
            JsonObject conf = o("iabConfig", o("isNativeAdIABOpen", true, "isWebAdIABOpen", false));
            // the site's pages, each with the version of the list (the app keeps a newer one only)
            JsonObject web = c.appConfig.getAsJsonObject("web");
            for (Map.Entry<String, JsonElement> page : web.getAsJsonObject("pages").entrySet()) {
                JsonObject p = page.getValue().getAsJsonObject().deepCopy();
                for (String k : page.getValue().getAsJsonObject().keySet()) p.addProperty(k + "Version", J.num(web, "version"));
                conf.add(page.getKey(), p);
            }
            // the terms the app has not accepted yet: it sends the versions it accepted (0 for none)
            JsonObject terms = c.appConfig.getAsJsonObject("terms");
            boolean eula = q.i("eulaVersion", 0) < J.num(terms, "eulaVersion");
            boolean privacy = q.i("privacyPolicyVersion", 0) < J.num(terms, "privacyPolicyVersion");
            conf.add("termsInfo", o("eulaVersion", J.num(terms, "eulaVersion"), "privacyPolicyVersion",
                    J.num(terms, "privacyPolicyVersion"), "type", eula && privacy ? "BOTH" : eula ? "EULA" : privacy ? "PRIVACY" : "NONE"));
            // the rewarded-ad offer, with the ad-free minutes that a watched ad earns (ad/adVideoRewardSub)
            JsonObject reward = c.appConfig.getAsJsonObject("rewardAd").deepCopy();
            reward.addProperty("sub7Time", UserRoutes.REWARD_MS / 60000);
            conf.add("rewardAd", reward);
            conf.add("adVideoConf", c.appConfig.get("adVideoConf"));
            long version = c.confStrings.get("version").getAsLong();
            if (q.l("version", 0) < version)
                conf.add("confStringsInfo", o("version", version, "confStrings", c.confStrings.get("strings")));
            return ok(conf);
        });
        // the newest version of the app, from the catalog's settings
        r.put("library/getLatestAppInfo", q -> ok("newClientVersionInfo", c.appConfig.get("latestApp")));
        r.put("attribution/ping", q -> ok("deeplink", "", "adGroupId", ""));
        r.put("getHeInfo", q -> data(o("isBundleUser", false)));
        r.put("monitor/testHe", q -> data(o("isBundleUser", false)));
        r.put("ad/getLiteSpaces", q -> ok("adDelayedTime", 0, "spaces", J.map(c.adSpaces, a -> {
            JsonElement placements = J.tree(java.util.Collections.singletonList(o("source", a.has("source") ? str(a, "source") : "GO",
                    "placementID", "stub-" + str(a, "name"), "proprity", 1, "format", J.num(a, "format"))));
            JsonObject s = o("spaceName", str(a, "name"), "spaceID", str(a, "name"), "type", str(a, "type"), "timeSpan", 0,
                    "placements", placements);
            // the space's rules from the catalog: the user actions and the counts that bring an ad
            for (String k : new String[]{"clickSources", "requestRank", "playSources", "offlineAd"}) if (a.has(k)) s.add(k, a.get(k));
            // its scenes (timing and counts of one stage each) request the space's placement
            if (a.has("scenes")) {
                JsonArray scenes = a.getAsJsonArray("scenes").deepCopy();
                for (JsonElement sc : scenes) sc.getAsJsonObject().add("placements", placements);
                s.add("scenes", scenes);
            }
            return s;
        })));
        // A house ad: an image (material type 1), a placeholder block with the word "Ad", with the
        // viewability vendor that measures it. An audio space's placement gets a short tone
        // (material type 3) under the media host, as songs are.
        r.put("ad/getAdByPlacementID", q -> {
            String id = "ad-" + q.s("placementID", "0");
            boolean audio = c.adSpaces.stream().anyMatch(a -> "audio".equals(str(a, "type"))
                    && ("stub-" + str(a, "name")).equals(q.s("placementID", "")));
            return ok("ad", id, "adBean", o("adID", id, "adName", id, "adTitle", "Ad", "ctaButtonText", "Open",
                    "materialType", audio ? 3 : 1, "materialCoverUrl", q.base() + Catalog.img("ad", "0"),
                    "resourceURL", audio ? Catalog.audio(id) : q.base() + Catalog.img("ad", "0"), "bid", 0, "trackId", q.s("reqID", ""),
                    "adTracking", o("viewAbilityTracking", o("vendorKey", "stub-vendor",
                            "verificationResourceUrl", q.base() + "ad/omid-verification.js",
                            "verificationParameters", "{\"adID\":\"" + id + "\"}"))));
        });

        // home and trending
        r.put("item/getMusicHome", this::musicHome);
        r.put("slide/getSlides", q -> ok("cols", J.map(c.playlists.values(), c::playlist)));
        r.put("trending/getHome", q -> data(trendingHome(q)));
        r.put("trending/getSongsTags", q -> data(tags()));
        r.put("trending/getTrendingSongs", q -> {
            String tag = q.s("tagId", "0");
            List<JsonObject> l = c.topSongs(s -> "0".equals(tag) || tag.equals(c.genreOf(s)));
            return data(o("data", c.musics(J.page(l, 0, q.i("size", 20))), "ruleDesc", "Most played"));
        });
        r.put("trending/getTrendingReleases", q -> data(o("data", J.map(newest(), c::album), "ruleDesc", "Newest releases")));
        r.put("trending/getTrendingAlbums", q -> data(o("data", byStreams(J.map(c.albums.values(), c::album)), "ruleDesc", "Most played")));
        r.put("trending/getTrendingPlaylists", q -> data(o("data", byStreams(J.map(c.playlists.values(), c::playlist)), "ruleDesc", "Most played")));
        r.put("trending/getUpdatedPlaylists", q -> data(o("data", updated(), "ruleDesc", "Recently updated")));
        r.put("trending/getTrendingArtists", q -> data(o("data", byStreams(J.map(c.artists.values(), c::artist)), "ruleDesc", "Most played")));
        r.put("trending/getSuggestedArtists", q -> {
            Store.Account me = UserRoutes.optUser(st, q);
            List<JsonObject> l = c.artists.values().stream()
                    .filter(a -> me == null || !st.followingOf(me.afid).contains((long) J.num(a, "id")))
                    .collect(Collectors.toList());
            return data(o("data", J.map(J.page(l, 0, q.i("size", 0)), c::artist)));
        });
        r.put("trending/getShows", q -> data(o("data", J.map(c.shows.values(), c::show))));
        r.put("trending/getEpisodes", q -> ok("data", o("data", J.map(newestEpisodes(), c::episode))));
        r.put("newItems/getTabs", q -> ok("data", tabs()));
        r.put("newItems/getItems", q -> {
            String tab = q.s("tabID", "0");
            List<JsonObject> albums = newest().stream().filter(a -> "0".equals(tab)
                    || tab.equals(str(c.artistOf(a), "genre"))).collect(Collectors.toList());
            if ("ALBUM".equals(q.s("itemType"))) return ok("data", J.map(page(albums, q, 12), c::album));
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject a : albums) songs.addAll(c.songsOfAlbum(str(a, "id")));
            return ok("data", c.musics(page(songs, q, 12)));
        });

        // recommendations: the genres of the user's favourites first, then the rest
        r.put("ai/getSongsRecommendData", q -> ok("musics", c.musics(J.page(forYou(q), 0, 10))));
        r.put("library/getFm", q -> ok("musics", c.musics(J.page(forYou(q), 0, 10))));
        r.put("ai/getLockScreenRecommendSongs", q -> {
            JsonObject song = Catalog.find(c.songs, q.s("musicID"), "song");
            return ok("musics", c.musics(c.topSongs(s -> s != song && c.genreOf(s).equals(c.genreOf(song)))));
        });
        r.put("ai/getAlbumsRecommendData", q -> ok("cols", J.map(byGenre(q, c.albums.values(), "artist"), c::album)));
        r.put("ai/getArtistsRecommendData", q -> ok("cols", J.map(byGenre(q, c.artists.values(), null), c::artist)));
        r.put("ai/getPlayListRecommendData", q -> ok("cols", J.map(byGenre(q, c.playlists.values(), "genre"), c::playlist)));
        // one group per genre, the user's favourite genres first
        r.put("search/getMadeForYou", q -> {
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject p : byGenre(q, c.playlists.values(), "genre"))
                groups.computeIfAbsent(str(p, "genre"), k -> new ArrayList<>()).add(p);
            JsonArray a = new JsonArray();
            groups.forEach((g, l) -> a.add(o("name", str(c.genres.get(g), "name") + " for you",
                    "title", str(c.genres.get(g), "name") + " for you", "cols", J.map(l, c::playlist))));
            return ok("data", a);
        });
        r.put("recommend/userBootstraping/getItems", q -> {
            // artists (the app's RecommendData type 1), then genres (type 2)
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject a : c.artists.values()) all.add(guideItem(a));
            for (JsonObject g : c.genres.values())
                all.add(o("itemId", J.num(g, "id"), "name", str(g, "name"), "type", 2, "iconMagicUrl", Catalog.img("g", str(g, "id"))));
            int next = q.i("pageIndex", 0) + 1;
            return data(o("itemList", J.tree(page(all, q, 15)), "nextPage", next,
                    "isLoadMore", next * q.i("pageSize", 15) < all.size()));
        });
        r.put("recommend/userBootstraping/getSimilarSingers", q -> {
            JsonObject a = Catalog.find(c.artists, q.s("itemId"), "artist");
            return data(o("itemList", J.map(c.artists.values().stream().filter(x -> x != a
                    && str(x, "genre").equals(str(a, "genre"))).collect(Collectors.toList()), this::guideItem)));
        });

        // collections and songs
        r.put("item/getMusics", this::colDetail);
        r.put("item/getCols", this::cols);
        r.put("item/getPlaylists", q -> ok("playlists", J.map(page(genrePlaylists(q.s("categoryID")), q, 12), c::playlist)));
        // the pictures offered as a playlist's cover: the catalog's playlist and album covers, each once
        r.put("user/getOnlineImages", q -> {
            Set<String> covers = new LinkedHashSet<>();
            for (JsonObject p : c.playlists.values()) covers.add(str(c.playlist(p), "smIconID"));
            for (JsonObject a : c.albums.values()) covers.add(str(c.album(a), "smIconID"));
            return ok("images", J.map(covers, img -> o("smIconID", img, "bigIconID", img, "bannerID", img)));
        });
        r.put("item/getCatalog", q -> {
            // the playlist tags: "All" (tagID 0) and one per genre, the categoryID that getPlaylists filters by
            JsonArray tags = J.map(c.genres.values(), g -> o("name", str(g, "name"), "type", "Genre", "tagID", J.num(g, "id")));
            JsonArray mine = new JsonArray();
            mine.add(o("name", "All", "type", "Genre", "tagID", 0));
            mine.addAll(tags);
            return ok("categorys", J.map(c.genres.values(), c::genre), "topArtists", J.map(c.artists.values(), c::artist),
                    "myTags", mine, "tagTabs", List.of(o("name", "Genres", "tags", tags)));
        });
        r.put("item/getRecommendCols", q -> {
            String id = q.s("colID", "");
            // a page's footer: an album's other albums by its artist, else the artists of the collection's songs
            if (c.albums.containsKey(id)) return ok("cols", J.map(page(c.albumsOfArtist(str(c.albums.get(id), "artist")).stream()
                    .filter(a -> !id.equals(str(a, "id"))).collect(Collectors.toList()), q, 12), c::album));
            List<JsonObject> l = c.songsOfCol(id).stream().map(c::artistOf).distinct().collect(Collectors.toList());
            return ok("cols", J.map(page(l, q, 12), c::artist));
        });
        r.put("item/getPlaylistsByMusicID", q -> {
            String id = Catalog.find(c.songs, q.s("musicID"), "song").get("id").getAsString();
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject p : c.playlists.values()) if (has(c.songsOfList(p), id)) l.add(c.playlist(p));
            for (JsonObject p : c.charts.values()) if (has(c.songsOfList(p), id)) l.add(c.playlist(p));
            for (Store.UserCol u : st.cols.values())
                if (!u.deleted && !"T".equals(u.isPrivate) && u.musics.contains(id)) l.add(c.userCol(u));
            return ok("cols", J.tree(J.page(l, q.i("pageIndex", 0), q.i("pageSize", 12))));
        });
        r.put("item/getMusicInfo", q -> ok(c.music(Catalog.find(c.songs, q.s("musicID"), "song"))));
        r.put("item/getMusicMutableData", q -> {
            JsonObject m = c.music(Catalog.find(c.songs, q.s("musicID"), "song"));
            return ok("musicID", m.get("musicID"), "collectCount", m.get("collectCount"), "commentCount",
                    m.get("commentCount"), "lowIconID", m.get("lowIconID"), "picColor", m.get("picColor"),
                    "isBoomSing", "F", "boomSingPlays", 0, "iconMagicUrl", "");
        });
        r.put("music/streamCount", q -> ok("data", o("streamCount",
                c.plays(str(Catalog.find(c.songs, q.s("musicID"), "song"), "id")))));
        r.put("music/syncMusicInfo", q -> {
            JsonObject m = new JsonObject();
            for (String id : UserRoutes.decodeIds(q.s("musicIDs")))
                m.add(id, o("cpID", 1, "permission", c.songs.containsKey(id) ? Catalog.permission(c.songs.get(id)) : 0));
            return data(m);
        });
        r.put("content/v2/music/getMusicCp", q -> {
            JsonObject m = new JsonObject();
            for (String raw : q.all("musicIDs[]"))
                for (String id : raw.split("[,\\s]+"))
                    if (c.songs.containsKey(id)) m.add(id, o("cpId", "1", "aggregator", "Stub Records"));
            return data(m);
        });
        r.put("library/syncItemPermission", q -> ok("musics", perms(q, "musicIDs", "musicID", c.songs),
                "videos", perms(q, "videoIDs", "videoID", c.videos), "episodes", perms(q, "episodeIDs", "episodeID", c.episodes)));

        // charts, genres, discovery, artists
        r.put("item/getCharts", q -> ok("chartGrps", J.map(c.chartGroups, g -> o("colGrpID", str(g, "name"),
                "countryGrpID", J.num(g, "id"), "name", str(g, "name"), "value", str(g, "name"), "layout", J.num(g, "layout"),
                "cols", chartGroupCols(g)))));
        r.put("item/getGenres", q -> ok("genres", J.map(page(new ArrayList<>(c.genres.values()), q, 12), c::genre)));
        r.put("item/getArtists", q -> ok("artists", J.map(page(c.artists.values().stream().filter(a -> str(a, "name").toUpperCase()
                .startsWith(q.s("firstAlpha", "").toUpperCase())).collect(Collectors.toList()), q, 12), c::artist)));
        r.put("item/getGenresDetail", q -> genreDetail(q, Catalog.find(c.genres, q.s("categoryID"), "genre")));
        r.put("search/moreToExplore/list", q -> ok("data", discoveries()));
        r.put("search/moreToExplore/mix/detail", q -> genreDetail(q, Catalog.find(c.genres, q.s("contentId"), "genre")));
        r.put("search/moreToExplore/mix/colMore", q -> {
            JsonObject g = Catalog.find(c.genres, q.s("contentId"), "genre");
            String id = str(g, "id");
            if (q.i("colType", 1) == Catalog.ALBUM)
                return ok("albums", J.map(page(albumsOfGenre(id), q, 12), c::album));
            return ok("playlists", J.map(page(genrePlaylists(id), q, 12), c::playlist));
        });
        r.put("search/moreToExplore/playlists/detail", q -> {
            JsonObject g = Catalog.find(c.genres, q.s("contentId"), "genre");
            return ok("list", J.map(page(genrePlaylists(str(g, "id")), q, 12), c::playlist), "content", playlistsDiscovery(g));
        });
        r.put("search/moreToExplore/mix/artistsMore", q -> ok("artists", J.map(page(artistsOfGenre(q.s("contentId", "")), q, 12), c::artist)));
        // the periods the artist ranking is kept for (the list below ranks by all streams)
        r.put("artist/getArtistCatalog", q -> ok("times", J.tree(java.util.Arrays.asList(o("key", "WEEK", "name", "This week"),
                o("key", "ALL", "name", "All time")))));
        r.put("artist/getArtistRankList", q -> ok("data", page(byStreams(J.map(c.artists.values(), c::artist)), q, 50)));

        // search
        r.put("search/searchItems", this::search);
        r.put("search/searchItemAssociate", q -> ok("keywords", keywords(q.s("content", ""), true)));
        r.put("item/searchAssociate", q -> ok("keywords", keywords(q.s("content", ""), true)));
        r.put("search/searchAssociateArtist", q -> ok("keywords", keywords(q.s("content", ""), false)));
        r.put("search/topItemsOutLine", q -> {
            JsonArray artists = topArtists(), musics = c.musics(J.page(c.topSongs(s -> true), 0, 10));
            // the charts rank by the plays counted up to this request
            String updated = "Updated " + java.time.LocalDate.now();
            return ok("data", o("artistInfo", o("title", "Top " + artists.size() + " artists", "subTitle", updated, "artists", artists),
                    "musicInfo", o("title", "Top " + musics.size() + " songs", "subTitle", updated, "musics", musics)));
        });
        r.put("search/topArtists", q -> ok("data", o("artists", topArtists())));
        r.put("search/topMusics", q -> ok("data", o("musics", c.musics(J.page(c.topSongs(s -> true), 0, 10)))));

        // podcasts
        r.put("podcast/getPodcastLabels", q -> ok("data", podcastLabels(q)));
        r.put("podcast/getSearchPodcastHome", q -> {
            int label = q.i("labelID", 0);
            Map<String, List<JsonObject>> byCate = new LinkedHashMap<>();
            for (JsonObject s : c.shows.values())
                if (label == 0 || J.num(s, "label") == label) byCate.computeIfAbsent(str(s, "cate"), k -> new ArrayList<>()).add(s);
            JsonArray groups = new JsonArray();
            byCate.forEach((cate, shows) -> {
                List<JsonObject> eps = new ArrayList<>();
                for (JsonObject s : shows) eps.addAll(c.episodesOfShow(str(s, "id")));
                String name = str(shows.get(0), "cateName");
                groups.add(o("categoryID", Integer.parseInt(cate), "categoryName", name, "contentType", 1,
                        "displayType", 1, "shows", J.map(shows, c::show)));
                groups.add(o("categoryID", Integer.parseInt(cate), "categoryName", name + " episodes",
                        "contentType", 0, "displayType", 2, "episodes", J.map(eps, c::episode)));
            });
            return ok("data", groups);
        });
        r.put("podcast/getSearchShowMore", q -> ok("data", J.map(page(showsOf(q), q, 12), c::show)));
        r.put("podcast/getSearchEpisodeMore", q -> {
            List<JsonObject> eps = new ArrayList<>();
            for (JsonObject s : showsOf(q)) eps.addAll(c.episodesOfShow(str(s, "id")));
            return ok("data", J.map(page(eps, q, 12), c::episode));
        });
        // the shows of group colGrpID: a podcast category's id, or the home's Podcast group (or none) for all
        r.put("podcast/podcastCategoryShowList", q -> {
            String grp = q.s("colGrpID", "Podcast");
            return ok("data", J.map(page(c.shows.values().stream().filter(s -> "Podcast".equals(grp) || grp.equals(str(s, "cate")))
                    .collect(Collectors.toList()), q, 12), c::show));
        });
        r.put("podcast/getShowDetailInfo", q -> {
            JsonObject s = Catalog.find(c.shows, q.s("showID"), "show");
            JsonObject show = c.show(s);
            Store.Account me = UserRoutes.optUser(st, q);
            show.addProperty("remindStatus", me == null ? 0 : me.showRemind.getOrDefault(str(s, "id"), 0));
            // the app's ShowDTO reads the episodes from its seasons (one season here)
            show.add("seasons", J.tree(java.util.Collections.singletonList(o("seasonNo", 1, "episodes", J.map(page(c.episodesOfShow(str(s, "id")), q, 12), c::episode)))));
            return ok("data", show);
        });
        r.put("podcast/getEpisodeDetailInfo", q -> ok("data", c.episode(Catalog.find(c.episodes, q.s("episodeID"), "episode"))));
        r.put("podcast/mouthUpdatedEpisode", q -> {
            Store.Account me = UserRoutes.optUser(st, q);
            List<JsonObject> eps = new ArrayList<>();
            if (me != null)
                for (String show : st.collected(me.afid, Catalog.SHOW)) eps.addAll(c.episodesOfShow(show));
            eps.sort(Comparator.comparingLong((JsonObject e) -> J.num(e, "date")).reversed());
            // after lastEpisodeID when the app sends one, else by page
            String last = q.s("lastEpisodeID");
            int from = 0;
            for (int i = 0; last != null && i < eps.size(); i++) if (last.equals(str(eps.get(i), "id"))) from = i + 1;
            return ok("data", J.map(J.page(eps.subList(from, eps.size()), last != null ? 0 : q.i("pageIndex", 0),
                    q.i("pageSize", 12)), c::episode));
        });

        // videos
        r.put("item/getVideoCates", q -> ok("cates", J.map(c.videoCates, v -> o("cateID", str(v, "id"),
                "cateName", str(v, "name"), "img", Catalog.img("vc", str(v, "id"))))));
        r.put("item/getVideosByCate", q -> {
            String cate = q.s("cateID", "");
            List<JsonObject> l = c.videos.values().stream().filter(v -> cate.isEmpty() || cate.equals(str(v, "cate")))
                    .collect(Collectors.toList());
            return ok("videos", J.map(page(l, q, 12), c::video));
        });
        r.put("item/getVideo", q -> {
            JsonObject v = Catalog.find(c.videos, q.s("videoID"), "video"), video = c.video(v);
            video.addProperty("descr", str(v, "name") + " by " + str(c.artists.get(str(v, "artist")), "name"));
            video.addProperty("videoUrl", q.base() + Catalog.audio(str(v, "id")));
            video.addProperty("bannerID", Catalog.img("v", str(v, "id")));
            video.addProperty("type", str(v, "cate"));
            video.addProperty("versionCode", Catalog.DATA_VERSION);
            return ok("video", video, "commentCount", video.get("commentCount"), "collectCount", video.get("collectCount"),
                    "shareCount", video.get("shareCount"), "downloadCount", video.get("downloadCount"),
                    "viewCount", st.count("stream:" + str(v, "id")), "isDownloaded", "F");
        });
        r.put("item/getRecommendVideos", q -> {
            JsonObject v = Catalog.find(c.videos, q.s("videoID"), "video");
            return ok("videos", J.map(c.videos.values().stream().filter(x -> x != v && (str(x, "artist").equals(str(v, "artist"))
                    || str(x, "cate").equals(str(v, "cate")))).collect(Collectors.toList()), c::video));
        });

        // lyrics: an empty lyricID means the song has none; the catalog's LRC lines are timed (syncStatus 1)
        r.put("item/getLyricID", q -> {
            String id = str(Catalog.find(c.songs, q.s("musicID"), "song"), "id");
            boolean has = c.lyrics.has(id);
            return ok("musicID", id, "lyricID", has ? "lrc/" + id + ".lrc" : "", "lyricFileName", has ? id + ".lrc" : "",
                    "lyricStatus", has ? 1 : 0, "syncStatus", has ? 1 : 0);
        });
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The domains of the site's pages ("www.example.org" gives "example.org"): the app's own pages may call it. */
    private List<String> siteDomains() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> page : c.appConfig.getAsJsonObject("web").getAsJsonObject("pages").entrySet()) {
            for (Map.Entry<String, JsonElement> url : page.getValue().getAsJsonObject().entrySet()) {
                String host = java.net.URI.create(url.getValue().getAsString()).getHost();
                String domain = host.substring(host.indexOf('.') + 1);
                if (!out.contains(domain)) out.add(domain);
            }
        }
        return out;
    }

    private static String country(StubServer.Req q) {
        String lan = q.s("lan", "");
        int u = Math.max(lan.indexOf('_'), lan.indexOf('-'));
        return u > 0 ? lan.substring(u + 1).toUpperCase() : "";
    }

    private static <T> List<T> page(List<T> l, StubServer.Req q, int defSize) {
        return J.page(l, q.i("pageIndex", 0), q.i("pageSize", defSize));
    }

    private static boolean has(List<JsonObject> songs, String id) {
        for (JsonObject s : songs) if (id.equals(str(s, "id"))) return true;
        return false;
    }

    /** The collections, most played first. */
    private static List<JsonElement> byStreams(JsonArray cols) {
        List<JsonElement> l = new ArrayList<>();
        cols.forEach(l::add);
        l.sort(Comparator.comparingLong((JsonElement e) -> e.getAsJsonObject().get("streamCount").getAsLong()).reversed());
        return l;
    }

    private List<JsonObject> newest() {
        return c.albums.values().stream().sorted(Comparator.comparing((JsonObject a) -> str(a, "year")).reversed())
                .collect(Collectors.toList());
    }

    private List<JsonObject> newestEpisodes() {
        return c.episodes.values().stream().sorted(Comparator.comparingLong((JsonObject e) -> J.num(e, "date")).reversed())
                .collect(Collectors.toList());
    }

    /** Public user playlists and the editorial ones, most recently updated first. */
    private JsonArray updated() {
        List<JsonObject> l = st.cols.values().stream().filter(u -> !u.deleted && !"T".equals(u.isPrivate))
                .map(c::userCol).collect(Collectors.toList());
        for (JsonObject p : c.playlists.values()) l.add(c.playlist(p));
        l.sort(Comparator.comparingLong((JsonObject o) -> o.get("updateTime").getAsLong()).reversed());
        return (JsonArray) J.tree(l);
    }

    private JsonArray tags() {
        JsonArray a = new JsonArray();
        a.add(o("tagId", 0, "name", "All"));
        for (JsonObject g : c.genres.values()) a.add(o("tagId", J.num(g, "id"), "name", str(g, "name")));
        return a;
    }

    private JsonArray tabs() {
        JsonArray a = new JsonArray();
        a.add(o("tabID", 0, "name", "All"));
        for (JsonObject g : c.genres.values()) a.add(o("tabID", J.num(g, "id"), "name", str(g, "name")));
        return a;
    }

    private JsonArray topArtists() {
        return (JsonArray) J.tree(J.page(byStreams(J.map(c.artists.values(), c::artist)), 0, 10));
    }

    private JsonObject musicHome(StubServer.Req q) {
        int n = q.i("colPageSize", 0);
        JsonArray grps = new JsonArray();
        grps.add(group("Trending Playlists", "Playlist", "cols", J.page(new ArrayList<>(c.playlists.values()), 0, n), c::playlist));
        grps.add(group("New Releases", "NewRelAlbum", "cols", J.page(newest(), 0, n), c::album));
        grps.add(group("Charts", "ChartsMusic", "cols", new ArrayList<>(c.charts.values()), c::playlist));
        grps.add(group("Popular Artists", "Artists", "cols", J.page(new ArrayList<>(c.artists.values()), 0, n), c::artist));
        grps.add(group("Podcasts", "Podcast", "podcasts", new ArrayList<>(c.shows.values()), c::show));
        grps.add(group("Videos", "Videos", "videos", new ArrayList<>(c.videos.values()), c::video));
        grps.add(group("Made For You", "mfy", "cols", J.page(byGenre(q, c.playlists.values(), "genre"), 0, n), c::playlist));
        grps.add(group("People", "Peoples", "cols", J.page(new ArrayList<>(c.artists.values()), 0, n), c::artist));
        return ok("grps", grps, "nowDataVersion", Catalog.DATA_VERSION, "cacheCountryCode", q.s("cacheCountryCode", ""),
                "isShowBoomSing", "F");
    }

    private static JsonObject group(String name, String value, String field, List<JsonObject> items,
                                    Function<JsonObject, JsonElement> f) {
        return o("name", name, "value", value, "colGrpID", value, "countryGrpID", value, "layout", 1, field, J.map(items, f));
    }

    private JsonArray trendingHome(StubServer.Req q) {
        JsonArray a = new JsonArray();
        a.add(trend(2, "Trending Songs", "musics", c.musics(J.page(c.topSongs(s -> true), 0, 20)), "tags", tags()));
        a.add(trend(3, "Trending Artists", "artists", byStreams(J.map(c.artists.values(), c::artist))));
        a.add(trend(4, "New Releases", "albums", J.map(newest(), c::album)));
        a.add(trend(5, "Top Albums", "albums", byStreams(J.map(c.albums.values(), c::album))));
        a.add(trend(6, "Top Playlists", "playlists", byStreams(J.map(c.playlists.values(), c::playlist))));
        a.add(trend(7, "Updated Playlists", "playlists", updated()));
        a.add(trend(8, "Top Shows", "shows", J.map(c.shows.values(), c::show)));
        a.add(trend(9, "New Episodes", "episodes", J.map(newestEpisodes(), c::episode)));
        return a;
    }

    /** A trending section; its categoryId is its type, which the "more" pages send back. */
    private static JsonObject trend(int type, String title, Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("type", type);
        o.addProperty("categoryId", type);
        o.addProperty("mainTitle", title);
        o.addProperty("subTitle", "");
        o.addProperty("ruleDesc", title);
        return o;
    }

    /** Genre ids of the user's favourite songs, most frequent first; empty when not logged in. */
    private List<String> likedGenres(StubServer.Req q) {
        Store.Account me = UserRoutes.optUser(st, q);
        Map<String, Integer> n = new LinkedHashMap<>();
        if (me != null)
            for (String id : st.collected(me.afid, Catalog.MUSIC))
                if (c.songs.containsKey(id)) n.merge(c.genreOf(c.songs.get(id)), 1, Integer::sum);
        return n.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private int rank(List<String> liked, String genre) {
        int i = liked.indexOf(genre);
        return i < 0 ? liked.size() : i;
    }

    /** Songs the user has not collected, favourite genres first, then by plays. */
    private List<JsonObject> forYou(StubServer.Req q) {
        List<String> liked = likedGenres(q);
        Store.Account me = UserRoutes.optUser(st, q);
        List<JsonObject> l = c.topSongs(s -> me == null || !st.collected(me.afid, Catalog.MUSIC).contains(str(s, "id")));
        l.sort(Comparator.comparingInt(s -> rank(liked, c.genreOf(s))));
        return l;
    }

    /** Items ordered by the user's favourite genres; genreField names the genre or the artist. */
    private List<JsonObject> byGenre(StubServer.Req q, Collection<JsonObject> items, String genreField) {
        List<String> liked = likedGenres(q);
        List<JsonObject> l = new ArrayList<>(items);
        l.sort(Comparator.comparingInt(x -> rank(liked, genreField == null ? str(x, "genre")
                : "artist".equals(genreField) ? str(c.artistOf(x), "genre") : str(x, genreField))));
        return l;
    }

    private JsonObject guideItem(JsonObject a) {
        return o("itemId", J.num(a, "id"), "name", str(a, "name"), "type", 1, "iconMagicUrl", Catalog.img("r", str(a, "id")));
    }

    private List<JsonObject> genrePlaylists(String genre) {
        return c.playlists.values().stream().filter(p -> genre == null || genre.isEmpty() || "0".equals(genre)
                || genre.equals(str(p, "genre"))).collect(Collectors.toList());
    }

    private List<JsonObject> albumsOfGenre(String genre) {
        return c.albums.values().stream().filter(a -> genre.equals(str(c.artistOf(a), "genre"))).collect(Collectors.toList());
    }

    private List<JsonObject> artistsOfGenre(String genre) {
        return c.artists.values().stream().filter(a -> genre.isEmpty() || genre.equals(str(a, "genre")))
                .collect(Collectors.toList());
    }

    private JsonObject genreDetail(StubServer.Req q, JsonObject g) {
        String id = str(g, "id"), type = q.s("itemType", "");
        JsonObject out = ok("category", c.genre(g), "content", discovery(g), "positions",
                J.tree(java.util.Arrays.asList("PLAYLISTS", "ALBUMS", "ARTISTS")));
        type = type.endsWith("S") ? type.substring(0, type.length() - 1) : type;
        if (type.isEmpty() || "PLAYLIST".equals(type)) out.add("playlists", J.map(page(genrePlaylists(id), q, 12), c::playlist));
        if (type.isEmpty() || "ALBUM".equals(type)) out.add("albums", J.map(page(albumsOfGenre(id), q, 12), c::album));
        if (type.isEmpty() || "ARTIST".equals(type)) out.add("artists", J.map(page(artistsOfGenre(id), q, 12), c::artist));
        return out;
    }

    private JsonObject discovery(JsonObject g) {
        String img = Catalog.img("g", str(g, "id"));
        return o("contentId", J.num(g, "id"), "contentName", str(g, "name"), "contentType", 3, "allowPlay", 1,
                "coverUrl", img, "defaultCoverUrl", img, "picColor", Media.color(img), "iconMagicUrl", "");
    }

    /** A genre's playlists as a list to page through (content type 2). */
    private JsonObject playlistsDiscovery(JsonObject g) {
        JsonObject d = discovery(g);
        d.addProperty("contentType", 2);
        d.addProperty("contentName", str(g, "name") + " playlists");
        return d;
    }

    /** Each genre as a mix (content type 3), each chart as a playlist to open (type 1), each genre's playlists (type 2), then the lists to browse (types 4-7). */
    private JsonArray discoveries() {
        JsonArray a = J.map(c.genres.values(), this::discovery);
        for (JsonObject ch : c.charts.values()) {
            String img = Catalog.img("c", str(ch, "id"));
            a.add(o("contentId", J.num(ch, "id"), "contentName", str(ch, "name"), "contentType", 1,
                    "colId", J.num(ch, "id"), "firstColId", J.num(ch, "id"), "allowPlay", 1,
                    "coverUrl", img, "defaultCoverUrl", img, "picColor", Media.color(img), "iconMagicUrl", ""));
        }
        for (JsonObject g : c.genres.values()) a.add(playlistsDiscovery(g));
        // then the lists to browse: the genres (type 4), all artists (5), the mixes made for you (6), the podcasts (7)
        String[] lists = {"Genres", "Artists", "Made For You", "Podcasts"};
        for (int type = 4; type <= 7; type++) {
            String img = Catalog.img("x", String.valueOf(type));
            a.add(o("contentId", type, "contentName", lists[type - 4], "contentType", type, "allowPlay", 0,
                    "coverUrl", img, "defaultCoverUrl", img, "picColor", Media.color(img), "iconMagicUrl", ""));
        }
        return a;
    }

    /**
     * A collection's page: its detail and a page of its songs; for an artist also its albums and
     * videos, or only those when itemType asks for ALBUM or VIDEO.
     */
    private JsonObject colDetail(StubServer.Req q) {
        String id = q.need("colID");
        Store.UserCol u = st.cols.get(id);
        Store.Account me = UserRoutes.optUser(st, q);
        if (u != null && "T".equals(u.isPrivate) && (me == null || me.afid != u.owner))
            throw new StubServer.Fail(StubServer.NOT_FOUND, "This playlist is private");
        JsonObject detail = c.anyCol(id);
        List<JsonObject> songs = c.songsOfCol(id);
        detail.addProperty("songCount", songs.size());
        JsonObject out = ok("detailCol", detail, "commentCount", detail.get("commentCount"),
                "collectCount", detail.get("collectCount"), "shareCount", detail.get("shareCount"),
                "streamCount", songs.stream().mapToLong(s -> c.plays(str(s, "id"))).sum());
        String type = q.s("itemType", "");
        if (c.artists.containsKey(id)) {
            List<JsonObject> albums = c.albumsOfArtist(id), videos = c.videosOfArtist(id);
            detail.addProperty("albumCount", albums.size());
            detail.addProperty("videoCount", videos.size());
            if ("ALBUM".equals(type)) return withCol(out, "albums", J.map(page(albums, q, 12), c::album));
            if ("VIDEO".equals(type)) return withCol(out, "videos", J.map(page(videos, q, 12), c::video));
            out.add("albums", J.map(albums, c::album));
            out.add("videos", J.map(videos, c::video));
        }
        if (u != null) {
            Store.Account owner = st.accounts.get(u.owner);
            if (owner != null) detail.add("userInfo", UserRoutes.people(st, owner, me));
        }
        out.add("musics", c.musics(page(songs, q, 100)));
        return out;
    }

    private static JsonObject withCol(JsonObject out, String field, JsonArray items) {
        out.add(field, items);
        return out;
    }

    /**
     * The collections of a group: a chart group, a home group, a genre (categoryID) or all
     * playlists, optionally only those whose name starts with firstAlpha. The artists group
     * also comes as people.
     */
    private JsonObject cols(StubServer.Req q) {
        String grp = q.s("countryGrpID", q.s("colGrpID", "")), alpha = q.s("firstAlpha", "");
        for (JsonObject g : c.chartGroups) if (grp.equals(str(g, "id"))) return ok("cols", J.tree(page(chartGroupCols(g), q, 12)));
        List<JsonObject> l;
        Function<JsonObject, JsonElement> f = c::playlist;
        boolean people = false;
        if ("ChartsMusic".equals(grp)) l = new ArrayList<>(c.charts.values());
        else if ("NewRelAlbum".equals(grp)) {
            l = newest();
            f = c::album;
        } else if ("Artists".equals(grp) || "Peoples".equals(grp) || "N".equals(q.s("userType"))) {
            l = new ArrayList<>(c.artists.values());
            f = c::artist;
            people = true;
        } else l = genrePlaylists(q.s("categoryID"));
        if (!alpha.isEmpty()) l = l.stream().filter(x -> str(x, "name").toUpperCase().startsWith(alpha.toUpperCase()))
                .collect(Collectors.toList());
        l = page(l, q, 12);
        JsonObject out = ok("cols", J.map(l, f), "genres", J.map(c.genres.values(), c::genre));
        if (people) out.add("peoples", J.map(l, a -> UserRoutes.artistPeople(st, a, UserRoutes.optUser(st, q))));
        return out;
    }

    /**
     * A chart group's collections: for layout 10 the albums, for 11 the artists, most played first;
     * else the group's charts, each with its first three songs, which the chart cards name.
     */
    private List<JsonElement> chartGroupCols(JsonObject g) {
        if (J.num(g, "layout") == 10) return byStreams(J.map(c.albums.values(), c::album));
        if (J.num(g, "layout") == 11) return byStreams(J.map(c.artists.values(), c::artist));
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject ch : c.charts.values()) {
            if (!str(g, "name").equals(str(ch, "group"))) continue;
            JsonObject col = c.playlist(ch);
            col.add("musics", c.musics(J.page(c.songsOfList(ch), 0, 3)));
            l.add(col);
        }
        return l;
    }

    private JsonObject perms(StubServer.Req q, String many, String one, Map<String, JsonObject> known) {
        JsonObject m = new JsonObject();
        List<String> ids = new ArrayList<>(UserRoutes.decodeIds(q.s(many)));
        if (q.s(one) != null) ids.add(q.s(one));
        for (String id : ids) m.addProperty(id, known.containsKey(id) ? Catalog.permission(known.get(id)) : 0);
        return m;
    }

    private JsonArray podcastLabels(StubServer.Req q) {
        List<JsonObject> l = new ArrayList<>(c.podcastLabels);
        Store.Account me = UserRoutes.optUser(st, q);
        List<String> order = me == null ? null : st.labelOrder.get(me.afid);
        if (order != null) l.sort(Comparator.comparingInt(x -> {
            int i = order.indexOf(str(x, "id"));
            return i < 0 ? order.size() : i;
        }));
        JsonArray a = new JsonArray();
        a.add(o("labelID", 0, "labelName", "All", "viewType", 0));
        for (JsonObject x : l) a.add(o("labelID", J.num(x, "id"), "labelName", str(x, "name"), "viewType", 1));
        return a;
    }

    private List<JsonObject> showsOf(StubServer.Req q) {
        int label = q.i("labelID", 0), cate = q.i("categoryID", 0);
        return c.shows.values().stream().filter(s -> (label == 0 || J.num(s, "label") == label)
                && (cate == 0 || J.num(s, "cate") == cate)).collect(Collectors.toList());
    }

    /** Suggestions: song, artist and album names that contain the text. */
    private JsonArray keywords(String text, boolean all) {
        List<String> names = new ArrayList<>();
        if (!text.trim().isEmpty()) {
            for (JsonObject a : c.artists.values()) if (Catalog.matches(str(a, "name"), text)) names.add(str(a, "name"));
            if (all) {
                for (JsonObject s : c.songs.values()) if (Catalog.matches(str(s, "name"), text)) names.add(str(s, "name"));
                for (JsonObject a : c.albums.values()) if (Catalog.matches(str(a, "name"), text)) names.add(str(a, "name"));
            }
        }
        return J.map(names.stream().distinct().limit(10).collect(Collectors.toList()),
                n -> o("item", n, "keyword", n));
    }

    /**
     * Search. searchType MUSIC gives one group each for songs, artists, albums and playlists;
     * itemType MUSIC/ARTIST/ALBUM/PLAYLIST/VIDEO/USER gives one group of that kind, paged;
     * searchType PODCAST gives shows and episodes. With isSuggest and no hit, the closest catalog
     * name is searched instead and returned as suggestWord.
     */
    private JsonObject search(StubServer.Req q) {
        String text = q.s("content", "").trim(), searchType = q.s("searchType", ""), itemType = q.s("itemType", "");
        if (text.isEmpty()) return ok("items", new JsonArray());
        JsonArray items = searchGroups(q, text, searchType, itemType);
        if (items.size() == 0 && "true".equals(q.s("isSuggest"))) {
            String fix = closest(text);
            if (fix != null) {
                JsonObject out = ok("items", searchGroups(q, fix, searchType, itemType));
                out.addProperty("suggestType", 0);
                out.addProperty("suggestWord", fix);
                out.addProperty("searchWord", text);
                return out;
            }
        }
        return ok("items", items, "searchWord", text);
    }

    private JsonArray searchGroups(StubServer.Req q, String text, String searchType, String itemType) {
        JsonArray groups = new JsonArray();
        Store.Account me = UserRoutes.optUser(st, q);
        if ("PODCAST".equals(searchType)) {
            if (!"EPISODE".equals(itemType)) addGroup(groups, "SHOW", page(Catalog.byName(c.shows, "title", text), q, 12), c::show);
            if (!"SHOW".equals(itemType)) addGroup(groups, "EPISODE", page(Catalog.byName(c.episodes, "title", text), q, 12), c::episode);
            return groups;
        }
        String type = searchType.isEmpty() || "MUSIC".equals(searchType) && !itemType.isEmpty() ? itemType : searchType;
        boolean all = "MUSIC".equals(searchType) && (itemType.isEmpty() || "MUSIC".equals(itemType)) && q.i("pageIndex", 0) == 0;
        if (all) {
            addGroup(groups, "SONG", J.page(c.searchSongs(text), 0, 5), c::music);
            addGroup(groups, "ARTIST", J.page(Catalog.byName(c.artists, "name", text), 0, 5), c::artist);
            addGroup(groups, "ALBUM", J.page(c.searchAlbums(text), 0, 5), c::album);
            addGroup(groups, "PLAYLIST", J.page(playlistHits(text), 0, 5), c::playlist);
            return groups;
        }
        switch (type) {
            case "MUSIC":
            case "SONGS":
                addGroup(groups, "SONG", page(c.searchSongs(text), q, 20), c::music);
                break;
            case "ARTIST":
                addGroup(groups, "ARTIST", page(Catalog.byName(c.artists, "name", text), q, 20), c::artist);
                break;
            case "ALBUM":
                addGroup(groups, "ALBUM", page(c.searchAlbums(text), q, 20), c::album);
                break;
            case "PLAYLIST":
                addGroup(groups, "PLAYLIST", page(playlistHits(text), q, 20), c::playlist);
                break;
            case "VIDEO":
                addGroup(groups, "VIDEO", page(Catalog.byName(c.videos, "name", text), q, 20), c::video);
                break;
            case "USER":
                List<JsonElement> users = new ArrayList<>();
                for (Store.Account a : st.accounts.values())
                    if (Catalog.matches(a.name, text) || Catalog.matches(a.userName, text)) users.add(UserRoutes.people(st, a, me));
                if (!users.isEmpty()) groups.add(o("itemType", "USER", "items", J.tree(page(users, q, 20)), "dataSize", users.size()));
                break;
            default:
                break;
        }
        return groups;
    }

    private List<JsonObject> playlistHits(String text) {
        List<JsonObject> l = Catalog.byName(c.playlists, "name", text);
        l.addAll(Catalog.byName(c.charts, "name", text));
        return l;
    }

    private static void addGroup(JsonArray groups, String type, List<JsonObject> hits, Function<JsonObject, JsonElement> f) {
        if (!hits.isEmpty()) groups.add(o("itemType", type, "items", J.map(hits, f), "dataSize", hits.size()));
    }

    /** The catalog name nearest to the text by edit distance, if it is close enough. */
    private String closest(String text) {
        String best = null;
        int bestD = Integer.MAX_VALUE;
        List<String> names = new ArrayList<>();
        for (Map<String, JsonObject> m : java.util.Arrays.asList(c.songs, c.artists, c.albums, c.playlists))
            for (JsonObject o : m.values()) names.add(str(o, "name"));
        for (String n : names) {
            int d = distance(text.toLowerCase(), n.toLowerCase());
            if (d < bestD) {
                bestD = d;
                best = n;
            }
        }
        return bestD <= Math.max(2, text.length() / 3) ? best : null;
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
