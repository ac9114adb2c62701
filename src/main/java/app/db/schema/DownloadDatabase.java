/*
 * Stores download-related state in one SQLite database: download records kept as JSON, scanned
 * items with permission flags, message records, and three ordering tables for episodes, music and
 * video. One lazily created instance owns a writable handle. Reads run at once and return model
 * objects. Most writes are wrapped in Runnables posted to BackgroundExecutor, which then call
 * private synchronized methods, so the synchronized methods serialize on the instance lock. Each
 * operation runs inside a transaction that is marked successful only after all its steps finish,
 * and Exceptions are swallowed, so callers get an empty list, null or false instead. A counter row
 * in downloading_record supplies the seq values that order download records.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.obrerel.biz.download.msg.MessageItem;
import com.obrerel.biz.download.utils.DownloadTaskInfo;
import com.obrerel.biz.download.utils.DownloadTaskInfo2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Artist;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.VideoExtraInfo;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.manager.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadDatabase {
    /**
     * The single handle shared by every method. It stays null if opening fails; the methods' catch
     * blocks then absorb the resulting NullPointerException, so reads return their defaults and
     * writes do nothing.
     */
    private SQLiteDatabase database;
    /**
     * Becomes true only after the helper has opened the database and created its tables without
     * throwing.
     */
    private boolean initialized = false;

    /**
     * Opens the writable database and runs createTables on it. Nothing is rethrown, so a failure
     * still produces an instance, only with a null handle.
     */
    private DownloadDatabase() {
        try {
            AppDatabaseHelper helper = new AppDatabaseHelper(MusicApplication.getInstance());
            database = helper.getWritableDatabase();
            helper.createTables(database);
            String version = String.valueOf(database != null ? database.getVersion() : 0);
            initialized = true;
        } catch (Exception e) {
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final DownloadDatabase instance = new DownloadDatabase();
    }

    public static DownloadDatabase getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Parses one download_record row's jsonContent into a DownloadFile and upgrades legacy records
     * along the way. Exceptions reach the caller, which skips the row. A null jsonContent fails at
     * contains. A legacy object that has an album name but no colID fails at getAsInt while the
     * album is being built.
     */
    private DownloadFile readDownloadFile(Cursor cursor, Gson gson) {
        DownloadFile downloadFile;
        boolean oldFormat = false;
        String json = cursor.getString(cursor.getColumnIndex("jsonContent"));
        // Records in the legacy layout keep the track under "musicItemInfo"; convert them to "musicfile"
        if (json.contains("\"musicItemInfo\":{")) {
            oldFormat = true;
            JsonObject root = gson.fromJson(json, JsonObject.class);
            JsonObject musicItem = root.get("musicItemInfo").getAsJsonObject();
            MusicFile musicFile = gson.fromJson(musicItem, MusicFile.class);
            // Only a non-empty album name produces an Artist. It carries that name, the colID read
            // from the raw legacy JSON and the album cover, and is attached as beAlbum.
            if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
                Artist beAlbum = new Artist();
                beAlbum.setName(musicFile.getAlbumt());
                beAlbum.setColID(musicItem.get("colID").getAsInt());
                beAlbum.setSmIconID(musicFile.getAlbumCover());
                musicFile.setBeAlbum(beAlbum);
            }
            // The old key is removed before "musicfile" is added, so the tree handed to Gson holds
            // the track only under the new key. For example,
            // {"downloadID":"a","musicItemInfo":{...}} becomes
            // {"downloadID":"a","musicfile":{...}} and the other keys are untouched.
            root.remove("musicItemInfo");
            root.add("musicfile", gson.toJsonTree(musicFile, MusicFile.class));
            downloadFile = gson.fromJson(root, DownloadFile.class);
        } else {
            downloadFile = gson.fromJson(json, DownloadFile.class);
        }
        // Write the converted record back so the conversion happens only once
        if (oldFormat) {
            // The write-back is queued, not run here. updateDownloadFile is synchronized on this
            // instance, so if the queued task starts while getDownloadFiles still holds the lock,
            // it waits until that read returns.
            updateDownloadFileAsync(downloadFile);
        }
        return downloadFile;
    }

    /**
     * Returns every download record as a two-element array {DownloadFile, Integer downloadStatus},
     * ordered by seq so that the most recently inserted or status-updated record comes last. Rows
     * whose JSON fails to parse are skipped. If the query itself fails, the result holds the rows
     * gathered so far, possibly none.
     */
    public synchronized List<Object[]> getDownloadFiles() {
        List<Object[]> result = new ArrayList();
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT * FROM download_record ORDER BY seq ASC", null);
            if (cursor != null) {
                Gson gson = new Gson();
                while (cursor.moveToNext()) {
                    try {
                        // readDownloadFile is evaluated before the status column is read, so a row
                        // that fails to parse never reaches the list. An exception here drops only
                        // this row.
                        result.add(new Object[]{readDownloadFile(cursor, gson), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("downloadStatus")))});
                    } catch (Exception e) {
                    }
                }
                cursor.close();
            }
            // Reached only when the loop completes, so the endTransaction below commits. When an
            // Exception is caught above, this call is skipped and endTransaction rolls back
            // instead.
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable t) {
            // A Throwable that is not an Exception still ends the transaction before it
            // propagates; the transaction was never marked successful, so it rolls back.
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        try {
            database.endTransaction();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Loads every row of download_record_scan and copies the permission and isPermissionSync
     * columns onto each record's MusicFile, so those columns override whatever the JSON holds.
     * Returns null rather than an empty list when the table is empty or the query fails before any
     * row is read. Unlike the synchronized readers, it does not take the instance lock.
     */
    public List<DownloadFile> getScanDownloadFiles() {
        List<DownloadFile> result = null;
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT * FROM download_record_scan", null);
            if (!(cursor == null || cursor.getCount() <= 0)) {
                result = new ArrayList(cursor.getCount());
                Gson gson = new Gson();
                while (cursor.moveToNext()) {
                    try {
                        int indexJson = cursor.getColumnIndex("jsonContent");
                        int indexPermissionSync = cursor.getColumnIndex("isPermissionSync");
                        int indexPermission = cursor.getColumnIndex("permission");
                        String json = cursor.getString(indexJson);
                        int permission = cursor.getInt(indexPermission);
                        int permissionSync = cursor.getInt(indexPermissionSync);
                        DownloadFile downloadFile = gson.fromJson(json, DownloadFile.class);
                        MusicFile tmpMusicFile = downloadFile.getMusicFile();
                        if (tmpMusicFile != null) {
                            tmpMusicFile.setPermission(permission);
                            // Only the stored value 1 counts as synced: 1 gives true, and 0 or 2
                            // give false.
                            tmpMusicFile.setSharedPermissionSync(permissionSync == 1);
                        }
                        result.add(downloadFile);
                    } catch (Exception e) {
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable t) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        try {
            database.endTransaction();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Appends a download record with downloadStatus 1 and the next seq, storing the whole
     * DownloadFile as JSON keyed by downloadID. Returns true only when insert gives a positive row
     * id, because SQLiteDatabase.insert signals failure with -1 instead of throwing.
     */
    private synchronized boolean insertDownload(DownloadFile downloadFile) {
        boolean success = false;
        synchronized (this) {
            long rowId = -1;
            try {
                database.beginTransaction();
                // nextSeq opens its own transaction nested inside this one. Android commits nested
                // work only together with the outer transaction, and if the inner one ends without
                // being marked successful, the outer commit is rolled back as well.
                int seq = nextSeq();
                String jsonContent = new Gson().toJson(downloadFile, DownloadFile.class);
                ContentValues values = new ContentValues();
                values.put("jsonContent", jsonContent);
                values.put("downloadID", downloadFile.getDownloadID());
                values.put("downloadStatus", Integer.valueOf(1));
                values.put("seq", Integer.valueOf(seq));
                rowId = database.insert("download_record", null, values);
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (rowId > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Sets the record's status and gives it a fresh seq, which moves it to the end of the
     * getDownloadFiles order. Returns true when at least one row with this downloadID changed. An
     * unknown id still uses up a seq value, because nextSeq runs and commits before the update
     * matches nothing.
     */
    private synchronized boolean updateDownloadStatus(String downloadId, int status) {
        boolean success = false;
        synchronized (this) {
            long count = -1;
            try {
                database.beginTransaction();
                int seq = nextSeq();
                ContentValues values = new ContentValues();
                values.put("downloadStatus", Integer.valueOf(status));
                values.put("seq", Integer.valueOf(seq));
                count = database.update("download_record", values, "downloadID=?", new String[]{downloadId});
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Deletes each id in turn inside one transaction: either all the deletes commit, or an
     * exception rolls back the whole batch. count is overwritten on every pass, so the returned
     * flag shows only whether the last id matched a row. An empty list returns false.
     */
    private synchronized boolean deleteDownloadRecords(List<String> downloadIds) {
        boolean success = false;
        synchronized (this) {
            int count = 0;
            try {
                database.beginTransaction();
                Iterator<String> it = downloadIds.iterator();
                while (it.hasNext()) {
                    String downloadId = it.next();
                    count = database.delete("download_record", "downloadID=?", new String[]{downloadId});
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Removes scan rows by itemID, and does nothing for null or empty input. A single id is passed
     * as a bound argument; several are inlined into an IN list, e.g. {a, o'b} becomes 'a','o''b'.
     * This method does not take the instance lock.
     */
    public void deleteScanItems(ArraySet<String> itemIDs) {
        if (itemIDs != null && !itemIDs.isEmpty()) {
            try {
                database.beginTransaction();
                if (itemIDs.size() != 1) {
                    String ids;
                    StringBuilder keyBuilder = new StringBuilder();
                    int idCount = itemIDs.size();
                    for (int index = 0; idCount > index; index++) {
                        keyBuilder.append("'");
                        // Quotes inside an id are doubled so the literal stays closed
                        keyBuilder.append(String.valueOf(itemIDs.valueAt(index)).replace("'", "''"));
                        keyBuilder.append("'");
                        // The comma follows every element except the last, so three ids give
                        // 'x','y','z' with no trailing separator.
                        if (index < idCount - 1) {
                            keyBuilder.append(",");
                        }
                    }
                    ids = keyBuilder.toString();
                    database.execSQL("delete from download_record_scan where itemID in (" + ids + ")");
                } else {
                    database.delete("download_record_scan", "itemID=?", new String[]{itemIDs.valueAt(0)});
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
        }
    }

    /**
     * Reads all message rows in ascending id order into MessageItem objects, skipping any row
     * whose msgID is null or empty. There is no per-row try here, so one failing row ends the loop
     * and the returned list holds only the rows read before it.
     */
    public synchronized List<MessageItem> getMsgRecords() {
        List<MessageItem> messageItems;
        messageItems = new ArrayList();
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT jsonContent,msgType,uid,msgID,addTime,radioID,radioSel FROM msg_record order by id asc", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String msgID = cursor.getString(cursor.getColumnIndex("msgID"));
                    if (!TextUtils.isEmpty(msgID)) {
                        String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
                        String uid = cursor.getString(cursor.getColumnIndex("uid"));
                        String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
                        long addTime = cursor.getLong(cursor.getColumnIndex("addTime"));
                        String radioID = cursor.getString(cursor.getColumnIndex("radioID"));
                        int radioSel = cursor.getInt(cursor.getColumnIndex("radioSel"));
                        MessageItem msgRecord = new MessageItem(uid, msgID, msgType, jsonContent, addTime);
                        msgRecord.setRadioID(radioID);
                        msgRecord.setRadioSel(radioSel);
                        messageItems.add(msgRecord);
                    }
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable t) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        try {
            database.endTransaction();
        } catch (Exception e) {
        }
        return messageItems;
    }

    /**
     * Inserts one message row with every MessageItem field, including radioID and radioSel, which
     * getMsgRecords restores through setters. Returns true only for a positive row id, since
     * insert reports failure as -1.
     */
    private synchronized boolean insertMsgRecord(MessageItem item) {
        boolean success = false;
        synchronized (this) {
            long rowId = -1;
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("msgID", item.getMsgID());
                values.put("msgType", item.getMsgType());
                values.put("uid", item.getUid());
                values.put("jsonContent", item.getJsonContent());
                values.put("addTime", Long.valueOf(item.getAddTime()));
                values.put("radioID", item.getRadioID());
                values.put("radioSel", Integer.valueOf(item.getRadioSel()));
                rowId = database.insert("msg_record", null, values);
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (rowId > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Starts from true and turns false only when count stays at 0 or below. An exception thrown
     * before the delete therefore also yields false.
     */
    private synchronized boolean deleteMsgRecord(String msgID) {
        boolean success = true;
        synchronized (this) {
            int count = 0;
            try {
                database.beginTransaction();
                count = database.delete("msg_record", "msgID=?", new String[]{msgID});
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count <= 0) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns the current user's episode_sort rows as DownloadTaskInfo2 objects. Returns null when
     * no user is logged in, the uid is empty, or the query fails before the list is created.
     * Columns map to fields as follows: playTimes to priority, addTime to timestamp, playedTs to
     * downloaded size, isPlayed to the paused flag, isPlayedOver to the finished flag and desc to
     * the local path.
     */
    public synchronized List<DownloadTaskInfo2> getEpisodeSorts() {
        List<DownloadTaskInfo2> episodeSorts = null;
        synchronized (this) {
            if (UserManager.getInstance().isLoggedIn()) {
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
                    try {
                        database.beginTransaction();
                        Cursor cursor = database.rawQuery("SELECT * FROM episode_sort WHERE uid=?", new String[]{UserManager.getInstance().getCurrentUid()});
                        if (cursor != null) {
                            episodeSorts = new ArrayList(cursor.getCount());
                            while (cursor.moveToNext()) {
                                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                                String episodeId = cursor.getString(cursor.getColumnIndex("episode_id"));
                                String showId = cursor.getString(cursor.getColumnIndex("show_id"));
                                int priority = cursor.getInt(cursor.getColumnIndex("playTimes"));
                                long timestamp = cursor.getLong(cursor.getColumnIndex("addTime"));
                                long processSize = cursor.getLong(cursor.getColumnIndex("playedTs"));
                                int isPause = cursor.getInt(cursor.getColumnIndex("isPlayed"));
                                int isFinish = cursor.getInt(cursor.getColumnIndex("isPlayedOver"));
                                String localPath = cursor.getString(cursor.getColumnIndex("desc"));
                                DownloadTaskInfo2 task = new DownloadTaskInfo2(uid, episodeId, showId, priority, timestamp);
                                task.setDownloadedSize(processSize);
                                boolean finished = true;
                                task.setPaused(isPause != 0);
                                // Any nonzero isPlayedOver counts as finished and only 0 clears
                                // it, so a stored 2 gives finished.
                                if (isFinish == 0) {
                                    finished = false;
                                }
                                task.setFinished(finished);
                                task.setLocalPath(localPath);
                                episodeSorts.add(task);
                            }
                            cursor.close();
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                    } catch (Throwable t) {
                        try {
                            database.endTransaction();
                        } catch (Exception ignored) {
                        }
                        throw t;
                    }
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return episodeSorts;
    }

    /**
     * Inserts each task as an episode_sort row, writing getFileId into uid, getUrl into
     * episode_id, getFormat into show_id and getTotalSize into addTime. A row shows up in
     * getEpisodeSorts only when getFileId equals the current user's uid. insertOrThrow makes a
     * failed row throw; the per-row catch absorbs it and the other rows still go in. rowId changes
     * only on success, so true means at least one row was inserted.
     */
    private synchronized boolean insertEpisodeSorts(List<DownloadTaskInfo2> tasks) {
        boolean success = false;
        synchronized (this) {
            long rowId = -1;
            try {
                database.beginTransaction();
                for (DownloadTaskInfo2 task : tasks) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("uid", task.getFileId());
                        values.put("episode_id", task.getUrl());
                        values.put("show_id", task.getFormat());
                        values.put("playTimes", Integer.valueOf(task.getPriority()));
                        values.put("addTime", Long.valueOf(task.getTotalSize()));
                        values.put("playedTs", Long.valueOf(task.getDownloadedSize()));
                        values.put("isPlayed", Integer.valueOf(task.isPaused() ? 1 : 0));
                        values.put("isPlayedOver", Integer.valueOf(task.isFinished() ? 1 : 0));
                        values.put("desc", task.getLocalPath());
                        rowId = database.insertOrThrow("episode_sort", null, values);
                    } catch (Exception e) {
                    }
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (rowId > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Changes the row whose uid column is the current user's and whose episode_id equals the
     * argument named uid. Returns true when at least one row changed. The only caller shown,
     * updateEpisodeSortAsync, supplies four columns.
     */
    private synchronized boolean updateEpisodeSort(String uid, ContentValues values) {
        boolean success = false;
        synchronized (this) {
            long count = -1;
            try {
                database.beginTransaction();
                count = database.update("episode_sort", values, "uid=? AND episode_id=?", new String[]{UserManager.getInstance().getCurrentUid(), uid});
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * For the current user, deletes each episode whose episode_id appears in the list; the entries
     * are matched against episode_id, not the uid column. As with the other batch deletes, the
     * result shows only whether the last entry removed a row.
     */
    public synchronized boolean deleteEpisodeSorts(List<String> uids) {
        boolean success = false;
        synchronized (this) {
            int count = 0;
            try {
                database.beginTransaction();
                Iterator<String> it = uids.iterator();
                while (it.hasNext()) {
                    String uid = it.next();
                    count = database.delete("episode_sort", "uid=? AND episode_id=?", new String[]{UserManager.getInstance().getCurrentUid(), uid});
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Runs loadMusicSorts on a fresh list. Being synchronized, it holds the instance lock for the
     * whole read.
     */
    public synchronized List<DownloadTaskInfo> getMusicSorts() {
        List<DownloadTaskInfo> tasks;
        tasks = new ArrayList();
        loadMusicSorts(tasks, "music_sort");
        return tasks;
    }

    /**
     * Runs loadVideoSorts on a fresh list while holding the instance lock.
     */
    public synchronized List<VideoExtraInfo> getVideoSorts() {
        List<VideoExtraInfo> tasks;
        tasks = new ArrayList();
        loadVideoSorts(tasks, "video_sort");
        return tasks;
    }

    /**
     * Inserts one music_sort row per task, storing the task's Music as JSON in platform_music
     * (null when there is none) and its file path in music_id. Gson is created only when the first
     * Music is met, so a batch without Music never builds one. insert returns -1 rather than
     * throwing, and rowId is replaced on each pass, so the result shows only whether the last row
     * went in.
     */
    private synchronized boolean insertMusicSorts(List<DownloadTaskInfo> tasks) {
        boolean success = false;
        synchronized (this) {
            long rowId = -1;
            try {
                database.beginTransaction();
                Gson gson = null;
                for (DownloadTaskInfo task : tasks) {
                    try {
                        Music music = task.getMusic();
                        String musicString = null;
                        if (music != null) {
                            if (gson == null) {
                                gson = new Gson();
                            }
                            musicString = gson.toJson(music);
                        }
                        ContentValues values = new ContentValues();
                        values.put("music_id", task.getFilePath());
                        values.put("platform_music", musicString);
                        values.put("playTimes", Integer.valueOf(task.getPriority()));
                        values.put("addTimes", Long.valueOf(task.getTimestamp()));
                        values.put("playedTs", Long.valueOf(task.getDownloadedSize()));
                        // The cancelled flag goes to isPlayed, the status to dataVersion and the
                        // auto-download flag to isSync; loadMusicSorts reads them back through the
                        // same columns.
                        values.put("isPlayed", Integer.valueOf(task.isCancelled() ? 1 : 0));
                        values.put("dataVersion", Integer.valueOf(task.getStatus()));
                        values.put("isSync", Integer.valueOf(task.isAutoDownload() ? 1 : 0));
                        rowId = database.insert("music_sort", null, values);
                    } catch (Exception e) {
                    }
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (rowId > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Deletes music_sort rows by music_id inside one transaction. Returns whether the last id
     * removed a row, and false for an empty list.
     */
    public synchronized boolean deleteMusicSorts(List<String> musicIDs) {
        boolean success = false;
        synchronized (this) {
            int count = 0;
            try {
                database.beginTransaction();
                Iterator<String> it = musicIDs.iterator();
                while (it.hasNext()) {
                    String musicID = it.next();
                    count = database.delete("music_sort", "music_id=?", new String[]{musicID});
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Applies the given partial values to the row with this music_id. updateMusicSortAsync
     * supplies only priority, the cancelled flag and downloaded size, so platform_music, addTimes,
     * dataVersion and isSync are left as they are. Returns true when a row changed.
     */
    private synchronized boolean updateMusicSort(String musicID, ContentValues values) {
        boolean success = false;
        synchronized (this) {
            long count = -1;
            try {
                database.beginTransaction();
                count = database.update("music_sort", values, "music_id=?", new String[]{musicID});
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Replaces only the jsonContent of the record with this downloadID. Status and seq stay the
     * same, so the record keeps its place in the getDownloadFiles order. Returns false when no row
     * matched or the update failed.
     */
    private synchronized boolean updateDownloadFile(DownloadFile downloadFile) {
        int count = 0;
        synchronized (this) {
            try {
                database.beginTransaction();
                String jsonContent = new Gson().toJson(downloadFile, DownloadFile.class);
                ContentValues values = new ContentValues();
                values.put("jsonContent", jsonContent);
                count = database.update("download_record", values, "downloadID=?", new String[]{downloadFile.getDownloadID()});
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
        }
        return count > 0;
    }

    /**
     * Marks each task's row as synced (isSync 1) and rewrites platform_music from the task's
     * current Music, which becomes null when getMusic returns null. Failures are absorbed per row
     * and count is replaced on each pass, so the result reflects only the last row's update.
     */
    private synchronized boolean updateMusicSorts(List<DownloadTaskInfo> tasks) {
        boolean success;
        long count = -1;
        try {
            Gson gson = new Gson();
            database.beginTransaction();
            for (DownloadTaskInfo task : tasks) {
                try {
                    String musicString = null;
                    if (task.getMusic() != null) {
                        musicString = gson.toJson(task.getMusic());
                    }
                    ContentValues values = new ContentValues();
                    values.put("isSync", Integer.valueOf(1));
                    values.put("platform_music", musicString);
                    count = database.update("music_sort", values, "music_id=?", new String[]{task.getFilePath()});
                } catch (Exception e) {
                }
            }
            database.setTransactionSuccessful();
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        } catch (Throwable t) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        if (count > 0) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Deletes video_sort rows by video_id inside one transaction. Like the other batch deletes, it
     * reports only whether the last id matched a row.
     */
    private synchronized boolean deleteVideoSorts(List<String> videoIDs) {
        boolean success = false;
        synchronized (this) {
            int count = 0;
            try {
                database.beginTransaction();
                Iterator<String> it = videoIDs.iterator();
                while (it.hasNext()) {
                    String videoID = it.next();
                    count = database.delete("video_sort", "video_id=?", new String[]{videoID});
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (count > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Inserts video_sort rows, storing each Video as JSON in the column named platform_music,
     * which loadVideoSorts parses back into a Video. Play count, add time and sync flag go to
     * playTimes, addTimes and isSync. The result shows whether the last insert produced a row id.
     */
    private synchronized boolean insertVideoSorts(List<VideoExtraInfo> tasks) {
        boolean success = false;
        synchronized (this) {
            long rowId = -1;
            try {
                database.beginTransaction();
                Gson gson = null;
                for (VideoExtraInfo task : tasks) {
                    try {
                        Video video = task.getPlatformVideo();
                        String videoString = null;
                        if (video != null) {
                            if (gson == null) {
                                gson = new Gson();
                            }
                            videoString = gson.toJson(video);
                        }
                        ContentValues values = new ContentValues();
                        values.put("video_id", task.getVideoID());
                        values.put("platform_music", videoString);
                        values.put("playTimes", Integer.valueOf(task.getPlayTimes()));
                        values.put("addTimes", Long.valueOf(task.getAddTimes()));
                        values.put("isSync", Integer.valueOf(task.isSync() ? 1 : 0));
                        rowId = database.insert("video_sort", null, values);
                    } catch (Exception e) {
                    }
                }
                database.setTransactionSuccessful();
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
            } catch (Throwable t) {
                try {
                    database.endTransaction();
                } catch (Exception ignored) {
                }
                throw t;
            }
            if (rowId > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Reads every row of the given table into DownloadTaskInfo objects and appends them to the
     * caller's list. The table name is concatenated into the SQL; its only caller, getMusicSorts,
     * passes music_sort. A row whose platform_music fails to parse is kept, with a null Music.
     */
    private void loadMusicSorts(List<DownloadTaskInfo> tasks, String table) {
        try {
            if (tasks == null) {
                tasks = new ArrayList();
            }
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String musicID = cursor.getString(cursor.getColumnIndex("music_id"));
                    String musicString = cursor.getString(cursor.getColumnIndex("platform_music"));
                    int priority = cursor.getInt(cursor.getColumnIndex("playTimes"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("addTimes"));
                    long processSize = cursor.getLong(cursor.getColumnIndex("playedTs"));
                    int isPause = cursor.getInt(cursor.getColumnIndex("isPlayed"));
                    int status = cursor.getInt(cursor.getColumnIndex("dataVersion"));
                    int isSync = cursor.getInt(cursor.getColumnIndex("isSync"));
                    Music music = null;
                    if (musicString != null) {
                        try {
                            music = new Gson().fromJson(musicString, Music.class);
                        } catch (Exception e) {
                        }
                    }
                    // When the Music parses, its own id replaces the stored music_id. For example,
                    // a music_id of "p1" with JSON id "p2" gives a task id of "p2".
                    if (music != null) {
                        musicID = music.getMusicID();
                    }
                    DownloadTaskInfo task = new DownloadTaskInfo(musicID, music, priority, timestamp, isSync != 0);
                    task.setDownloadedSize(processSize);
                    task.setCancelled(isPause != 0);
                    task.setStatus(status);
                    // isPlatform is checked on the id after that replacement.
                    if (Music.isPlatform(musicID)) {
                        task.setPlatform(true);
                    }
                    tasks.add(task);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable t) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        try {
            database.endTransaction();
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same pattern for video rows: each row becomes a VideoExtraInfo whose Video is
     * parsed from platform_music, or null when the column is null or the JSON fails. tasks must
     * not be null; a NullPointerException on add would be caught and end the read early.
     */
    private void loadVideoSorts(List<VideoExtraInfo> tasks, String table) {
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String videoID = cursor.getString(cursor.getColumnIndex("video_id"));
                    String videoString = cursor.getString(cursor.getColumnIndex("platform_music"));
                    int playTimes = cursor.getInt(cursor.getColumnIndex("playTimes"));
                    long addTimes = cursor.getLong(cursor.getColumnIndex("addTimes"));
                    boolean isSync = cursor.getInt(cursor.getColumnIndex("isSync")) != 0;
                    Video video = null;
                    if (videoString != null) {
                        try {
                            video = new Gson().fromJson(videoString, Video.class);
                        } catch (Exception e) {
                        }
                    }
                    tasks.add(new VideoExtraInfo(videoID, video, playTimes, addTimes, isSync));
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable t) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        try {
            database.endTransaction();
        } catch (Exception e) {
        }
    }

    // Increments and stores the download order counter kept in downloading_record
    private int nextSeq() {
        Cursor cursor = null;
        boolean result = false;
        int seq = 0;
        try {
            database.beginTransaction();
            // downloading_record is treated as a single-row table: the first row's seq is read,
            // and the update below has no WHERE clause, so every row receives the new value.
            cursor = database.rawQuery("SELECT * FROM downloading_record", null);

            if (cursor != null && cursor.moveToNext()) {
                result = true;
            }
            if (result) {
                seq = cursor.getInt(cursor.getColumnIndex("seq"));
            }
            // An empty table starts from 0, so the first call stores and returns 1; with 7 stored,
            // the call writes and returns 8.
            seq++;
            ContentValues values = new ContentValues();
            values.put("seq", Integer.valueOf(seq));
            if (result) {
                database.update("downloading_record", values, null, null);
            } else {
                database.insert("downloading_record", null, values);
            }
            database.setTransactionSuccessful();
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
            throw t;
        }
        // On failure the transaction is rolled back but seq is still returned. It is 0 when the
        // query itself threw, and the incremented value when the write failed after the increment.
        return seq;
    }

    /**
     * Queues insertDownload on BackgroundExecutor's download path and returns at once; the caller
     * never learns whether the row was written.
     */
    public void insertDownloadAsync(final DownloadFile downloadFile) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.insertDownload(downloadFile);
            }
        });
    }

    /**
     * Queued form of updateDownloadFile; readDownloadFile uses it to store converted legacy
     * records.
     */
    public void updateDownloadFileAsync(final DownloadFile downloadFile) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.updateDownloadFile(downloadFile);
            }
        });
    }

    /**
     * Runs on the shared handle without taking the instance lock. For each map entry it sets
     * permission and marks isPermissionSync as 1 on the matching scan item, which
     * getScanDownloadFiles later reports as synced. A failing entry is skipped and the rest still
     * commit together.
     */
    public void updateScanPermissions(final Map<String, Integer> permissionAll) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                try {
                    database.beginTransaction();
                    for (Map.Entry<String, Integer> entry : permissionAll.entrySet()) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("permission", entry.getValue());
                            values.put("isPermissionSync", Integer.valueOf(1));
                            database.update("download_record_scan", values, "itemID=?", new String[]{entry.getKey()});
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    database.setTransactionSuccessful();
                    try {
                        database.endTransaction();
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    try {
                        database.endTransaction();
                    } catch (Exception ignored) {
                    }
                } catch (Throwable t) {
                    try {
                        database.endTransaction();
                    } catch (Exception ignored) {
                    }
                    throw t;
                }
            }
        });
    }

    /**
     * Queues insertMsgRecord; the item's fields are read when the task runs, not when this method
     * is called.
     */
    public void insertMsgRecordAsync(final MessageItem item) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.insertMsgRecord(item);
            }
        });
    }

    /**
     * Queues deleteMsgRecord; its boolean result is discarded.
     */
    public void deleteMsgRecordAsync(final String msgID) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.deleteMsgRecord(msgID);
            }
        });
    }

    /**
     * Wraps a single task in a one-element list so it goes through the batch insert path.
     */
    public void insertEpisodeSortAsync(DownloadTaskInfo2 task) {
        List<DownloadTaskInfo2> tasks = new ArrayList(1);
        tasks.add(task);
        insertEpisodeSortsAsync(tasks);
    }

    public void insertEpisodeSortsAsync(final List<DownloadTaskInfo2> tasks) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.insertEpisodeSorts(tasks);
            }
        });
    }

    /**
     * The ContentValues are built when the task runs, not at call time, so they hold the task's
     * priority, downloaded size, paused flag and finished flag as they are at that moment. Only
     * those four columns change; show_id, addTime and desc keep their stored values. uid is
     * matched against episode_id.
     */
    public void updateEpisodeSortAsync(final String uid, final DownloadTaskInfo2 task) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.put("playTimes", Integer.valueOf(task.getPriority()));
                values.put("playedTs", Long.valueOf(task.getDownloadedSize()));
                values.put("isPlayed", Integer.valueOf(task.isPaused() ? 1 : 0));
                values.put("isPlayedOver", Integer.valueOf(task.isFinished() ? 1 : 0));
                DownloadDatabase.this.updateEpisodeSort(uid, values);
            }
        });
    }

    /**
     * Queues deleteEpisodeSorts; the list is read when the task runs.
     */
    public void deleteEpisodeSortsAsync(final List<String> uids) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.deleteEpisodeSorts(uids);
            }
        });
    }

    /**
     * Wraps a single task in a one-element list for the batch insert.
     */
    public void insertMusicSortAsync(DownloadTaskInfo task) {
        List<DownloadTaskInfo> tasks = new ArrayList(1);
        tasks.add(task);
        insertMusicSortsAsync(tasks);
    }

    /**
     * Queues insertMusicSorts for the whole list.
     */
    public void insertMusicSortsAsync(final List<DownloadTaskInfo> tasks) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.insertMusicSorts(tasks);
            }
        });
    }

    /**
     * As in updateEpisodeSortAsync, the values are taken from task when the Runnable runs.
     * Priority, the cancelled flag and downloaded size are the only columns written.
     */
    public void updateMusicSortAsync(final String musicID, final DownloadTaskInfo task) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.put("playTimes", Integer.valueOf(task.getPriority()));
                values.put("isPlayed", Integer.valueOf(task.isCancelled() ? 1 : 0));
                values.put("playedTs", Long.valueOf(task.getDownloadedSize()));
                DownloadDatabase.this.updateMusicSort(musicID, values);
            }
        });
    }

    /**
     * Queues updateMusicSorts, which sets isSync to 1 on every listed task's row.
     */
    public void updateMusicSortsAsync(final List<DownloadTaskInfo> tasks) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                updateMusicSorts(tasks);
            }
        });
    }

    /**
     * Queues deleteMusicSorts; the result is discarded.
     */
    public void deleteMusicSortsAsync(final List<String> musicIDs) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.deleteMusicSorts(musicIDs);
            }
        });
    }

    /**
     * The one-element list is built on the background thread and then passed to insertVideoSorts.
     */
    public void insertVideoSortAsync(final VideoExtraInfo task) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                List tasks = new ArrayList();
                tasks.add(task);
                DownloadDatabase.this.insertVideoSorts(tasks);
            }
        });
    }

    /**
     * Queues deleteVideoSorts; the result is discarded.
     */
    public void deleteVideoSortsAsync(final List<String> videoIDs) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.deleteVideoSorts(videoIDs);
            }
        });
    }

    /**
     * Queues the status change. It also assigns a new seq, so once the task runs the record moves
     * to the end of the getDownloadFiles order.
     */
    public void updateDownloadStatusAsync(final String downloadId, final int status) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.updateDownloadStatus(downloadId, status);
            }
        });
    }

    /**
     * Wraps one id in a list so it shares the batch delete path.
     */
    public void deleteDownloadRecordAsync(String downloadId) {
        List<String> downloadIds = new ArrayList(1);
        downloadIds.add(downloadId);
        deleteDownloadRecordsAsync(downloadIds);
    }

    /**
     * Queues deleteDownloadRecords; the result is discarded.
     */
    public void deleteDownloadRecordsAsync(final List<String> downloadIds) {
        BackgroundExecutor.getInstance().postDownload(new Runnable() {
            public void run() {
                DownloadDatabase.this.deleteDownloadRecords(downloadIds);
            }
        });
    }

    /**
     * Returns the shared handle. Work done through it does not take this instance's lock, and the
     * handle is null if construction failed.
     */
    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
