/*
 * Keeps download records in three hash maps, one per item type string "EPISODE", "MUSIC" and
 * "VIDEO", all keyed by FileDownloadKeyBean. addFile builds the key from the record and chooses
 * the map by the record's own type. Lookups and removals choose the map by the key's type, or by
 * the type string passed in, and return null for any other type. Whether a lookup finds a stored
 * record depends on the equality of the key bean. The list getters build a new ArrayList from a
 * map's values, so adding to or removing from a returned list leaves the maps unchanged.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.DownloadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 按类型存放下载文件
 */
public class DownloadFileStore {
    /**
     * Each map holds only records whose item type matches that map, because addFile and the
     * lookups use the same three type strings.
     */
    private final Map<FileDownloadKeyBean, DownloadFile> musicFiles = new HashMap<>();
    private final Map<FileDownloadKeyBean, DownloadFile> episodeFiles = new HashMap<>();
    private final Map<FileDownloadKeyBean, DownloadFile> videoFiles = new HashMap<>();

    /**
     * 添加文件物信息
     *
     * @param df 下载文件物信息
     */
    public void addFile(DownloadFile df) {
        // The key comes from the record, so later lookups must build an equal key, as findFile
        // does from the ID and type.
        FileDownloadKeyBean key = FileDownloadKeyBean.fromDownloadFile(df);

        // A record is stored only when its key is absent, so for a duplicate the first record
        // stays and later ones are ignored. A record whose type is none of the three strings is
        // dropped without notice.
        if ("EPISODE".equals(df.getItemType()) && !episodeFiles.containsKey(key)) {
            episodeFiles.put(key, df);
        } else if ("MUSIC".equals(df.getItemType()) && !musicFiles.containsKey(key)) {
            musicFiles.put(key, df);
        } else if ("VIDEO".equals(df.getItemType()) && !videoFiles.containsKey(key)) {
            videoFiles.put(key, df);
        }
    }

    /**
     * 检查音乐或视频中是否存在指定文件物
     *
     * @param downloadFileKey 下载文件键
     * @return 是否存在
     */
    public boolean containsFile(FileDownloadKeyBean downloadFileKey) {
        // The episode map is not checked, so an episode key returns false here even when getFile
        // would return a record for it.
        return musicFiles.containsKey(downloadFileKey) || videoFiles.containsKey(downloadFileKey);
    }

    /**
     * 获取指定文件物
     *
     * @param downloadFileKey 下载文件键
     * @return 下载文件物
     */
    public DownloadFile getFile(FileDownloadKeyBean downloadFileKey) {
        // The key's type chooses the map, so a key whose type differs from the stored record's
        // type misses even when the ID matches.
        if ("EPISODE".equals(downloadFileKey.getItemType())) {
            return episodeFiles.get(downloadFileKey);
        } else if ("MUSIC".equals(downloadFileKey.getItemType())) {
            return musicFiles.get(downloadFileKey);
        } else if ("VIDEO".equals(downloadFileKey.getItemType())) {
            return videoFiles.get(downloadFileKey);
        }
        return null;
    }

    /**
     * 根据 ItemID、ItemType 查找并返回下载文件
     *
     * @param itemID   物品ID
     * @param itemType 物品类型
     * @return 下载文件物
     */
    public DownloadFile findFile(String itemID, String itemType) {
        // Builds a new key from the two arguments, so the lookup succeeds only when this key
        // equals one that addFile derived from a stored record.
        FileDownloadKeyBean downloadFileKey = new FileDownloadKeyBean(itemID, itemType);
        if ("EPISODE".equals(itemType)) {
            return episodeFiles.get(downloadFileKey);
        } else if ("MUSIC".equals(itemType)) {
            return musicFiles.get(downloadFileKey);
        } else if ("VIDEO".equals(itemType)) {
            return videoFiles.get(downloadFileKey);
        }
        return null;
    }

    /**
     * 获取所有 episode 的下载文件物
     *
     * @return 下载文件物列表
     */
    public List<DownloadFile> getEpisodeFiles() {
        // Returns a copy whose order follows HashMap iteration, which is not insertion order.
        return new ArrayList<>(episodeFiles.values());
    }

    /**
     * 获取所有音乐的下载文件物
     *
     * @return 下载文件物列表
     */
    public List<DownloadFile> getMusicFiles() {
        return new ArrayList<>(musicFiles.values());
    }

    /**
     * 获取所有视频的下载文件物
     *
     * @return 下载文件物列表
     */
    public List<DownloadFile> getVideoFiles() {
        return new ArrayList<>(videoFiles.values());
    }

    /**
     * 删除指定文件物
     *
     * @param downloadFileKey 下载文件键
     * @return 删除的文件，取决于 downloadFileKey 类型而返回音乐、Episode 或视频，或 null
     */
    public DownloadFile removeFile(FileDownloadKeyBean downloadFileKey) {
        // Returns the removed record, or null when the key is absent or its type is none of the
        // three strings.
        if ("EPISODE".equals(downloadFileKey.getItemType())) {
            return episodeFiles.remove(downloadFileKey);
        } else if ("MUSIC".equals(downloadFileKey.getItemType())) {
            return musicFiles.remove(downloadFileKey);
        } else if ("VIDEO".equals(downloadFileKey.getItemType())) {
            return videoFiles.remove(downloadFileKey);
        }
        return null;
    }
}
