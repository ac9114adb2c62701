/*
 * Two-level cache of Cache objects: an in-memory LRU and Gson JSON files on disk. put stores the
 * value in memory under an MD5 of the key and writes JSON to the key itself used as a file path.
 * get checks memory first, then reads the file and puts the result back into memory. The indexed
 * variants add page and sort to the path and skip memory. Disk writes go through
 * CacheFiles.writeFileAsync, so a get right after a put may find the memory copy before the file
 * exists.
 */
package com.obrerel.storage.cache;

import androidx.collection.LruCache;

import app.manager.BackgroundExecutor;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.model.Cache;
import com.obrerel.model.Music;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ObjectCache {

    private final LruCache<String, Cache> memoryCache;

    public ObjectCache() {
        // Holds up to 100 entries, since sizeOf is not overridden.
        memoryCache = new LruCache<>(100);
    }

    private String buildKey(String base, int page, int sort) {
        // E.g. "/c/list" with page 2 and sort 0 gives "/c/list_2_0", which is used directly as a
        // file path.
        return base + "_" + page + "_" + sort;
    }

    /**
     * 将数据存入内存并写入存储
     */
    public void put(String key, Cache value) {
        // Values with null data are dropped silently.
        if (value != null && value.getData() != null) {
            String realKey = toKey(key);
            memoryCache.put(realKey, value);
            // The disk path is the raw key, not the hashed one.
            saveToDisk(key, value);
        }
    }

    /**
     * 异步存储
     */
    public void putAsync(final String key, final Cache value) {
        // Posts put to the write executor, which then posts the file write again.
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                put(key, value);
            }
        });
    }

    /**
     * 按 key-page-sort 组合异步写入磁盘
     */
    public void putIndexedAsync(final String key, final Cache cache, final int page, final int sort) {
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                saveIndexedToDisk(key, cache, page, sort);
            }
        });
    }


    /**
     * 将歌单数据存入内存
     */
    public void putMusicList(String key, List<Music> musicList) {
        // Stored under the raw key without hashing, so it can be reached through getFromMemory and
        // removeFromMemory but not through get.
        memoryCache.put(key, new Cache<>(musicList));
    }

    /**
     * 清空缓存
     */
    public void clear() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * 生成Key
     */
    private String toKey(String key) {
        return Md5Utils.md5(key);
    }

    /**
     * 写入到存储
     */
    public void saveToDisk(String path, Cache cacheObject) {
        if (cacheObject != null && cacheObject.getData() != null) {
            try {
                // Default Gson output has no line breaks, which lets readers take just the first
                // line.
                String dataString = new Gson().toJson(cacheObject);
                CacheFiles.writeFileAsync(path, dataString);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 以 key_page_sort 格式写入磁盘
     */
    public void saveIndexedToDisk(String key, Cache cache, int page, int sort) {
        if (cache == null || cache.getData() == null) {
            return;
        }
        String indexedKey = buildKey(key, page, sort);
        Gson gson = new Gson();
        try {
            String json = gson.toJson(cache);
            CacheFiles.writeFileAsync(indexedKey, json);
        } catch (Exception ignored) {
        }
    }

    /**
     * 从内存或者存储中拿数据
     */
    public Cache get(String path, Type type) {
        String realKey = toKey(path);
        //先从内存取
        Cache cache = memoryCache.get(realKey);
        if (cache != null)
            return cache;

        //内存中没有再去本地获取
        Cache cacheObject = loadFromDisk(path, type);
        if (cacheObject == null) {
            return null;
        }
        //更新内存
        memoryCache.put(realKey, cacheObject);
        return cacheObject;
    }

    public Cache loadFromDisk(String path, Type type) {
        // Reads only the first line, which holds the whole single-line JSON.
        String dataString = CacheFiles.readFirstLine(path);
        if (dataString == null) {
            return null;
        }

        try {
            Gson gson = new Gson();
            // A parse failure, like a missing file, gives null.
            return gson.fromJson(dataString, type);
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * 从本地磁盘加载按 key_page_sort 格式存储的数据。不存在返回 null。
     */
    public Cache loadIndexedFromDisk(String key, int page, int sort, Type type) {
        // Skips memory and reads the file that saveIndexedToDisk wrote for the same key, page and
        // sort.
        String indexedKey = buildKey(key, page, sort);
        String json = CacheFiles.readFirstLine(indexedKey);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, type);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 从内存读取缓存
     */
    public Cache getFromMemory(String path) {
        // Looks the key up as given, so it only finds entries stored under raw keys, such as those
        // from putMusicList.
        return memoryCache.get(path);
    }


    /**
     * 删除本地文件
     */
    public void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }

        // The memory entry is removed under the same hash that put uses, even when the file was
        // absent.
        String realKey = toKey(path);
        Cache cache = memoryCache.get(realKey);
        if (cache != null) {
            memoryCache.remove(realKey);
        }
    }

    /**
     * 从内存移除
     */
    public void removeFromMemory(String path) {
        Cache cache = memoryCache.get(path);
        if (cache != null) {
            memoryCache.remove(path);
        }
    }
}
