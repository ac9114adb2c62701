package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrerel.common.base.MusicApplication;

/**
 * The event log database: one table per upload channel, in the column layout that EvlSqlUtils
 * writes and reads. Every channel thread shares the one connection that getDatabase hands out, so
 * it stays open while the app runs: closeDatabase ends a reader's use without closing it.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "evl_events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String[] TABLES = {"evl_events", "evl_events_vip", "evl_events_green",
            "evl_events_play", "evl_events_daily_active"};

    private static volatile DatabaseManager instance;
    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id TEXT PRIMARY KEY, evtId TEXT, "
                            + "evtData TEXT, evtTs INTEGER, evtTrigger TEXT, evtCat TEXT, boomId TEXT, "
                            + "curSubType INTEGER, curSubIsTrial INTEGER, postState INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(MusicApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase openDatabase() {
        return getDatabase();
    }

    public void closeDatabase() {
    }
}
