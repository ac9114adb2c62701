/*
 * Keeps a user's playlists (Col) in memory as an ordered list plus an index by local col ID, and
 * writes that list as one entry in an ObjectCache under the user's local-col path. Song lists and
 * per-playlist details live in ItemCache: methods here load them, merge, add or remove songs
 * (capped at 999), update the stored song count and write songs back on an io thread through
 * persistSongs. Most changes end with saveCache and, for many, a MessageSender sync message or a
 * LiveEventBus post. The three-argument constructor reads the saved list at once; the two-argument
 * one starts empty, and only loadCacheIfEmpty (for the guest uid) or replaceCols fills it.
 */
package com.obrerel.storage.cache;

import android.text.TextUtils;

import analytics.AppEventTracker;
import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.model.Cache;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.rx.Schedulers;

/**
 * 本地歌单缓存
 *
 */
public class LocalColCache {

    /**
     * Holds the serialized playlist list; the key is always UserManager's local-col path for uid.
     */
    private final ObjectCache cacheStore;
    /**
     * Non-empty, as both constructors check; server callbacks compare their uid with it and do
     * nothing on a mismatch, and "guide_user" marks the guest.
     */
    private final String uid;
    /**
     * Display order of the playlists; newly created ones go to the front, and structural changes
     * to it and colsById are made inside synchronized(this).
     */
    private LinkedList<Col> localCols = new LinkedList<>();
    /**
     * Same Col objects as localCols keyed by local col ID; used for lookups and to skip duplicates
     * when lists are loaded.
     */
    private Map<String, Col> colsById = new HashMap<>();

    /**
     * Reads the saved list synchronously, then, if async is set, also queues a keyed init-load
     * message for this uid.
     */
    public LocalColCache(String uid, ObjectCache cacheStore, boolean async) {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("When new LocalColCache, uid is empty.");
        }
        this.uid = uid;
        this.cacheStore = cacheStore;
        loadCache();
        if (async) {
            sendInitLoadMsg();
        }
    }

    /**
     * Skips loading, so the cache stays empty until a later call fills it.
     */
    public LocalColCache(String uid, ObjectCache cacheStore) {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("When new LocalColCache, uid is empty.");
        }
        this.uid = uid;
        this.cacheStore = cacheStore;
    }

    /**
     * Saves the songs on Schedulers.io. With sendMq true the task returns right after saving and
     * sends no sync message; with false it then sends a col sync for localColId. Callers return
     * before the save has run.
     */
    private void persistSongs(boolean sendMq, String colId, String localColId, List<Music> musics) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Saving first means the sync message is only sent once the new list is in
                // ItemCache.
                ItemCache.getInstance().saveMusics(colId, localColId, musics, 0);
                if (sendMq) {
                    return;
                }
                MessageSender.sendColSync(uid, localColId);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Counts as changed when the cached list is null, the sizes differ, or any position holds a
     * different music ID; for example [a,b] against [b,a] is changed. newMusics must not be null.
     */
    private boolean isSongListChanged(List<Music> musics, List<Music> newMusics) {
        if (musics == null || musics.size() != newMusics.size()) return true;
        for (int i = 0; i < musics.size(); i++) {
            Music m = musics.get(i);
            Music newM = newMusics.get(i);
            if (!m.getMusicID().equals(newM.getMusicID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored Cache through a Gson TypeToken; when nothing is stored it returns with the
     * lists untouched.
     */
    private void loadCache() {
        Cache<List<Col>> cache = cacheStore.get(UserManager.getInstance().getLocalColPath(uid),
                new TypeToken<Cache<List<Col>>>() {
                }.getType());
        if (cache == null) {
            return;
        }
        List<Col> cols = cache.getData();
        synchronized (this) {
            for (Col c : cols) {
                // A local ID already indexed is skipped, so with duplicates the first occurrence
                // wins and existing in-memory cols are kept.
                if (colsById.containsKey(c.getLocalColID())) continue;
                localCols.add(c);
                colsById.put(c.getLocalColID(), c);
            }
        }
    }

    /**
     * Asks for page 0 with page size 5000; the queue key is uid and the message id is fixed.
     */
    private void sendInitLoadMsg() {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("pageIndex", 0);
        data.addProperty("pageSize", 5000);
        MessageDispatcher
                .getInstance()
                .enqueueKeyed(uid, "MSG_INIT_LOAD_LOCAL_COLS",
                        data.toString(),
                        "sync_init_local_col_msg_id");
    }

    /**
     * Stores a new ArrayList holding the current order rather than localCols itself.
     */
    private void saveCache() {
        List<Col> copy = new ArrayList<>(localCols);
        cacheStore.put(UserManager.getInstance().getLocalColPath(uid), new Cache<>(copy));
    }

    /**
     * Two cases by the cached detail. With no cached detail, or one that is not a local col, the
     * incoming detail is saved as is. For a local col the cached song count is kept, the detail is
     * saved, and the five counters are copied onto the in-memory Col.
     */
    public void updateColCounts(ColDetail colDetail) {
        if (colDetail == null) return;
        ColDetail cacheDetail =
                ItemCache
                        .getInstance()
                        .loadColDetail(colDetail.getColID(), colDetail.getLocalColID());
        if (cacheDetail == null || !cacheDetail.isLocalCol()) {
            ItemCache.getInstance().saveColDetail(colDetail);
            saveCache();
        }
        if (cacheDetail != null && cacheDetail.isLocalCol()) {
            // The song count comes from the cached detail so it keeps matching the songs stored
            // here instead of the incoming value.
            colDetail.setSongCount(cacheDetail.getSongCount());
            ItemCache.getInstance().saveColDetail(colDetail);
            Col local = getCol(cacheDetail.getLocalColID());
            // A missing Col ends here, so the playlist list is not written again.
            if (local == null) return;
            local.setCommentCount(colDetail.getCommentCount());
            local.setCollectCount(colDetail.getCollectCount());
            local.setStreamCount(colDetail.getStreamCount());
            local.setShareCount(colDetail.getShareCount());
            local.setPreOrderCount(colDetail.getPreOrderCount());
            saveCache();
        }
    }

    /**
     * Merges the server song list with the stored one and saves the result under both IDs, then
     * updates the cached song count. detailColBean must be non-null; the server list is edited in
     * place.
     */
    public void mergeSongs(ColDetail colDetail, DetailColBean detailColBean) {
        if (colDetail == null) return;
        List<Music> localMusics =
                ItemCache
                        .getInstance()
                        .loadMusics(colDetail.getColID(), colDetail.getLocalColID(), 0);
        List<Music> newMusics = detailColBean.getMusics();
        List<Music> result = new ArrayList<>();
        if (newMusics == null) {
            newMusics = new ArrayList<>();
        }
        // With no stored songs, the server list is saved unchanged.
        if (localMusics == null) {
            result.addAll(newMusics);
        } else {
            //先用platformId找到对应的服务器歌曲，把本地歌曲插到它的位置
            for (int i = 0; i < localMusics.size(); i++) {
                Music m = localMusics.get(i);
                String platformId = m.getPlatformMusicID(); //平台ID
                // Skips entries with no music ID or no platform ID, and any that are neither local
                // nor third-party (&& binds before ||).
                if (TextUtils.isEmpty(m.getMusicID()) || !m.isLocal() && !m.isThirdPartMusic()
                        || TextUtils.isEmpty(platformId)) {
                    continue;
                }
                for (int j = 0; j < newMusics.size(); j++) {
                    Music rm = newMusics.get(j);
                    // The first server entry whose music ID equals the local entry's platform ID
                    // is replaced by the local entry itself.
                    if (platformId.equals(rm.getMusicID())) { //平台ID对应服务器上的music ID
                        newMusics.set(j, m);
                        break;
                    }
                }
            }

            // before is the previous stored entry; a local song missing from the server list is
            // placed right after it, keeping its relative position.
            Music before = null;
            //用before找到需要插入的位置
            for (int i = 0; i < localMusics.size(); i++) {
                Music m = localMusics.get(i);
                // Entries with no music ID are never inserted, but they still serve as the anchor
                // for the next entry.
                if (TextUtils.isEmpty(m.getMusicID())) {
                    before = m;
                    continue;
                }
                // Relies on Music.equals; entries swapped in by the first pass are already present
                // and are skipped.
                if ((m.isThirdPartMusic() || m.isLocal()) && !newMusics.contains(m)) {
                    if (before != null) {
                        boolean added = false;
                        for (int j = 0; j < newMusics.size(); j++) {
                            Music rm = newMusics.get(j);
                            // Example: stored [x, L] with L local and server [x, y]; at L, before
                            // is x, found at index 0, so L goes to index 1 giving [x, L, y].
                            if (rm.getMusicID().equals(before.getMusicID())) {//插在before后面
                                newMusics.add(j + 1, m);
                                added = true;
                                break;
                            }
                        }
                        // When the anchor is not in the server list, the song goes to the end.
                        if (!added) { //添加不成功，则把m放到最后面
                            newMusics.add(m);
                        }
                    } else {
                        // A local song with no earlier entry goes to the front.
                        newMusics.add(0, m);
                    }
                }
                // Every entry becomes the next anchor, whether or not it was inserted.
                before = m;
            }
        }
        //更新local歌曲
        ItemCache
                .getInstance()
                .saveMusicsCopy(colDetail.getColID(),
                        colDetail.getLocalColID(), newMusics, 0);

        //更新歌单数量
        ColDetail cacheDetail =
                ItemCache
                        .getInstance()
                        .loadColDetail(colDetail.getColID(), colDetail.getLocalColID());
        // The count is the merged size and is saved through the persistent variant.
        if (cacheDetail != null) {
            cacheDetail.setSongCount(newMusics.size());
            ItemCache.getInstance().saveColDetailPersistent(cacheDetail);
        }
    }

    /**
     * Posts the status-change event, copies name, artwork, description and guide flag from
     * colDetail onto the Col, and sets the public status from the argument. The detail save, list
     * save and sync message run even when no Col matches.
     */
    public void updatePublicStatus(ColDetail colDetail, int newPublicStatus) {

        // The event carries a null payload and is posted before any field changes.
        LiveEventBus.get("notification_myplaylist_private_stauts_change", String.class).post(null);

        Col col = colsById.get(colDetail.getLocalColID());
        if (col != null) {
            col.setPublishStatus(colDetail.getPublishStatus());
            col.setColPublicStatus(newPublicStatus); //设置本次状态
            col.setName(colDetail.getName());
            col.setSmIconID(colDetail.getSmIconIdOrLowIconId());
            col.setBigIconID(colDetail.getBigIconID());
            col.setBannerID1(colDetail.getBannerID1());
            col.setDescr(colDetail.getDescr());
            col.setFromGuideUser(colDetail.isFromGuideUser());
        }

        ItemCache.getInstance().saveColDetail(colDetail);
        saveCache();
        MessageSender.sendColSync(uid, colDetail.getLocalColID());
    }

    /**
     * 只能给本地歌单（或者上传到服务器的本地歌单）添加歌曲
     */
    public boolean addSongsToCol(String localColId, List<Music> musics, boolean async) {
        // Returns false for an empty song list or a local ID that is not indexed.
        if (musics == null || musics.size() == 0) return false;
        if (!colsById.containsKey(localColId)) return false;
        Col col = colsById.get(localColId);
        // colId stays null for a playlist that has no server ID; ItemCache lookups take both IDs.
        String colId = col == null ? null : col.getColID();
        List<Music> localMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
        if (localMusics == null) {
            localMusics = new ArrayList<>();
        }
        List<Music> newMusics = new ArrayList<>();
        // The cap is 999 songs. Example: 990 stored and 15 new distinct songs give maxAddNum 9, so
        // the first 9 are added and the limit toast shows; with 999 or more stored nothing is
        // added and false is returned.
        int maxAddNum = 999 - localMusics.size();
        if (maxAddNum > 0) {
            //挑出新的music
            Set<String> musicIds = new HashSet<>();
            // New songs are filtered by music ID against stored songs only; duplicates within
            // musics itself pass through.
            for (Music m : localMusics) {
                musicIds.add(m.getMusicID());
            }
            List<Music> addMusics = new ArrayList<>();
            for (Music m : musics) {
                if (!musicIds.contains(m.getMusicID())) {
                    addMusics.add(m);
                }
            }

            //最多加maxAddNum首
            if (addMusics.size() > maxAddNum) {
                newMusics.addAll(addMusics.subList(0, maxAddNum));
                ToastUtils.showToastResId(R.string.add_myplaylist_max_tip);
            } else {
                newMusics.addAll(addMusics);
            }

            //合成新的歌曲列表
            newMusics.addAll(localMusics);

            //更新歌单数量
            ColDetail cacheDetail =
                    ItemCache
                            .getInstance()
                            .loadColDetail(colId, localColId);
            if (cacheDetail != null) {
                cacheDetail.setSongCount(newMusics.size());
                ItemCache.getInstance().saveColDetail(cacheDetail);
            }
            // async is passed as sendMq, so true saves without the sync message.
            persistSongs(async, colId, localColId, newMusics);
            return true;
        } else {
            ToastUtils.showToastResId(R.string.add_myplaylist_max_tip);
        }
        return false;
    }

    /**
     * Creates a playlist with a random UUID as local ID and the trimmed name, type 5 for favorites
     * or 0 otherwise, at the front. Its detail is saved and the list written before songs are
     * added with a sync message; null or empty addedMusics still leaves an empty playlist. A null
     * name throws.
     */
    public Col createCol(String name, List<Music> addedMusics, boolean musicFavoritesCol) {
        String newId = UUID.randomUUID().toString();
        String trimName = name.trim();
        Col col;
        synchronized (this) {
            col = new Col(newId, trimName, musicFavoritesCol ? 5 : 0);
            colsById.put(newId, col);
            localCols.addFirst(col);
        }

        Gson gson = new Gson();
        // A Gson round trip fills a ColDetail from the fields the two types share by JSON name.
        ColDetail colDetail = gson.fromJson(gson.toJson(col), ColDetail.class);
        ItemCache.getInstance().saveColDetail(colDetail);
        saveCache();

        addSongsToCol(newId, addedMusics, false);
        AppEventTracker.reportCreatePlaylist();
        return col;
    }

    /**
     * Like createCol without songs or sync message; here isPlayList true gives type 0 and false
     * gives 5.
     */
    public Col createEmptyCol(String name, boolean isPlayList) {
        String newId = UUID.randomUUID().toString();
        String trimName = name.trim();
        Col col;
        synchronized (this) {
            col = new Col(newId, trimName, isPlayList ? 0 : 5);
            colsById.put(newId, col);
            localCols.addFirst(col);
        }

        Gson gson = new Gson();
        ColDetail colDetail = gson.fromJson(gson.toJson(col), ColDetail.class);
        ItemCache.getInstance().saveColDetail(colDetail);
        saveCache();
        AppEventTracker.reportCreatePlaylist();
        return col;
    }

    /**
     * 删除多个歌单
     */
    public void removeCols(List<Col> cols) {
        // Removes every Col whose local ID is among the given ones from both structures under the
        // lock, then writes the list even if nothing matched.
        if (cols == null || cols.size() == 0) return;
        Set<String> localColIds = new HashSet<>();
        for (Col col : cols) {
            localColIds.add(col.getLocalColID());
        }

        List<Col> removed = new ArrayList<>();
        synchronized (this) {
            for (Col col : localCols) {
                if (localColIds.contains(col.getLocalColID())) {
                    removed.add(col);
                    colsById.remove(col.getLocalColID());
                }
            }
            localCols.removeAll(removed);
        }
        saveCache();

        // Follow-up runs only when something was removed: non-guest users send a delete message,
        // and favorites and history entries are dropped when those caches exist.
        if (removed.size() > 0) {
            if (!isGuestUser()) {
                MessageSender.sendColsDeleted(uid, removed);
            }

            List<Col> copyList = new ArrayList<>(removed);
            if (UserManager.getInstance().getFavoriteCache() != null) {
                // Col is passed as Item here, so the removed playlists are re-typed for
                // removeItems.
                UserManager.getInstance().getFavoriteCache().removeItems(new ArrayList<Item>(copyList));
            }

            if (ItemCache.getInstance().getDataCache() != null)
                ItemCache.getInstance().getDataCache().removeHistoryItems(removed);
        }
    }

    /**
     * 删除多个歌曲
     */
    public void removeSongs(String localColId, List<Music> musics) {
        // Does nothing for empty input, an empty or unknown local ID, or a playlist with no stored
        // songs.
        if (musics == null || musics.size() == 0 || TextUtils.isEmpty(localColId)) return;
        if (!colsById.containsKey(localColId)) return;
        Col col = colsById.get(localColId);
        String colId = col == null ? null : col.getColID();
        List<Music> localMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
        if (localMusics == null || localMusics.size() == 0) return;
        // Maps music ID to the stored entry so remove() takes out the stored object, not the
        // caller's.
        Map<String, Music> musicIds = new HashMap<>();
        for (Music m : localMusics) {
            musicIds.put(m.getMusicID(), m);
        }
        boolean hasChange = false;
        for (Music m : musics) {
            if (!musicIds.containsKey(m.getMusicID())) continue;
            localMusics.remove(musicIds.get(m.getMusicID()));
            hasChange = true;
        }
        // When no song matched, neither the count nor the song list is written.
        if (!hasChange) return;
        //更新歌单数量
        ColDetail cacheDetail = ItemCache.getInstance().loadColDetail(colId, localColId);
        if (cacheDetail != null) {
            cacheDetail.setSongCount(localMusics.size());
            ItemCache.getInstance().saveColDetail(cacheDetail);
        }
        // Saves with the sync message.
        persistSongs(false, colId, localColId, localMusics);
    }

    /**
     * Runs removeSongs on each playlist in order, so each changed playlist gets its own write and
     * sync message.
     */
    public void removeSongsFromAll(List<Music> toBeDelMusics) {
        if (toBeDelMusics == null || toBeDelMusics.size() == 0) {
            return;
        }
        for (Col col : localCols) {
            removeSongs(col.getLocalColID(), toBeDelMusics);
        }
    }

    /**
     * Returns null for an unknown local ID.
     */
    public Col getCol(String localColId) {
        return colsById.get(localColId);
    }

    /**
     * A new list each call; the Col objects inside are shared with the cache.
     */
    public List<Col> getCols() {
        return new ArrayList<>(localCols);
    }

    /**
     * Picks the local ID from the cached detail when one exists, else from the argument, and
     * copies the four artwork fields onto that Col. The detail itself is not saved.
     */
    public void updateColIcons(ColDetail colDetail) {
        if (colDetail == null) return;
        ColDetail cacheDetail =
                ItemCache
                        .getInstance()
                        .loadColDetail(colDetail.getColID(), colDetail.getLocalColID());
        String localColId;
        if (cacheDetail == null) {
            localColId = colDetail.getLocalColID();
        } else {
            localColId = cacheDetail.getLocalColID();
        }
        Col col = getCol(localColId);
        if (col == null) return;
        col.setSmIconID(colDetail.getSmIconID());
        col.setLowIconID(colDetail.getLowIconID());
        col.setBigIconID(colDetail.getBigIconID());
        col.setBannerID1(colDetail.getBannerID1());
        saveCache();
    }

    /**
     * colDetail must be non-null; the detail save, list save and sync message run even when no Col
     * matches.
     */
    public void updateColDetail(ColDetail colDetail) {
        Col col = colsById.get(colDetail.getLocalColID());
        if (col != null) {
            col.setName(colDetail.getName());
            col.setSmIconID(colDetail.getSmIconIdOrLowIconId());
            col.setBigIconID(colDetail.getBigIconID());
            col.setBannerID1(colDetail.getBannerID1());
            col.setDescr(colDetail.getDescr());
        }

        ItemCache.getInstance().saveColDetail(colDetail);
        saveCache();
        MessageSender.sendColSync(uid, colDetail.getLocalColID());
    }

    /**
     * Acts only for the guest uid and only when the list is empty; store errors leave cache null,
     * and loading then skips local IDs already indexed.
     */
    public void loadCacheIfEmpty() {
        if (isGuestUser()) {
            if (localCols.size() <= 0) {
                Cache<List<Col>> cache = null;
                try {
                    cache = cacheStore.get(UserManager.getInstance().getLocalColPath(uid),
                            new TypeToken<Cache<List<Col>>>() {
                            }.getType());
                } catch (Exception e) {
                    //ignore
                }
                if (cache != null) {
                    List<Col> cols = cache.getData();
                    synchronized (this) {
                        for (Col c : cols) {
                            if (colsById.containsKey(c.getLocalColID())) continue;
                            localCols.add(c);
                            colsById.put(c.getLocalColID(), c);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when songs are stored and every one is local or third-party; an empty ID or no
     * songs gives false.
     */
    public boolean isAllLocalSongs(String localColId) {
        if (TextUtils.isEmpty(localColId)) return false;
        Col col = colsById.get(localColId);
        String colId = col == null ? null : col.getColID();
        List<Music> existMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
        if (existMusics == null || existMusics.size() == 0) return false;
        boolean all = true;
        for (Music m : existMusics) {
            if (!m.isLocal() && !m.isThirdPartMusic()) {
                all = false;
                break;
            }
        }
        return all;
    }

    /**
     * Applies a server-assigned col ID and artwork to a local playlist, posts the updated Col,
     * updates the detail stored under the new ID, then merges songs stored under the local ID with
     * those under the new ID. Other uids and unknown local IDs are ignored.
     */
    public void syncColFromServer(String uid, String localColId,
                                  String newColId,
                                  String smIconID,
                                  String lowIconID,
                                  String bigIconID,
                                  String iconMagicUrl,
                                  String bannerID1,
                                  String picColor) {
        if (!this.uid.equals(uid)) return; //uid不匹配，不处理
        Col col = colsById.get(localColId);
        if (col == null) return;
        // Publish status is reset to 0 on each sync.
        col.setPublishStatus(0);
        col.setColID(newColId);
        col.setSmIconID(smIconID);
        col.setLowIconID(lowIconID);
        col.setBigIconID(bigIconID);
        col.setIconMagicUrl(iconMagicUrl);
        col.setBannerID1(bannerID1);
        col.setPicColor(picColor);
        LiveEventBus.get("notification_sync_my_playlist").post(col);
        ColDetail colDetail =
                ItemCache
                        .getInstance()
                        .loadColDetail
                                (newColId, localColId);
        if (colDetail != null) {
            colDetail.setColID(newColId);
            colDetail.setSmIconID(smIconID);
            colDetail.setLowIconID(lowIconID);
            colDetail.setBigIconID(bigIconID);
            colDetail.setIconMagicUrl(iconMagicUrl);
            colDetail.setBannerID1(bannerID1);
            colDetail.setPicColor(picColor);
            ItemCache.getInstance().saveColDetail(colDetail);
        }

        //合併歌單的歌曲
        List<Music> musics = ItemCache.getInstance().loadMusics(null, localColId, 0);
        List<Music> colMusics = ItemCache.getInstance().loadMusics(newColId, null, 0);
        // Four cases: only local songs, both, only server songs, or neither, which saves an empty
        // list.
        if (musics != null && (colMusics == null || colMusics.size() == 0)) {
            ItemCache.getInstance().saveMusics(newColId, localColId, musics, 0);
        } else if (musics != null && colMusics.size() > 0) {
            //取出本地歌单中没有的歌曲
            Set<String> musicIDs = new HashSet<>();
            for (Music m : musics) {
                musicIDs.add(m.getMusicID());
            }
            List<Music> news = new ArrayList<>();
            for (Music m : colMusics) {
                if (!musicIDs.contains(m.getMusicID())) {
                    news.add(m);
                }
            }

            //新歌单的歌曲在前，本地添加的歌曲在后
            news.addAll(musics);
            // Example: local [a,b] and server [b,c] give news [c] plus [a,b], so [c,a,b] is saved.
            ItemCache.getInstance().saveMusics(newColId, localColId, news, 0);
        } else if (colMusics != null) {
            ItemCache.getInstance().saveMusics(newColId, localColId, colMusics, 0);
        } else {
            ItemCache.getInstance().saveMusics(newColId, localColId, new ArrayList<Music>(), 0);
        }
        // 保存
        saveCache();
    }

    /**
     * 替换从服务器获取的列表
     */
    public void replaceServerCols(String uid, List<Col> cols) {
        // Drops every Col that has a server col ID, keeps the purely local ones in place, and
        // appends the given cols at the end unless their local ID is already indexed. Example:
        // local [L1, S1] with S1 uploaded and incoming [S2] gives [L1, S2].
        if (!this.uid.equals(uid)) return; //uid不匹配，不处理

        synchronized (this) {
            List<Col> removed = new ArrayList<>();
            synchronized (this) {
                for (Col col : localCols) {
                    if (!TextUtils.isEmpty(col.getColID())) {
                        removed.add(col);
                        colsById.remove(col.getLocalColID());
                    }
                }
                localCols.removeAll(removed);
            }
            for (Col c : cols) {
                if (colsById.containsKey(c.getLocalColID())) continue;
                localCols.add(c);
                colsById.put(c.getLocalColID(), c);
            }
        }
        saveCache();
    }

    /**
     * Overwrites the stored songs with musics, with a sync message, only when IDs or order differ;
     * empty input or an unknown local ID does nothing.
     */
    public void syncSongs(String localColId, List<Music> musics) {
        if (musics == null || musics.size() == 0) return;
        if (!colsById.containsKey(localColId)) return;
        Col col = colsById.get(localColId);
        String colId = col == null ? null : col.getColID();
        List<Music> cacheMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
        if (!isSongListChanged(cacheMusics, musics)) return;
        persistSongs(false, colId, localColId, musics);
    }

    /**
     * Matches by col ID when both have one, else by local ID when both have one; a linear scan of
     * localCols.
     */
    public boolean containsCol(Col col) {
        if (col == null) return false;
        for (Col c : localCols) {
            if (!TextUtils.isEmpty(c.getColID()) && !TextUtils.isEmpty(col.getColID())) {
                if (c.getColID().equals(col.getColID())) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(c.getLocalColID()) && !TextUtils.isEmpty(col.getLocalColID())) {
                if (c.getLocalColID().equals(col.getLocalColID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like addSongsToCol, but first copies artwork from colDetail onto the Col and saves, also
     * updates the cached detail's artwork, and always sends the sync message. Songs are saved
     * under the cached detail's IDs when it exists.
     */
    public boolean addSongsWithDetail(String localColId, ColDetail colDetail, List<Music> musics) {
        if (musics == null || musics.size() == 0) return false;
        if (!colsById.containsKey(localColId)) return false;
        Col col = colsById.get(localColId);
        String colId = col == null ? null : col.getColID();

        //用传入的歌单信息更新图标
        if (col != null && colDetail != null) {
            col.setSmIconID(colDetail.getSmIconIdOrLowIconId());
            col.setBigIconID(colDetail.getBigIconID());
            col.setBannerID1(colDetail.getBannerID1());
            saveCache();
        }

        List<Music> localMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
        if (localMusics == null) {
            localMusics = new ArrayList<>();
        }
        List<Music> newMusics = new ArrayList<>();
        int maxAddNum = 999 - localMusics.size();
        if (maxAddNum > 0) {
            //挑出新的music
            Set<String> musicIds = new HashSet<>();
            for (Music m : localMusics) {
                musicIds.add(m.getMusicID());
            }
            List<Music> addMusics = new ArrayList<>();
            for (Music m : musics) {
                if (!musicIds.contains(m.getMusicID())) {
                    addMusics.add(m);
                }
            }

            //最多加maxAddNum首
            if (addMusics.size() > maxAddNum) {
                newMusics.addAll(addMusics.subList(0, maxAddNum));
                ToastUtils.showToastResId(R.string.add_myplaylist_max_tip);
            } else {
                newMusics.addAll(addMusics);
            }

            //合成新的歌曲列表
            newMusics.addAll(localMusics);

            //更新歌单数量和图标信息
            ColDetail cacheDetail =
                    ItemCache
                            .getInstance()
                            .loadColDetail(colId, localColId);
            if (cacheDetail != null) {
                cacheDetail.setSongCount(newMusics.size());
                if (colDetail != null) {
                    cacheDetail.setSmIconID(colDetail.getSmIconIdOrLowIconId());
                    cacheDetail.setBigIconID(colDetail.getBigIconID());
                    cacheDetail.setBannerID1(colDetail.getBannerID1());
                }
                ItemCache.getInstance().saveColDetailPersistent(cacheDetail);

                //更新内存中的local col中的相关信息
                LocalColCache localColCache =
                        UserManager.getInstance().getLocalColCache();
                if (localColCache != null) {
                    Col localCol = localColCache.getCol(cacheDetail.getLocalColID());
                    if (localCol != null) {
                        String bigIconID = cacheDetail.getBigIconID();
                        String bannerID1 = cacheDetail.getBannerID1();
                        if (!TextUtils.isEmpty(bigIconID)) {
                            localCol.setBigIconID(bigIconID);
                        }
                        if (!TextUtils.isEmpty(bannerID1)) {
                            localCol.setBannerID1(bannerID1);
                        }
                    }
                }
            }
            if (cacheDetail != null) {
                persistSongs(false, cacheDetail.getColID(), cacheDetail.getLocalColID(), newMusics);
            } else {
                persistSongs(false, colId, localColId, newMusics);
            }
            return true;
        } else {
            ToastUtils.showToastResId(R.string.add_myplaylist_max_tip);
        }
        return false;
    }

    /**
     * Guest status depends only on the uid string.
     */
    public boolean isGuestUser(){
        return "guide_user".equals(uid);
    }

    /**
     * Empties both structures, writes the empty list, drops the removed playlists from favorites
     * and history, then clears the entire cacheStore, including the entry just written.
     */
    public void clearAll() {
        List<Col> removed = new ArrayList<>();
        synchronized (this) {
            for (Col col : localCols) {
                removed.add(col);
                colsById.remove(col.getLocalColID());
            }
            localCols.removeAll(removed);
        }
        saveCache();

        if (removed.size() > 0) {
            List<Col> copyList = new ArrayList<>(removed);
            UserManager.getInstance().getFavoriteCache().removeItems(new ArrayList<Item>(copyList));
            ItemCache.getInstance().getDataCache().removeHistoryItems(removed);
        }

        cacheStore.clear();
    }

    /**
     * Takes the given list as the exact new order; if two cols share a local ID the list keeps
     * both and the map keeps the later one.
     */
    public void replaceCols(List<Col> cols){
        synchronized (this) {
            localCols.clear();
            localCols.addAll(cols);
            colsById.clear();
            for (Col c : cols) {
                colsById.put(c.getLocalColID(), c);
            }
        }
        saveCache();
    }
}
