/*
 * Creates and migrates the episode_sort table. ensureTable creates the full table when it is
 * missing; when the table exists, it tries to add the isPlayedOver column. getCreateSql already
 * includes that column, so a new table never needs the ALTER statement.
 */
package app.db.schema;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class EpisodeSortTable {
    private static final String EPISODE_SORT_TABLE = "episode_sort";
    private static final String FIELD_UID = "uid";
    private static final String FIELD_EPISODE_ID = "episode_id";
    private static final String FIELD_SHOW_ID = "show_id";
    private static final String FIELD_PLAY_TIMES = "playTimes";
    private static final String FIELD_ADD_TIME = "addTime";
    private static final String FIELD_PLAYED_TS = "playedTs";
    private static final String FIELD_IS_PLAYED = "isPlayed";
    private static final String FIELD_IS_PLAYED_OVER = "isPlayedOver";
    private static final String FIELD_DESC = "desc";

    /**
     * This runs on every call, so on a table that already has isPlayedOver the ALTER fails each
     * time and is caught.
     */
    public static void ensureTable(SQLiteDatabase db) {
        try {
            if (!AppDatabaseHelper.tableExists(db, EPISODE_SORT_TABLE)) {
                db.execSQL(getCreateSql());
            } else {
                db.execSQL(buildAddColumnSql(null, FIELD_IS_PLAYED_OVER, "INTEGER", null));
            }
        } catch (Exception e) {
            // Errors are ignored, e.g. when the column already exists.
        }
    }

    /**
     * The method reuses the given builder after clearing it with setLength(0), or it allocates a
     * new one when given null. The suffix is appended only if it is non-empty. For example, (null,
     * "isPlayedOver", "INTEGER", null) gives "ALTER TABLE episode_sort ADD COLUMN isPlayedOver
     * INTEGER".
     */
    private static String buildAddColumnSql(StringBuilder out, String columnName, String columnType, String suffix) {
        StringBuilder sql = out;
        if (sql == null) {
            sql = new StringBuilder();
        } else {
            sql.setLength(0);
        }
        sql.append("ALTER TABLE ")
                .append(EPISODE_SORT_TABLE)
                .append(" ADD COLUMN ")
                .append(columnName)
                .append(" ")
                .append(columnType);
        if (!TextUtils.isEmpty(suffix)) {
            sql.append(" ").append(suffix);
        }
        return sql.toString();
    }

    /**
     * Rows are keyed by the pair of uid and episode_id, so the same episode can be stored once for
     * each uid.
     */
    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + EPISODE_SORT_TABLE + " (" +
                FIELD_UID + " varchar," +
                FIELD_EPISODE_ID + " varchar," +
                FIELD_SHOW_ID + " varchar," +
                FIELD_PLAY_TIMES + " INTEGER," +
                FIELD_ADD_TIME + " INTEGER," +
                FIELD_PLAYED_TS + " INTEGER," +
                FIELD_IS_PLAYED + " INTEGER," +
                FIELD_IS_PLAYED_OVER + " INTEGER," +
                FIELD_DESC + " varchar," +
                "PRIMARY KEY(" + FIELD_UID + "," + FIELD_EPISODE_ID + ")" + ");";
    }
}
