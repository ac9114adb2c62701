/*
 * Keeps the app's cached content on disk and in memory, and the persisted ItemSetting, behind one
 * process-wide instance. Each save/load pair builds the same file path with buildPath (under
 * "other") or buildSystemPath (under "system"), wraps or unwraps the data in a Cache, and hands it
 * to the shared ObjectCache in store. The typed loads pass a Gson TypeToken so the generic list or
 * bean comes back with its element type. The setting is loaded once at construction and written
 * back in the background whenever it changes; the URL helpers and interval getters read HostConfig
 * and that setting.
 */
package com.obrerel.storage.cache;

import android.text.TextUtils;

import app.manager.BackgroundExecutor;
import app.net.HostConfig;

import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.model.Cache;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Group;
import com.obrerel.model.HotSearchData;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.NewClientVersionInfo;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetail;
import com.obrerel.model.WebBilling;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.PodcastUpdatesBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingListBean;
import com.obrerel.model.net.TrendingSuggestArtistBean;
import com.obrerel.model.net.TrendingWhatNewBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemCache {

    /**
     * Sub-caches created in init and recreated lazily by their getters if null; store is the
     * ObjectCache that every save and load below goes through.
     */
    private HistoryCache dataCache;
    private HistoryPlaylistCache historyPlaylistCache;
    private ObjectCache store;
    private ColCache wrapperCache;
    private PlaylistCache trendingCache;

    private ItemSetting setting;

    /**
     * Holder idiom: the instance is only built when getInstance first touches this class, and JVM
     * class initialisation makes that construction run once even across threads.
     */
    private static final class InstanceHolder {
        private static final ItemCache instance = new ItemCache();
    }

    public static ItemCache getInstance() {
        return InstanceHolder.instance;
    }

    private ItemCache() {
        init();
    }

    /**
     * Order matters: store must exist before ColCache is built on it, and the setting is read
     * last, so setting may still be null afterwards if no file exists or parsing fails.
     */
    private void init() {
        this.resetTrendingCache();
        this.store = new ObjectCache();
        this.historyPlaylistCache = new HistoryPlaylistCache();
        this.dataCache = new HistoryCache();
        this.wrapperCache = new ColCache(this.store);

        this.setting = loadSetting();
    }

    private ItemSetting loadSetting() {
        JsonElement json = CacheFiles.readInternalJsonElement("ItemSettingCache");
        // No stored file yields null rather than a default setting; callers such as
        // getNowDataVersion and getPollInterval supply their own fallbacks for that case.
        if (json == null) {
            return null;
        }

        Gson gson = new Gson();
        ItemSetting setting;
        // A malformed stored file is swallowed and treated the same as a missing one, so a corrupt
        // setting never stops the cache from being created.
        try {
            setting = gson.fromJson(json, ItemSetting.class);
        } catch (Exception e) {
            return null;
        }
        return setting;
    }

    /**
     * Serialisation runs on the background write executor, not on the caller's thread, so it
     * captures the ItemSetting fields as they are when the task runs, including changes made after
     * this call.
     */
    private void saveSetting(final ItemSetting setting) {
        BackgroundExecutor.getInstance()
                .postWrite(
                        new Runnable() {
                            @Override
                            public void run() {
                                String json = new Gson().toJson(setting, ItemSetting.class);
                                CacheFiles.writeInternalFileAsync(json, "ItemSettingCache");
                            }
                        });
    }

    /**
     * Replaces the trending cache with a fresh instance; callers still holding the previous object
     * keep using that old one.
     */
    public void resetTrendingCache() {
        trendingCache = new PlaylistCache();
    }

    public PlaylistCache getTrendingCache() {
        if (trendingCache == null) trendingCache = new PlaylistCache();
        return trendingCache;
    }

    /**
     * Example: buildPath("musics", "a_musics") gives itemCacheDir + "/other/musics/a_musics" on a
     * "/" separator platform. A null key is appended as the text "null".
     */
    public static String buildPath(String basePath, String key) {
        StringBuffer sb = new StringBuffer();
        sb.append(CacheFiles.getItemCacheDir());
        sb.append(File.separator);
        sb.append("other").append(File.separator);
        sb.append(basePath).append(File.separator);
        sb.append(key);
        String path = sb.toString();
        sb.setLength(0);
        return path;
    }

    private String buildSystemPath(String basePath, String key) {
        StringBuffer sb = new StringBuffer();
        sb.append(CacheFiles.getItemCacheDir());
        sb.append(File.separator);
        sb.append("system").append(File.separator).append(File.separator);
        sb.append(basePath).append(File.separator);
        sb.append(key);
        String path = sb.toString();
        sb.setLength(0);
        return path;
    }

    /**
     * The rebuilt ColCache shares store, as in init.
     */
    public ColCache getWrapperCache() {
        if (wrapperCache == null) wrapperCache = new ColCache(this.store);
        return wrapperCache;
    }

    /**
     * With a non-empty key the data goes under key and an empty list is written under oldKey, so
     * the old entry reads back empty; with key "a" and oldKey "b", a_musics gets data and b_musics
     * gets []. With only oldKey set, the data goes under oldKey; with both empty nothing is
     * written.
     */
    public void saveMusics(String key, String oldKey, List<Music> data, int size) {
        if (!TextUtils.isEmpty(key)) {
            store.saveIndexedToDisk(
                    buildPath("musics", key + "_musics"), new Cache<>(data), size, 30);
            store.saveIndexedToDisk(
                    buildPath("musics", oldKey + "_musics"),
                    new Cache<>(new ArrayList<>()),
                    size,
                    30);
        } else if (!TextUtils.isEmpty(oldKey)) {
            store.saveIndexedToDisk(
                    buildPath("musics", oldKey + "_musics"), new Cache<>(data), size, 30);
        }
    }

    /**
     * Keeps the list in store's memory only, under the raw key rather than a file path; popMusics
     * reads it back by the same key.
     */
    public void saveMusicsForKey(String key, List<Music> data) {
        if (!TextUtils.isEmpty(key)) {
            store.putMusicList(key, data);
        }
    }

    /**
     * Writes exactly the same paths and values as saveMusics.
     */
    public void saveMusicsCopy(String key, String oldKey, List<Music> data, int size) {
        if (!TextUtils.isEmpty(key)) {
            store.saveIndexedToDisk(
                    buildPath("musics", key + "_musics"), new Cache<>(data), size, 30);
            store.saveIndexedToDisk(
                    buildPath("musics", oldKey + "_musics"),
                    new Cache<>(new ArrayList<>()),
                    size,
                    30);
        } else if (!TextUtils.isEmpty(oldKey)) {
            store.saveIndexedToDisk(
                    buildPath("musics", oldKey + "_musics"), new Cache<>(data), size, 30);
        }
    }

    /**
     * Picks the path the same way saveMusics does: key if non-empty, otherwise oldKey. When key is
     * set but its file is absent there is no retry with oldKey. Returns null when both keys are
     * empty or nothing is loaded.
     */
    public List<Music> loadMusics(String key, String oldKey, int size) {
        Cache cache = null;
        if (!TextUtils.isEmpty(key)) {
            cache =
                    store.loadIndexedFromDisk(
                            buildPath("musics", key + "_musics"),
                            size,
                            30,
                            new TypeToken<Cache<List<MusicFile>>>() {}.getType());
        } else if (!TextUtils.isEmpty(oldKey)) {
            cache =
                    store.loadIndexedFromDisk(
                            buildPath("musics", oldKey + "_musics"),
                            size,
                            30,
                            new TypeToken<Cache<List<MusicFile>>>() {}.getType());
        }
        return cache == null ? null : (List<Music>) cache.getData();
    }

    /**
     * The four recommendation lists below all use index 0 and 12 with store's indexed methods, and
     * each save/load pair shares one fixed path.
     */
    public void saveLocalSongRecommend(List<Music> data) {
        store.putIndexedAsync(
                buildPath("local_song_recommend", "local_song_recommend"),
                new Cache<>(data),
                0,
                12);
    }

    public List<Music> loadLocalSongRecommend() {
        Cache<List<Music>> cache =
                store.loadIndexedFromDisk(
                        buildPath("local_song_recommend", "local_song_recommend"),
                        0,
                        12,
                        new TypeToken<Cache<List<Music>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveLocalArtistsRecommend(List<Col> data) {
        store.putIndexedAsync(
                buildPath("local_artists_recommend", "local_artists_recommend"),
                new Cache<>(data),
                0,
                12);
    }

    public List<Col> loadLocalArtistsRecommend() {
        Cache<List<Col>> cache =
                store.loadIndexedFromDisk(
                        buildPath("local_artists_recommend", "local_artists_recommend"),
                        0,
                        12,
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveLocalAlbumsRecommend(List<Col> data) {
        store.putIndexedAsync(
                buildPath("local_albums_recommend", "local_albums_recommend"),
                new Cache<>(data),
                0,
                12);
    }

    public List<Col> loadLocalAlbumsRecommend() {
        Cache<List<Col>> cache =
                store.loadIndexedFromDisk(
                        buildPath("local_albums_recommend", "local_albums_recommend"),
                        0,
                        12,
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveFavPlaylistsRecommend(List<Col> data) {
        store.putIndexedAsync(
                buildPath("fav_playlists_recommend", "fav_playlists_recommend"),
                new Cache<>(data),
                0,
                12);
    }

    public List<Col> loadFavPlaylistsRecommend() {
        Cache<List<Col>> cache =
                store.loadIndexedFromDisk(
                        buildPath("fav_playlists_recommend", "fav_playlists_recommend"),
                        0,
                        12,
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    /**
     * Writes to the same path as saveFavPlaylistsRecommend, so both load methods return whichever
     * of the two was saved last.
     */
    public void saveFavPlaylists(List<Col> data) {
        store.putIndexedAsync(
                buildPath("fav_playlists_recommend", "fav_playlists_recommend"),
                new Cache<>(data),
                0,
                12);
    }

    public List<Col> loadFavPlaylistsRecommendList() {
        Cache<List<Col>> cache =
                store.loadIndexedFromDisk(
                        buildPath("fav_playlists_recommend", "fav_playlists_recommend"),
                        0,
                        12,
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    /**
     * Albums and videos share the "albums" directory and differ only by suffix: key "x" and typeID
     * 3 give x_3_albums and x_3_videos. The same index must be passed to load to reach the saved
     * entry.
     */
    public void saveAlbums(String key, int typeID, List<Col> data, int index) {
        store.putIndexedAsync(
                buildPath("albums", key + "_" + typeID + "_albums"),
                new Cache<>(data),
                index,
                12);
    }

    public List<Col> loadAlbums(String key, int typeID, int index) {
        Cache<List<Col>> cache =
                store.loadIndexedFromDisk(
                        buildPath("albums", key + "_" + typeID + "_albums"),
                        index,
                        12,
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveVideos(String key, int typeID, List<Video> data, int index) {
        store.putIndexedAsync(
                buildPath("albums", key + "_" + typeID + "_videos"),
                new Cache<>(data),
                index,
                12);
    }

    public List<Video> loadVideos(String key, int typeID, int index) {
        Cache<List<Video>> cache =
                store.loadIndexedFromDisk(
                        buildPath("albums", key + "_" + typeID + "_videos"),
                        index,
                        12,
                        new TypeToken<Cache<List<Video>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    /**
     * The path comes from UserManager, so each user's updates are stored separately.
     */
    public void savePodcastUpdates(PodcastUpdatesBean podcastUpdatesBean) {
        String path = UserManager.getInstance().getPodUpdatesPath();
        // A null bean or empty data deletes the stored file instead of writing an empty result, so
        // stale updates do not survive an empty response.
        if (podcastUpdatesBean == null
                || podcastUpdatesBean.getData() == null
                || podcastUpdatesBean.getData().isEmpty()) {
            store.deleteFile(path);
            return;
        }
        store.putAsync(path, new Cache<>(podcastUpdatesBean));
    }

    public PodcastUpdatesBean loadPodcastUpdates() {
        String path = UserManager.getInstance().getPodUpdatesPath();
        Cache<PodcastUpdatesBean> cache =
                store.get(path, new TypeToken<Cache<PodcastUpdatesBean>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    /**
     * Shows and episodes are keyed by their own IDs and written with the blocking put, unlike the
     * putAsync used for video and col details.
     */
    public void saveShow(ShowDTO data) {
        if (data == null) return;
        store.put(
                buildPath("podcast_show_Detail", data.getShowID()),
                new Cache<>(data));
    }

    public void saveEpisode(Episode data) {
        if (data == null) return;
        store.put(
                buildPath("podcast_episode_Detail", data.getEpisodeID()),
                new Cache<>(data));
    }

    /**
     * An empty key or a missing store returns null before any path is built.
     */
    public ShowDTO loadShow(String key) {
        if (TextUtils.isEmpty(key) || store == null) return null;

        Cache<ShowDTO> cache =
                store.get(
                        buildPath("podcast_show_Detail", key),
                        new TypeToken<Cache<ShowDTO>>(){}.getType());

        return cache == null ? null : cache.getData();
    }

    public Episode loadEpisode(String key) {
        if (TextUtils.isEmpty(key) || store == null) return null;

        Cache<Episode> cache =
                store.get(
                        buildPath("podcast_episode_Detail", key),
                        new TypeToken<Cache<Episode>>(){}.getType());

        return cache == null ? null : cache.getData();
    }

    /**
     * data must be non-null, since its ID is read first. When a user is signed in the key gains "
     * - " plus the uid ("v1" with uid "u9" becomes "v1 - u9"), so details are cached per user.
     * loadVideoDetail applies the same suffix, so a lookup after the uid changes misses the
     * earlier entry.
     */
    public void saveVideoDetail(VideoDetail data) {
        String key = data.getVideoID();
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            key = key + " - " + UserManager.getInstance().getCurrentUid();
        }
        store.putAsync(buildPath("videoDetail", key), new Cache<>(data));
    }

    public VideoDetail loadVideoDetail(String key) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
            key = key + " - " + UserManager.getInstance().getCurrentUid();
        }

        Cache<VideoDetail> cache =
                store.get(
                        buildPath("videoDetail", key),
                        new TypeToken<Cache<VideoDetail>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    /**
     * The server colID is preferred as the key; only when it is empty is the localColID used, so a
     * col saved before it got a server ID sits under its local ID.
     */
    public void saveColDetail(ColDetail data) {
        if (data == null) return;
        if (!TextUtils.isEmpty(data.getColID()))
            store.putAsync(buildPath("colDetail", data.getColID()), new Cache<>(data));
        else store.putAsync(buildPath("colDetail", data.getLocalColID()), new Cache<>(data));
    }

    private ColDetail loadColDetailByKey(String oldUid) {
        ColDetail data = null;
        if (!TextUtils.isEmpty(oldUid) && store != null) {
            Cache<ColDetail> cache =
                    store.get(
                            buildPath("colDetail", oldUid),
                            new TypeToken<Cache<ColDetail>>() {}.getType());
            data = cache == null ? null : cache.getData();
        }
        return data;
    }

    /**
     * Lookup order is localUid, then oldUid, then the local col list under oldUid. Returns null
     * when all three fail or when no LocalColCache is available.
     */
    public ColDetail loadColDetail(String localUid, String oldUid) {
        ColDetail data = loadColDetailByKey(localUid);
        if (data != null) return data;

        data = loadColDetailByKey(oldUid);
        if (data != null) return data;

        LocalColCache colCache = UserManager.getInstance().getLocalColCache();
        if (colCache == null) return null;

        // fall back to the local col, converted and cached as a detail
        Col col = colCache.getCol(oldUid);
        // The JSON round trip copies every Col field whose name matches one in ColDetail. The
        // result is saved asynchronously so the next call finds it under its colID or localColID.
        if (col != null) {
            Gson gson = new Gson();
            String json = gson.toJson(col);
            data = gson.fromJson(json, ColDetail.class);
            getInstance().saveColDetail(data);
        }
        return data;
    }

    /**
     * Same key choice as saveColDetail but with the blocking put, so the file is written before
     * this returns.
     */
    public void saveColDetailPersistent(ColDetail data) {
        if (data == null) return;
        if (!TextUtils.isEmpty(data.getColID()))
            store.put(buildPath("colDetail", data.getColID()), new Cache<>(data));
        else store.put(buildPath("colDetail", data.getLocalColID()), new Cache<>(data));
    }

    public static String getDownloadColPath() {
        return buildPath("downloadCol", "download_col");
    }

    /**
     * Groups, artists, slides and hot search live under the "system" directory, not "other", so
     * their paths never collide with those from buildPath.
     */
    public void saveGroups(List<Group> data) {
        store.put(buildSystemPath("grps_", "1"), new Cache<>(data));
    }

    public List<Group> loadGroups() {
        if (store == null) return null;
        Cache<List<Group>> cache =
                store.get(
                        buildSystemPath("grps_", "1"),
                        new TypeToken<Cache<List<Group>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveArtists(List<Col> data, String type) {
        store.put(buildSystemPath("artists_", type), new Cache<>(data));
    }

    public List<Col> loadArtists(String type) {
        if (store == null) return null;
        Cache<List<Col>> cache =
                store.get(
                        buildSystemPath("artists_", type),
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveSlides(List<Col> data) {
        // Nothing is written while no setting has been loaded or set.
        if (setting == null) return;
        store.put(buildSystemPath("slides", "1"), new Cache<>(data));
    }

    public List<Col> loadSlides() {
        if (store == null) return null;
        Cache<List<Col>> cache =
                store.get(
                        buildSystemPath("slides", "1"),
                        new TypeToken<Cache<List<Col>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public void saveTrendingHome(BaseBean<ArrayList<TrendingHomeBean>> data) {
        // A null value is skipped, so the previous trending home stays cached.
        if (data != null) {
            store.putAsync(buildPath("trendingHome", "trendingHome"), new Cache<>(data));
        }
    }

    public BaseBean<ArrayList<TrendingHomeBean>> loadTrendingHome() {
        Cache<BaseBean<ArrayList<TrendingHomeBean>>> cache =
                store.get(
                        buildPath("trendingHome", "trendingHome"),
                        new TypeToken<Cache<BaseBean<ArrayList<TrendingHomeBean>>>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public HistoryPlaylistCache getHistoryPlaylistCache() {
        if (historyPlaylistCache == null) historyPlaylistCache = new HistoryPlaylistCache();
        return historyPlaylistCache;
    }

    public HistoryCache getDataCache() {
        if (dataCache == null) dataCache = new HistoryCache();
        return dataCache;
    }

    /**
     * The empty key makes the path end with the separator, and loadHotSearch builds the identical
     * path.
     */
    public void saveHotSearch(HotSearchData data) {
        store.put(buildSystemPath("search_top_search", ""), new Cache<>(data));
    }

    public HotSearchData loadHotSearch() {
        if (store == null) return null;
        Cache<HotSearchData> cache =
                store.get(
                        buildSystemPath("search_top_search", ""),
                        new TypeToken<Cache<HotSearchData>>() {}.getType());
        return cache == null ? null : cache.getData();
    }

    public String getBaseUrl() {
        return HostConfig.sourceHostAlt;
    }

    /**
     * Null or empty input gives "" rather than the bare host. Media URLs use sourceHostAlt, while
     * buildImageUrl below uses sourceHost; setHost assigns both the same value.
     */
    public String buildMediaUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return HostConfig.sourceHostAlt + url;
    }

    public String buildImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return HostConfig.sourceHost + url;
    }

    /**
     * country must be non-null once a setting exists, because equals is called on it. Saving is
     * skipped only when the version is not newer and the country is unchanged: with stored 5/"NG",
     * a call with (5, "NG") returns, (6, "NG") stores 6, and (4, "GH") stores both 4 and "GH",
     * since a changed country also accepts a lower version.
     */
    public void updateDataVersion(int version, String country) {
        if (this.setting == null) {
            this.setting = new ItemSetting(version, country);
        } else {
            if (version <= this.setting.getNowDataVersion()
                    && country.equals(this.setting.getCacheCountryCode())) {
                return;
            }
            this.setting.setNowDataVersion(version);
            this.setting.setCacheCountryCode(country);
        }
        // Reached only when something changed or the setting was just created.
        saveSetting(this.setting);
    }

    public int getNowDataVersion() {
        if (this.setting == null) {
            return 0;
        }
        return this.setting.getNowDataVersion();
    }

    public String getCacheCountryCode() {
        if (this.setting == null) {
            return null;
        }
        return this.setting.getCacheCountryCode();
    }

    public void setSetting(ItemSetting setting) {
        this.setting = setting;
        this.saveSetting(setting);
    }

    /**
     * A missing setting or a stored 0 both give the default 15 * 60 * 1000 = 900000; getPopTime
     * uses the same rule.
     */
    public long getPollInterval() {
        if (this.setting == null || this.setting.getPollIntervalTime() == 0) {
            return 15 * 60 * 1000;
        }
        return this.setting.getPollIntervalTime();
    }

    public NewClientVersionInfo getClientVersionInfo() {
        if (this.setting == null) return null;
        return this.setting.getNewClientVersionInfo();
    }

    public long getPopTime() {
        if (this.setting == null || this.setting.getPopTime() == 0) {
            return 15 * 60 * 1000;
        }
        return this.setting.getPopTime();
    }

    // pop msg

    public synchronized void savePopNotification() {
        // The list from MessageManager is serialised on this thread, and any exception is
        // discarded, so a failed save leaves the previous file in place.
        try {
            String data = new Gson().toJson(MessageManager.getInstance().popMessages);
            CacheFiles.writeFileAsync(buildPath("popNotification", "popNotes"), data);
        } catch (Exception ignored) {
        }
    }

    /**
     * synchronized on the same instance as savePopNotification, so two saves never build their
     * JSON at the same time.
     */
    public synchronized void savePopAppUpdateNotification(
            CopyOnWriteArrayList<String> popMessages) {
        try {
            String data = new Gson().toJson(popMessages);
            CacheFiles.writeFileAsync(
                    buildPath("popAppUpdateNotification", "popAppUpdateNotes"), data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Gson's default output has no line breaks, so the first line holds the whole JSON string
     * written by the save method.
     */
    public String loadPopNotification() {
        return CacheFiles.readFirstLine(buildPath("popNotification", "popNotes"));
    }

    public String loadPopAppUpdateNotification() {
        return CacheFiles.readFirstLine(buildPath("popAppUpdateNotification", "popAppUpdateNotes"));
    }

    /**
     * Both media and image hosts are set from the same host string.
     */
    public void setHost(String host) {
        HostConfig.sourceHost = HostConfig.hostUrl(host);
        HostConfig.sourceHostAlt = HostConfig.hostUrl(host);
    }

    // takes the list out of the memory cache
    public List<Music> popMusics(String key) {
        // Reads store's in-memory entry and then removes it, so the list is handed to one caller.
        // An empty key returns null without touching memory.
        Cache<List<Music>> cache = null;

        if (!TextUtils.isEmpty(key)) {
            cache = store.getFromMemory(key);
        }
        List<Music> list = null;
        if (cache != null) {
            list = cache.getData();
            store.removeFromMemory(key);
        }
        return list;
    }

    /**
     * TypeToken subclasses that capture a full generic type for Gson. Each one is named so it can
     * be created with new instead of an anonymous class.
     */
    static class WebBillingListToken extends TypeToken<List<WebBilling>> {
        WebBillingListToken() {
        }
    }

    static class TrendingWhatNewCacheToken extends TypeToken<Cache<BaseBean<TrendingWhatNewBean>>> {
        TrendingWhatNewCacheToken() {
        }
    }

    static class TrendingSuggestArtistCacheToken
            extends TypeToken<Cache<BaseBean<TrendingSuggestArtistBean>>> {
        TrendingSuggestArtistCacheToken() {
        }
    }

    static class TrendingListCacheToken extends TypeToken<Cache<TrendingListBean>> {
        TrendingListCacheToken() {
        }
    }
}
