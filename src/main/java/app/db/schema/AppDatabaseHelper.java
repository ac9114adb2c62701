/*
 * Defines and opens the app's SQLite database file, named boomplayer.db inside the storageDir
 * directory, at schema version 28. The open helper runs onCreate for a new file and onUpgrade when
 * the stored version is lower; onUpgrade drops selected tables and then re-runs onCreate, whose
 * CREATE statements use IF NOT EXISTS so that only missing tables are rebuilt. The sort and scan
 * table classes supply their own SQL, and createTables applies their ensureTable checks to an
 * already open database. tableExists is shared with those classes for their existence checks.
 */
package app.db.schema;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrerel.util.AppUtils3;

import java.io.File;
import java.io.IOException;

public class AppDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Compared by the open helper with the version stored in the file. Raising it makes onUpgrade
     * run with the old value, so the thresholds 24 and 27 in onUpgrade must stay below it.
     */
    private static final int DATABASE_VERSION = 28;
    /**
     * Read once when the class is initialised. It is used both for the path given to the open
     * helper and for the path rebuilt in getWritableDatabase, so the two paths always agree.
     */
    public static final String storageDir = AppUtils3.getCacheDir();

    private static final String DOWNLOAD_TABLE_NAME = "download_record";
    private static final String DOWNLOADING_TABLE_NAME = "downloading_record";
    private static final String FIELD_DOWNLOAD_ID = "downloadID";
    /**
     * Shared by download_record and downloading_record, which both have a seq column.
     */
    private static final String FIELD_SEQUENCE = "seq";
    /**
     * Also reused as the jsonContent column of msg_record.
     */
    private static final String FIELD_RECORD_VALUE = "jsonContent";
    private static final String FIELD_DOWNLOAD_STATUS = "downloadStatus";

    private static final String MSG_TABLE_NAME = "msg_record";
    private static final String FIELD_MSG_PK = "id";
    private static final String FIELD_MSG_ID = "msgID";
    private static final String FIELD_MSG_UID = "uid";
    private static final String FIELD_MSG_ADD_TIME = "addTime";
    private static final String FIELD_MSG_RADIO_ID = "radioID";
    private static final String FIELD_MSG_RADIO_SEL = "radioSel";
    private static final String FIELD_MSG_TYPE = "msgType";
    private static final String FIELD_MSG_EXT = "ext";

    private static final String CURRENT_TABLE_NAME = "current_play_record";
    private static final String CURRENT_FIELD_UID = "id";
    private static final String CURRENT_FIELD_RECORD = "content";
    private static final String CURRENT_FIELD_TIME = "updateTime";

    private static final String HISTORY_TABLE_NAME = "history_play_record";
    private static final String HISTORY_FIELD_ID = "id";
    private static final String HISTORY_FIELD_ITEM_ID = "itemID";
    private static final String HISTORY_FIELD_RECORD = "content";
    private static final String HISTORY_FIELD_TIME = "updateTime";

    private static final String HISTORY_COL_TABLE_NAME = "history_col_record";
    private static final String HISTORY_COL_FIELD_ID = "id";
    private static final String HISTORY_COL_FIELD_ITEM_ID = "itemID";
    private static final String HISTORY_COL_FIELD_RECORD = "content";
    private static final String HISTORY_COL_FIELD_TIME = "updateTime";

    private static final String HISTORY_PODCAST_PLAY_TABLE_NAME = "history_podcast_play_record";
    private static final String HISTORY_PODCAST_ID = "id";
    private static final String HISTORY_PODCAST_SHOW_ID = "showID";
    private static final String HISTORY_PODCAST_PLAY_RECORD = "content";
    private static final String HISTORY_PODCAST_PLAY_PROGRESS = "progress";
    private static final String HISTORY_PODCAST_PLAY_TIME = "updateTime";


    public AppDatabaseHelper(Context context) {
        // The database name is passed as a full path under storageDir rather than a bare file
        // name; getWritableDatabase builds the same string, so both places must change together.
        super(context, storageDir + File.separator + "boomplayer.db", null, DATABASE_VERSION);
    }

    /**
     * Creates the current-play table, with a BLOB payload, and the two history tables, with TEXT
     * payloads. Each is keyed by a string id. IF NOT EXISTS makes repeat calls from onCreate and
     * createTables harmless.
     */
    private void createPlayRecordTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists " + CURRENT_TABLE_NAME + " ( " +
                CURRENT_FIELD_UID + " varchar PRIMARY KEY," +
                CURRENT_FIELD_RECORD + " BLOB," +
                CURRENT_FIELD_TIME + " INTEGER" +
                ");");

        db.execSQL("CREATE TABLE if not exists " + HISTORY_TABLE_NAME + " ( " +
                HISTORY_FIELD_ID + " varchar PRIMARY KEY," +
                HISTORY_FIELD_ITEM_ID + " varchar, " +
                HISTORY_FIELD_RECORD + " TEXT," +
                HISTORY_FIELD_TIME + " INTEGER" +
                ");");

        db.execSQL("CREATE TABLE if not exists " + HISTORY_COL_TABLE_NAME + " ( " +
                HISTORY_COL_FIELD_ID + " varchar PRIMARY KEY," +
                HISTORY_COL_FIELD_ITEM_ID + " varchar, " +
                HISTORY_COL_FIELD_RECORD + " TEXT," +
                HISTORY_COL_FIELD_TIME + " INTEGER" +
                ");");
    }

    /**
     * Like the history tables, but it also stores an INTEGER progress value next to the show id.
     */
    private void createPodcastPlayRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists " + HISTORY_PODCAST_PLAY_TABLE_NAME + " ( " +
                HISTORY_PODCAST_ID + " varchar PRIMARY KEY," +
                HISTORY_PODCAST_SHOW_ID + " varchar, " +
                HISTORY_PODCAST_PLAY_RECORD + " TEXT," +
                HISTORY_PODCAST_PLAY_PROGRESS + " INTEGER," +
                HISTORY_PODCAST_PLAY_TIME + " INTEGER" +
                ");");
    }

    /**
     * Each ensureTable call catches its own errors, so one failure does not stop the next. In the
     * try below, an exception from the play-record tables skips the podcast table and is then
     * discarded. This method does not touch video_sort.
     */
    public void createTables(SQLiteDatabase db) {
        MusicSortTable.ensureTable(db);
        EpisodeSortTable.ensureTable(db);
        DownloadRecordScanTable.ensureTable(db);
        try {
            createPlayRecordTables(db);
            createPodcastPlayRecordTable(db);
        } catch (Exception e) {
        }

    }

    /**
     * Counts the rows in sqlite_master whose type is table and whose name matches, passing the
     * name as a bound argument. It returns true only for a count above zero; any exception, or a
     * cursor with no row, yields false. The cursor is closed in every case by the finally block.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    // Ensures the database file exists in the storage directory and returns the helper's handle.
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The super call runs the helper's onCreate/onUpgrade checks. Its cached handle on the same
        // file is the one returned below.
        SQLiteDatabase db = super.getWritableDatabase();
        // This local variable shadows the static field but holds the same value.
        String storageDir = AppDatabaseHelper.storageDir;
        String name = storageDir + File.separator + "boomplayer.db";

        File file = new File(storageDir);
        File dataFile = new File(name);
        // mkdir creates only the last directory level and its result is ignored, so the parent
        // directories must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        // The outcomes are as follows. If the file already exists, or createNewFile succeeds, the
        // helper's handle is returned. If createNewFile returns false or throws IOException, the
        // method returns null, so callers must handle null.
        boolean isCreate = true;
        if (!dataFile.exists()) {
            isCreate = false;
            try {
                isCreate = dataFile.createNewFile();
                if (isCreate) {
                    return db;
                }
            } catch (IOException e) {

            }
        } else {
            return db;
        }

        if (isCreate) {
            return db;
        }
        return null;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String s = String.valueOf(db.getVersion());
        try {
            // All CREATE statements share one try block. A SQLException in any of them silently
            // skips every statement after it. download_record is keyed by downloadID.
            db.execSQL("CREATE TABLE if not exists " + DOWNLOAD_TABLE_NAME + " ( " +
                    FIELD_DOWNLOAD_ID + " varchar PRIMARY KEY," +
                    FIELD_SEQUENCE + " INTEGER, " +

                    FIELD_RECORD_VALUE + " varchar, " +
                    FIELD_DOWNLOAD_STATUS + " INTEGER" +

                    ");");

            // This table has only a seq column and no key, so duplicate values are allowed.
            db.execSQL("CREATE TABLE if not exists " + DOWNLOADING_TABLE_NAME + "(" +
                    FIELD_SEQUENCE + " INTEGER" + ");");

            // The shared SQL uses IF NOT EXISTS. When onUpgrade re-runs onCreate, tables that were
            // not dropped keep their rows.
            db.execSQL(MusicSortTable.getCreateSql());
            db.execSQL(VideoSortTable.getCreateSql());

            // msgID is UNIQUE, so a second row with the same msgID is rejected. The row key is an
            // autoincrement integer.
            db.execSQL("CREATE TABLE if not exists " + MSG_TABLE_NAME + "(" +
                    FIELD_MSG_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FIELD_MSG_ID + " varchar UNIQUE, " +
                    FIELD_RECORD_VALUE + " varchar, " +
                    FIELD_MSG_UID + " varchar, " +
                    FIELD_MSG_ADD_TIME + " INTEGER, " +
                    FIELD_MSG_RADIO_ID + " varchar, " +
                    FIELD_MSG_RADIO_SEL + " INTEGER, " +
                    FIELD_MSG_TYPE+ " varchar, " +
                    FIELD_MSG_EXT + " varchar"+");");

            db.execSQL(EpisodeSortTable.getCreateSql());
            db.execSQL(DownloadRecordScanTable.getCreateSql());
            //播放记录相关表
            createPlayRecordTables(db);
            //播客播放记录
            createPodcastPlayRecordTable(db);
        } catch (SQLException e) {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version checks work like this. An oldVersion below 24 drops the two download tables
        // only. An oldVersion from 24 to 26 drops msg_record only. An oldVersion of 27 drops
        // nothing. For example, 25 takes the else branch and, being below 27, loses msg_record,
        // which onCreate then recreates empty. Each DROP has its own try block, so a missing table
        // does not block the next statement.
        if (oldVersion < 24) {
            try {
                db.execSQL("DROP TABLE " + DOWNLOAD_TABLE_NAME);
            } catch (SQLException e) {
            }
            try {
                db.execSQL("DROP TABLE " + DOWNLOADING_TABLE_NAME);
            } catch (SQLException e) {
            }
        } else {
            try {
                if (oldVersion < 27) {
                    db.execSQL("DROP TABLE " + MSG_TABLE_NAME);
                }
            } catch (SQLException e) {
            }
        }

        // This rebuilds whatever was dropped above, plus any table that was missing. Existing
        // tables are left unchanged.
        onCreate(db);

        new StringBuilder().append(oldVersion).append("--->").append(newVersion);

    }

    /**
     * Overriding with an empty body stops the open helper's default downgrade exception. A file
     * with a higher stored version opens with its schema left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
