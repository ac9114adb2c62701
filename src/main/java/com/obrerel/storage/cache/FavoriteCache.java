/*
 * Keeps one user's favourites in memory, grouped by bean type into ordered lists, with a set of
 * type-plus-ID keys that answers membership. The constructor loads each type from the object
 * store. Each change updates lists and keys together under this object's lock, then writes the
 * type's list asynchronously, queues a favourite message through MessageDispatcher, adjusts the
 * collect count held in ItemCache and broadcasts a change. applySync replaces everything with
 * server data but keeps local and third-party music. Bean types must be one of the six registered
 * at load, because lists are looked up without null checks.
 */
package com.obrerel.storage.cache;

import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.download.utils.LocalCacheBroadcaster;
import com.obrerel.model.Cache;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetail;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.util.FavoriteFmHelper;
import analytics.AppEventTracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 用户播放收藏缓存类
public class FavoriteCache {
    private final String userId;
    private final ObjectCache store;
    /**
     * Newest favourites sit at the front, because single and batch adds both use addFirst.
     */
    private final Map<String, LinkedList<Item>> itemsByType = new HashMap<>();
    /**
     * Keys are the bean type and item ID joined with no separator, e.g. "SHOW" and "42" give
     * "SHOW42". isFavorite reads only this set, never the lists.
     */
    private final Set<String> itemKeys = new HashSet<>();
    /**
     * Time of the last batch change let through by isActionAllowed. Only updateBatch checks it.
     */
    private long lastActionTime = 0;

    /**
     * Stored favourites are loaded first. When syncInit is true, a request for the initial
     * favourite load is also queued.
     */
    public FavoriteCache(String userID, ObjectCache store, boolean syncInit) {
        this.store = store;
        this.userId = userID;
        loadFromStorage();
        if (syncInit) {
            requestInitialSync();
        }
    }

    private void sendFavoriteMessage(
            String rcmdChannel, String itemID, String itemType, boolean isAdd, boolean isBatch) {
        JsonObject obj = new JsonObject();
        obj.addProperty("rcmdChannel", rcmdChannel);
        obj.addProperty("itemType", itemType);
        obj.addProperty("itemID", itemID);
        obj.addProperty("isAdd", isAdd);
        obj.addProperty("isBatch", isBatch);
        // The last argument built here is itemType, an underscore and itemID, e.g. "SHOW_42".
        // Batch calls pass a JSON array of IDs as itemID.
        MessageDispatcher.getInstance()
                .enqueueFlagged(
                        userId, "MSG_RADIO_FAVORITE", obj.toString(), itemType + "_" + itemID, isAdd);
    }

    /**
     * The caller must hold the lock. Each item is appended to its type's list in the given order
     * and its key is recorded. A type missing from the map throws NullPointerException.
     */
    private void addToCache(List<Item> list) {
        for (Item o : list) {
            itemsByType.get(o.getBeanType()).add(o);
            if (itemKeys.contains(o.getBeanType() + o.getItemID())) {
                continue;
            }
            itemKeys.add(o.getBeanType() + o.getItemID());
        }
    }

    private boolean isActionAllowed() {
        long now = System.currentTimeMillis();
        // A call within 1000 ms of the last accepted one is refused without moving the window.
        // Example: accepted at 5000, refused at 5600, accepted at 6000, since 6000 - 5000 is not
        // below 1000.
        if (now - lastActionTime < 1000) {
            return false; // 操作过于频繁
        }
        lastActionTime = now;
        return true;
    }

    /**
     * Reads happen outside the lock, so other threads do not wait on storage. EXCLUSIVE gets an
     * empty list below but is never read back from storage here.
     */
    private void loadFromStorage() {
        Cache musicCache =
                store.get(
                        UserManager.getInstance().getFavoritePath(userId, "MUSIC"),
                        new TypeToken<Cache<LinkedList<MusicFile>>>() {
                        }.getType());
        Cache videoCache =
                store.get(
                        UserManager.getInstance().getFavoritePath(userId, "VIDEO"),
                        new TypeToken<Cache<LinkedList<Video>>>() {
                        }.getType());
        Cache colCache =
                store.get(
                        UserManager.getInstance().getFavoritePath(userId, "COL"),
                        new TypeToken<Cache<LinkedList<Col>>>() {
                        }.getType());
        Cache episodeDTOCache =
                store.get(
                        UserManager.getInstance().getFavoritePath(userId, "EPISODE"),
                        new TypeToken<Cache<LinkedList<Episode>>>() {
                        }.getType());
        Cache showDTOCache =
                store.get(
                        UserManager.getInstance().getFavoritePath(userId, "SHOW"),
                        new TypeToken<Cache<LinkedList<ShowDTO>>>() {
                        }.getType());

        synchronized (this) {
            itemsByType.put("MUSIC", new LinkedList<>());
            itemsByType.put("VIDEO", new LinkedList<>());
            itemsByType.put("COL", new LinkedList<>());
            itemsByType.put("EXCLUSIVE", new LinkedList<>());
            itemsByType.put("EPISODE", new LinkedList<>());
            itemsByType.put("SHOW", new LinkedList<>());
            restoreCache(musicCache, "MUSIC");
            restoreCache(videoCache, "VIDEO");
            restoreCache(colCache, "COL");
            restoreCache(episodeDTOCache, "EPISODE");
            restoreCache(showDTOCache, "SHOW");
        }
    }

    private void requestInitialSync() {
        MessageDispatcher.getInstance()
                .enqueueKeyed(userId, "MSG_INIT_LOAD_FAVORITE", "{}", "sync_init_local_favorite");
    }

    private void restoreCache(Cache cache, String beanType) {
        // A missing store entry leaves that type's list empty.
        if (cache == null) {
            return;
        }
        LinkedList<Item> items = (LinkedList<Item>) cache.getData();
        itemsByType.get(beanType).addAll(items);
        for (Item o : items) {
            // Keys use the type passed in, not the item's own getBeanType.
            itemKeys.add(beanType + o.getItemID());
        }
    }

    private void persistList(List<Item> list) {
        // Nothing is written for an empty list, because the storage path comes from the first
        // element's type.
        if (list == null || list.size() == 0) {
            return;
        }
        String beanType = list.get(0).getBeanType();
        store.putAsync(
                UserManager.getInstance().getFavoritePath(userId, beanType), new Cache<>(list));
    }

    private void persistType(String beanType) {
        List<Item> copy;
        synchronized (this) {
            // Copied under the lock, so the written list is one consistent state and later changes
            // to the live list do not reach the Cache.
            copy = new LinkedList<>(itemsByType.get(beanType));
        }
        store.putAsync(
                UserManager.getInstance().getFavoritePath(userId, beanType), new Cache<>(copy));
    }

    private boolean updateBatch(List<Item> list, boolean isAdd) {
        // The throttle runs before the input check, so even an empty or null call starts a new
        // 1000 ms window.
        if (!isActionAllowed()) {
            return false;
        }

        if (list == null || list.size() == 0) {
            return false;
        }

        // All items are treated as the first item's type, and the keys and target list come from
        // it.
        String beanType = list.get(0).getBeanType();
        List<String> ids = new ArrayList<>();
        List<Item> changed = new ArrayList<>();
        boolean updated = false;

        synchronized (this) {
            // Walking from the end with addFirst keeps the input order. Adding [A, B, C] puts C,
            // then B, then A at the front, giving A, B, C ahead of older items.
            for (int i = list.size() - 1; i >= 0; i--) {
                Item item = list.get(i);
                String itemID = item.getItemID();
                // Every requested ID goes into the message, including ones skipped below because
                // they are already in the wanted state.
                ids.add(item.getItemID());
                if (isAdd && itemKeys.contains(beanType + itemID)) {
                    continue;
                }

                if (!isAdd && !itemKeys.contains(beanType + itemID)) {
                    continue;
                }

                if (isAdd) {
                    itemsByType.get(beanType).addFirst(item);
                    itemKeys.add(beanType + itemID);
                } else {
                    // Removal matches through equals; for ShowDTO that compares showID.
                    itemsByType.get(beanType).remove(item);
                    itemKeys.remove(beanType + itemID);
                }
                changed.add(item);
                updated = true;
            }
        }

        if (!updated) {
            // Returns true with no write, message or broadcast when every item was already in the
            // wanted state. A false result means the call was throttled or the input was empty.
            return true;
        }

        store.putAsync(
                UserManager.getInstance().getFavoritePath(userId, beanType),
                new Cache<>(itemsByType.get(beanType)));
        // Batch messages always carry an empty rcmdChannel, unlike single updates.
        sendFavoriteMessage("", new Gson().toJson(ids), beanType, isAdd, true);
        // Counts are adjusted only for items whose state changed.
        updateCollectCounts(changed, isAdd);
        LocalCacheBroadcaster.postFavouriteChanged();
        return true;
    }

    /**
     * Adjusts the cached counter for SHOW, COL and VIDEO items only; other types are ignored.
     * Removal clamps at zero, so a count of 0 stays 0. Nothing is saved when the show or detail
     * cannot be found.
     */
    private void updateCollectCount(Item item, String beanType, boolean add) {
        if (beanType.equals("SHOW")) {
            ShowDTO showDTO = ItemCache.getInstance().loadShow(item.getItemID());
            if (showDTO != null) {
                if (add) {
                    showDTO.setCollectCount(showDTO.getCollectCount() + 1);
                } else {
                    // collectCount 可能为负
                    long count = showDTO.getCollectCount() - 1;
                    if (count < 0) {
                        count = 0;
                    }
                    showDTO.setCollectCount(count);
                }
                ItemCache.getInstance().saveShow(showDTO);
            }
        } else if (beanType.equals("COL")) {
            ColDetail colDetail = null;
            // A ColDetail carries its own count. A plain Col is looked up by its ID and local col
            // ID.
            if (item instanceof ColDetail) {
                colDetail = (ColDetail) item;
            } else if (item instanceof Col) {
                Col col = (Col) item;
                colDetail = ItemCache.getInstance().loadColDetail(col.getItemID(), col.getLocalColID());
            }

            if (colDetail == null) {
                return;
            }

            if (add) {
                colDetail.setCollectCount(colDetail.getCollectCount() + 1);
            } else {
                // collectCount 可能为负
                int count = colDetail.getCollectCount() - 1;
                if (count < 0) {
                    count = 0;
                }
                colDetail.setCollectCount(count);
            }

            ItemCache.getInstance().saveColDetail(colDetail);

        } else if (beanType.equals("VIDEO")) {
            VideoDetail videoDetail = null;
            // A VideoDetail carries its own count. A plain Video is looked up by its video ID.
            if (item instanceof VideoDetail) {
                videoDetail = (VideoDetail) item;
            } else if (item instanceof Video) {
                Video video = (Video) item;
                videoDetail = ItemCache.getInstance().loadVideoDetail(video.getVideoID());
            }

            if (videoDetail == null) {
                return;
            }

            if (add) {
                videoDetail.setCollectCount(videoDetail.getCollectCount() + 1);
            } else {
                // collectCount 可能为负
                int count = videoDetail.getCollectCount() - 1;
                if (count < 0) {
                    count = 0;
                }
                videoDetail.setCollectCount(count);
            }

            ItemCache.getInstance().saveVideoDetail(videoDetail);
        }
    }

    /**
     * Each item's own bean type picks the branch, so a mixed list is handled item by item.
     */
    private void updateCollectCounts(List<Item> list, boolean add) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (Item item : list) {
            String beanType = item.getBeanType();

            updateCollectCount(item, beanType, add);
        }
    }

    /**
     * Returns false with no side effects when the item is already in the wanted state. Otherwise
     * it changes memory under the lock and does persistence, messaging and counts outside it.
     */
    private boolean updateItem(Item item, boolean isAdd) {
        String beanType = item.getBeanType();
        String itemID = item.getItemID();

        synchronized (this) {
            if (isAdd && itemKeys.contains(beanType + itemID)) {
                return false;
            } else if (!isAdd && !itemKeys.contains(beanType + itemID)) {
                return false;
            }

            if (isAdd) {
                itemsByType.get(beanType).addFirst(item);
                itemKeys.add(beanType + itemID);
            } else {
                itemsByType.get(beanType).remove(item);
                itemKeys.remove(beanType + itemID);
            }
        }

        store.putAsync(
                UserManager.getInstance().getFavoritePath(userId, beanType),
                new Cache<>(itemsByType.get(beanType)));

        // Non-platform music and video only report to analytics. Platform music and video, and
        // every other type, send a favourite message instead.
        if ((item.getBeanType().equals("MUSIC") || item.getBeanType().equals("VIDEO"))
                && (!(item.getBeanType().equals("MUSIC") && ((Music) item).isPlatform())
                && !(item.getBeanType().equals("VIDEO") && ((Video) item).isPlatform()))
        ) {
            AppEventTracker.reportFavourite();
        } else {
            String rcmdChannel = "";
            if (item.getBeanType().equals("MUSIC") && FavoriteFmHelper.isFmPlaying()) {
                rcmdChannel = "FM";
            }
            // Checked after FM, so a for-you item is reported as FEEDSTREAM even while FM plays.
            if (item.isForyou()) {
                rcmdChannel = "FEEDSTREAM";
            }
            sendFavoriteMessage(rcmdChannel, itemID, beanType, isAdd, false);
        }
        updateCollectCount(item, beanType, isAdd);
        LocalCacheBroadcaster.postFavouriteChanged();

        // Only additions post the type code. MUSIC keeps 0, and an unrecognised type or col type
        // posts -1.
        if (isAdd) {
            int type = 0;
            if (!"MUSIC".equals(item.getBeanType())) {
                if ("SHOW".equals(item.getBeanType())) {
                    type = 9;
                } else if ("EPISODE".equals(item.getBeanType())) {
                    type = 8;
                } else if ("VIDEO".equals(item.getBeanType())) {
                    type = 4;
                } else if ("EXCLUSIVE".equals(item.getBeanType())) {
                    type = 10;
                } else if ("COL".equals(item.getBeanType())) {
                    Col col = (Col) item;
                    switch (col.getColType()) {
                        case Col.COL_TYPE_COMMEN:
                            type = 1;
                            break;
                        case Col.COL_TYPE_SINGER:
                            type = 5;
                            break;
                        case Col.COL_TYPE_ALBUM:
                            type = 3;
                            break;
                        default:
                            type = -1;
                            break;

                    }
                } else {
                    type = -1;
                }
            }
            LiveEventBus.get("notification_lib_dot_to_refresh").post(type);
        }

        return true;
    }

    /**
     * Calling it on an existing favourite removes it.
     */
    public boolean toggleFavorite(Item item) {
        return toggleItem(item);
    }

    /**
     * Null gives false. The favourite check and the update take the lock separately.
     */
    public boolean toggleItem(Item item) {
        if (item == null) {
            return false;
        }

        boolean isFavorite = isFavorite(item.getItemID(), item.getBeanType());

        return updateItem(item, !isFavorite);
    }

    /**
     * Changes only the in-memory COL list; itemKeys, storage and listeners are not touched.
     */
    public synchronized void removeColsByType(int colType) {
        List<Item> list = itemsByType.get("COL");
        List<Item> needRemoveCols = new ArrayList<>();
        for (Item o : list) {
            Col col = (Col) o;
            if (col.getColType() == colType) {
                needRemoveCols.add(col);
            }
        }
        list.removeAll(needRemoveCols);
    }


    /**
     * Clears only the list; itemKeys and storage are unchanged. An unregistered type throws
     * NullPointerException.
     */
    public synchronized void clearType(String beanType) {
        itemsByType.get(beanType).clear();
    }

    public boolean removeItems(List<Item> list) {
        return updateBatch(list, false);
    }

    /**
     * Returns a new list, empty when nothing matches, so callers can change it without affecting
     * the cache.
     */
    public synchronized List<Col> getColsByType(int colTyp) {
        List<Item> list = itemsByType.get("COL");
        List<Col> wantColList = new ArrayList<>();
        if (list == null) {
            return wantColList;
        }
        for (Item item : list) {
            Col col = (Col) item;
            if (col.getColType() == colTyp) {
                wantColList.add(col);
            }
        }
        return wantColList;
    }

    /**
     * Casts each EPISODE entry into a new list, which is empty if the type is missing.
     */
    public List<Episode> getEpisodes() {
        List<Item> list = itemsByType.get("EPISODE");
        List<Episode> wantEpisodeDTOList = new ArrayList<>();
        if (list == null) {
            return wantEpisodeDTOList;
        }
        synchronized (this) {
            for (Item item : list) {
                wantEpisodeDTOList.add((Episode) item);
            }
        }
        return wantEpisodeDTOList;
    }


    public List<Music> getMusics() {
        List<Item> list = itemsByType.get("MUSIC");
        List<Music> wantMusicList = new ArrayList<>();
        if (list == null) {
            return wantMusicList;
        }
        synchronized (this) {
            for (Item item : list) {
                wantMusicList.add((Music) item);
            }
        }
        return wantMusicList;
    }

    public List<ShowDTO> getShows() {
        List<Item> list = itemsByType.get("SHOW");
        List<ShowDTO> wantEpisodeDTOList = new ArrayList<>();
        if (list == null) {
            return wantEpisodeDTOList;
        }
        synchronized (this) {
            for (Item item : list) {
                wantEpisodeDTOList.add((ShowDTO) item);
            }
        }
        return wantEpisodeDTOList;
    }

    public List<Video> getVideos() {
        List<Item> list = itemsByType.get("VIDEO");
        List<Video> wantVideoList = new ArrayList<>();
        if (list == null) {
            return wantVideoList;
        }
        synchronized (this) {
            for (Item item : list) {
                wantVideoList.add((Video) item);
            }
        }
        return wantVideoList;
    }

    public synchronized boolean isFavorite(String itemID, String beanType) {
        return itemKeys.contains(beanType + itemID);
    }

    /**
     * Adds without the throttle, message, count update or broadcast, then writes the whole list
     * for the first item's type.
     */
    public void addItems(List<Item> list) {
        if (list == null || list.isEmpty()) return;
        String beanType = list.get(0).getBeanType();
        synchronized (this) {
            addToCache(list);
        }
        persistList(itemsByType.get(beanType));
    }

    /**
     * Ignored when the data belongs to another user. Any array missing from the object leaves that
     * type empty after the sync.
     */
    public void applySync(String mUserID, JsonObject obj) {
        if (!userId.equals(mUserID)) {
            return;
        }

        Gson gson = new Gson();
        List<Item> exclusiveList = new ArrayList<>();

        List<Item> musics = new ArrayList<>();
        List<Item> videos = new ArrayList<>();
        List<Item> cols = new ArrayList<>();
        List<Item> showDTOList = new ArrayList<>();
        List<Item> episodeDTOList = new ArrayList<>();

        if (obj.has("musics")) {
            musics =
                    gson.fromJson(obj.get("musics").getAsJsonArray(), new TypeToken<List<Music>>() {
                    }.getType());
        }
        if (obj.has("videos")) {
            videos =
                    gson.fromJson(obj.get("videos").getAsJsonArray(), new TypeToken<List<Video>>() {
                    }.getType());
        }
        if (obj.has("cols")) {
            cols = gson.fromJson(obj.get("cols").getAsJsonArray(), new TypeToken<List<Col>>() {
            }.getType());
        }
        if (obj.has("shows")) {
            showDTOList = gson.fromJson(obj.get("shows").getAsJsonArray(), new TypeToken<List<ShowDTO>>() {
            }.getType());
        }
        if (obj.has("episodes")) {
            episodeDTOList = gson.fromJson(obj.get("episodes").getAsJsonArray(), new TypeToken<List<Episode>>() {
            }.getType());
        }

        synchronized (this) {

            // Keys are cleared and rebuilt from the new lists, so favourites absent from the
            // server data stop counting as favourites.
            itemKeys.clear();

            // local and third-party music is kept across a sync
            for (Item item : itemsByType.get("MUSIC")) {
                Music music = (Music) item;
                if (music.isLocal() || music.isThirdPartMusic()) {
                    musics.add(item);
                }
            }

            itemsByType.get("EXCLUSIVE").clear();
            itemsByType.get("MUSIC").clear();
            itemsByType.get("VIDEO").clear();
            itemsByType.get("COL").clear();
            itemsByType.get("SHOW").clear();
            itemsByType.get("EPISODE").clear();

            addToCache(exclusiveList);
            addToCache(musics);
            addToCache(videos);
            addToCache(cols);
            addToCache(showDTOList);
            addToCache(episodeDTOList);
        }

        // Persistence happens outside the lock. Each synced type is written, even when empty.
        persistList(exclusiveList);
        persistType("COL");
        persistType("VIDEO");
        persistType("MUSIC");
        persistType("SHOW");
        persistType("EPISODE");
        LocalCacheBroadcaster.postFavouriteChanged();
    }
}
