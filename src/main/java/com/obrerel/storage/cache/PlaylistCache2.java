/*
 * Stores playlist and podcast data in the SQLite database that DownloadDatabase provides, through
 * one lazily created instance. Generic helpers insert, update, query and delete rows of a named
 * table. Those rows hold Gson JSON in a content column, an itemID key and an updateTime stamp. The
 * current playlist is Java-serialized into current_play_record and read back whole or in chunks.
 * Podcast play positions are kept in history_podcast_play_record, keyed by episode id and grouped
 * by showID. Database work runs in transactions whose failures are caught, so callers get -1,
 * null, or an empty or partial result instead of an exception.
 */
package com.obrerel.storage.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.PodcastProgress;
import com.obrerel.model.podcast.ShowDTO;
import com.google.gson.Gson;

import app.db.schema.DownloadDatabase;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PlaylistCache2 {

    private String databaseName = "PlaylistDB";

    /**
     * Each call asks the shared DownloadDatabase instance for its database; this class never opens
     * or closes one itself.
     */
    private SQLiteDatabase getDatabase() {
        return DownloadDatabase.getInstance().getDatabase();
    }

    /**
     * The instance is built by InstanceHolder the first time this is called.
     */
    public static PlaylistCache2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PlaylistCache2() {
    }

    /**
     * All statements commit together or, if any throws, the transaction ends without being marked
     * successful and none of them apply; the exception is dropped.
     */
    private void executeInTransaction(String... statement) {
        SQLiteDatabase db = getDatabase();
        try {
            // Returning here skips beginTransaction, but the finally block still runs.
            if (statement.length == 0) {
                return;
            }
            db.beginTransaction();
            for (int i = 0; i < statement.length; i++) {
                db.execSQL(statement[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // endTransaction throws when no transaction is open, as after the empty-input return,
            // and this inner catch absorbs that.
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each item overwrites the content and updateTime of rows whose itemID matches; an item with
     * no matching row changes nothing and raises no error.
     */
    private void updateContentInTransaction(String tabName, Item... items) {
        SQLiteDatabase db = getDatabase();
        try {
            if (items.length == 0) {
                return;
            }
            db.beginTransaction();
            for (Item item : items) {
                ContentValues value = new ContentValues();
                value.put("content", new Gson().toJson(item));
                value.put("updateTime", System.currentTimeMillis());
                db.update(tabName, value, "itemID = ?", new String[]{String.valueOf(item.getItemID())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ids are quoted into an IN list, so ids a and o'b become 'a','o''b'.
     */
    public void deleteByItemIds(String tabName, String... itemIds) {
        String sql;
        if (itemIds.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < itemIds.length; i++) {
                sb.append("'");
                // doubling quotes keeps each id a single SQL literal
                sb.append(String.valueOf(itemIds[i]).replace("'", "''"));
                sb.append("'");
                if (i < itemIds.length - 1) {
                    sb.append(",");
                }
            }
            sql = "delete from " + tabName + " where itemID in (" + sb + ")";
            executeInTransaction(sql);
        } else {
            // With no ids at all, every row of the table is deleted.
            sql = "delete from " + tabName;
        }
        executeInTransaction(sql);
    }

    /**
     * Builds a map from episode id to its saved progress for one show, read from
     * history_podcast_play_record.
     */
    public HashMap<String, PodcastProgress> queryPodcastProgressMap(String showID) {
        HashMap<String, PodcastProgress> progressMap = new HashMap<>();
        SQLiteDatabase db = getDatabase();
        StringBuffer strBuffer = new StringBuffer();

        try {
            db.beginTransaction();
            String sql = new StringBuffer().append("select * from ").append("history_podcast_play_record")
                    .append(" where ").append("showID").append(" = ?")
                    .append(" order by ").append("updateTime").append(" desc ").toString();
            Cursor cursor = db.rawQuery(sql, new String[]{showID});
            int index = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String fileAbsPath = cursor.getString(cursor.getColumnIndex("content"));
                    Episode episode = new Gson().fromJson(fileAbsPath, Episode.class);
                    PodcastProgress pg = new PodcastProgress();
                    pg.setEpisode(episode);
                    pg.setProgress(progress);
                    pg.setEpisodeID(id);
                    progressMap.put(id, pg);

                    //取第一个当成最后一个播放记录
                    if (index == 0) {
                        PodcastProgress last = new PodcastProgress();
                        last.setEpisode(episode);
                        last.setProgress(progress);
                        last.setEpisodeID(id);
                        // This is a separate object under a key that is not an episode id, so a
                        // non-empty result has one entry more than the rows read, and callers
                        // iterating the map meet this key as well.
                        progressMap.put("last_play", last);
                    }
                    index++;
                }
                cursor.close();
                StringBuilder sizeLog = new StringBuilder();
                sizeLog.append("getPodcastProgress: size = ").append(progressMap.size());
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("getPodcastProgress: ").append("history_podcast_play_record").append("--").append(strBuffer);
        }
        // No rows, or any failure, yields an empty map rather than null.
        return progressMap;
    }

    /**
     * Returns null when no record has this episode id or the read fails.
     */
    public PodcastProgress queryPodcastProgress(String episodeID) {
        SQLiteDatabase db = getDatabase();
        StringBuffer strBuffer = new StringBuffer();
        PodcastProgress pg = null;
        try {
            db.beginTransaction();
            String sql = new StringBuffer().append("select * from ").append("history_podcast_play_record")
                    .append(" where ").append("id").append(" = ?").toString();
            Cursor cursor = db.rawQuery(sql, new String[]{episodeID});
            if (cursor != null) {
                // Only the first matching row is used.
                if (cursor.moveToNext()) {
                    int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    String fileAbsPath = cursor.getString(cursor.getColumnIndex("content"));
                    Episode episode = new Gson().fromJson(fileAbsPath, Episode.class);
                    pg = new PodcastProgress();
                    pg.setEpisode(episode);
                    pg.setProgress(progress);
                    // The episode id comes from the argument, not from the row.
                    pg.setEpisodeID(episodeID);
                }
                cursor.close();
                StringBuilder sizeLog = new StringBuilder();
                sizeLog.append("getPodcastProgress: size = ").append(pg);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("getPodcastProgress: ").append("history_podcast_play_record").append("--").append(strBuffer);
        }
        return pg;
    }

    /**
     * Returns the row id from the last insert call, or -1 when the list is empty.
     */
    public long insertItems(String tabName, List<?> list) {
        SQLiteDatabase db = getDatabase();
        long result = -1;
        try {
            db.beginTransaction();
            for (Object obj : list) {
                ContentValues value = new ContentValues();
                // A fresh random UUID per row means inserting the same object twice creates two
                // rows.
                value.put("id", UUID.randomUUID().toString());
                String jsonStr = "";
                // Null elements are still inserted, with an empty string as content.
                if (obj != null) {
                    jsonStr = new Gson().toJson(obj);
                }
                value.put("content", jsonStr);
                value.put("updateTime", System.currentTimeMillis());
                if (obj instanceof Item) {
                    // Only Item elements fill itemID, which the update and delete helpers match
                    // on.
                    value.put("itemID", ((Item) obj).getItemID());
                }
                result = db.insert(tabName, null, value);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert: ").append(result).append("  ").append(tabName);
        }
        return result;
    }

    /**
     * Joins the content column of every row into one JSON array string, oldest updateTime first by
     * default.
     */
    public String queryJson(String tabName, String... orderBy) {
        SQLiteDatabase db = getDatabase();
        StringBuffer strBuffer = new StringBuffer();

        try {
            db.beginTransaction();

            String sql = "select * from " + tabName + " order by " + "updateTime";

            if (orderBy.length > 0) {
                // Only the first extra argument is used, appended as is, so "desc" gives "...
                // order by updateTime desc".
                sql += " " + orderBy[0];
            }
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                int nub = 0;
                while (cursor.moveToNext()) {
                    nub++;
                    String fileAbsPath = cursor.getString(cursor.getColumnIndex("content"));
                    // With rows {"a":1} and {"b":2}, the first adds "[" before its content, the
                    // second is last and adds "]", and a comma goes between them, giving
                    // [{"a":1},{"b":2}]; a single row is both first and last.
                    boolean isFirst = cursor.isFirst();
                    boolean isLastest = cursor.isLast();
                    if (isFirst) {
                        strBuffer.append("[");
                    }
                    strBuffer.append(fileAbsPath);
                    if (isLastest) {
                        strBuffer.append("]");
                    } else {
                        strBuffer.append(",");
                    }
                }
                cursor.close();
                StringBuilder sizeLog = new StringBuilder();
                sizeLog.append("query: size = ").append(nub);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("query: ").append(tabName).append("--").append(strBuffer);
        }
        // With no rows nothing is appended, so the result is an empty string, not "[]".
        return strBuffer.toString();
    }

    /**
     * Reads back the serialized playlist bytes that savePlaylist stores.
     */
    public byte[] loadPlayListBytes() {
        long start = System.currentTimeMillis();
        String tabName = "current_play_record";
        ByteBuffer buffer = null;
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            int length;
            int last = 0;
            // Only the first row is looked at; an empty table returns null at once.
            Cursor cursor = db.rawQuery("SELECT length(content) as len FROM " + tabName, null);
            if (!cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                cursor.close();
                return null;
            }
            length = cursor.getInt(0);
            cursor.close();
            // The buffer is sized exactly to the stored length, and the check at the end depends
            // on that.
            buffer = ByteBuffer.allocate(length);
            // Content under 1 MiB is read in a single query.
            if (length < 1024 * 1024) {
                cursor = db.rawQuery("SELECT content FROM " + tabName, null);
                if (cursor.moveToNext()) {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("content"));
                    buffer.put(bytes);
                    StringBuilder sb = new StringBuilder();
                    sb.append("queryPlayList: bytes size = ").append(bytes.length);
                }
                cursor.close();
            } else {
                // large blobs are read in chunks of at most 512 KB
                int p = 512 * 1024;
                while (last < length) {
                    int n;
                    // For a length of 1,300,000 the chunks are 524,288 bytes from offset 0,
                    // 524,288 from 524,288, and the remaining 251,424 from 1,048,576.
                    n = last + p > length ? length - last : p;
                    // SQLite substr counts from 1, hence last + 1.
                    String sql = "SELECT substr(content," + (last + 1) + "," + n + ") as content FROM  " + tabName;
                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToNext()) {
                        byte[] bytes = cursor.getBlob(cursor.getColumnIndex("content"));
                        byte[] necessaryBytes = new byte[n];
                        // Exactly n bytes are copied, so the buffer fills to its stated length.
                        System.arraycopy(bytes, 0, necessaryBytes, 0, n);
                        buffer.put(necessaryBytes);
                        StringBuilder sb = new StringBuilder();
                        sb.append("queryPlayList: bytes size = ").append(n);
                    }
                    cursor.close();
                    last += n;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {

            }

            StringBuilder sb = new StringBuilder();
            sb.append("queryPlayList:end time ").append(System.currentTimeMillis() - start)
                    .append(" tabName = ").append(tabName);
        }
        // Bytes are returned only when the buffer was filled completely; a partly read blob gives
        // null. A reported length of zero gives an empty array.
        if (buffer != null && !buffer.hasRemaining()) {
            return buffer.array();
        }
        return null;
    }

    /**
     * Synchronized, so concurrent saves on this instance run one at a time.
     */
    public synchronized void savePlaylist(Playlist playlist) {
        long result = -1;
        final SQLiteDatabase db = getDatabase();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(baos);
            byte[] bytes;
            // Serialization happens before beginTransaction, so a playlist that cannot be
            // serialized fails without touching the database.
            output.writeObject(playlist);
            bytes = baos.toByteArray();
            output.close();
            baos.close();
            db.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("id", "1");
            value.put("content", bytes);
            value.put("updateTime", System.currentTimeMillis());
            // Every save writes id "1" through replace, and loadPlayListBytes reads the first row
            // of this same table.
            result = db.replace("current_play_record", null, value);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("replace: ").append(result).append("  ").append("current_play_record");
        }
    }

    public void updateItem(String tabName, Item item) {
        updateContentInTransaction(tabName, item);
    }

    /**
     * Elements that are not Item are skipped silently; if none remain, nothing is written.
     */
    public void updateItems(String tabName, List<?> list) {
        List<Item> items = new ArrayList<>();
        for (Object obj : list) {
            if (obj instanceof Item) {
                items.add((Item) obj);
            }
        }
        updateContentInTransaction(tabName, items.toArray(new Item[items.size()]));
    }

    /**
     * The JVM creates INSTANCE when this class is first initialized, so the singleton is built
     * lazily and only once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final PlaylistCache2 INSTANCE = new PlaylistCache2();
    }

    /**
     * Stores an episode's play position keyed by its episode id, with a fresh updateTime, and
     * returns the row id from replace or -1.
     */
    public long savePodcastProgress(Episode episode, int progress) {
        long result = -1;
        final SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("id", episode.getEpisodeID());
            value.put("content", new Gson().toJson(episode));
            value.put("progress", progress);
            value.put("updateTime", System.currentTimeMillis());
            ShowDTO beShow = episode.getBeShow();
            if (beShow != null) {
                value.put("showID", beShow.getShowID());
            } else {
                // Episodes without a show are filed under showID "0", so
                // queryPodcastProgressMap("0") returns them.
                value.put("showID", "0");
            }
            // Because updateTime is refreshed here, the episode saved most recently becomes the
            // last_play entry for its show.
            result = db.replace("history_podcast_play_record", null, value);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("updatePodcastProgress: ").append(result).append("  ").append("history_podcast_play_record");
        }
        return result;
    }
}
