/*
 * Supplies the CREATE statement for the music_sort table and adds newer columns to an existing
 * one. onCreate uses getCreateSql, which already lists playedTs, isPlayed and dataVersion.
 * ensureTable only issues ALTER statements for those three columns and never creates the table
 * itself.
 */
package app.db.schema;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class MusicSortTable {
    private static final String MUSIC_SORT_TABLE = "music_sort";
    private static final String FIELD_MUSIC_ID = "music_id";
    private static final String FIELD_PLATFORM_MUSIC = "platform_music";
    private static final String FIELD_PLAYED_TIMES = "playTimes";
    private static final String FIELD_ADD_TIMES = "addTimes";
    private static final String FIELD_PLAYED_TS = "playedTs";
    private static final String FIELD_ISPLAYED = "isPlayed";
    private static final String FIELD_DATA_VERSION = "dataVersion";
    private static final String FIELD_ISSYNC = "isSync";

    /**
     * The three ALTER statements run in order inside one try block. If one fails, for example
     * because playedTs already exists, the later ones are not attempted in that call. If
     * music_sort is missing, every statement fails and nothing is created.
     */
    public static void ensureTable(SQLiteDatabase db) {
        // One builder is shared by all three statements. buildAddColumnSql clears it before each
        // use, so no text is carried over.
        StringBuilder sql = new StringBuilder();
        try {
            db.execSQL(buildAddColumnSql(sql, FIELD_PLAYED_TS, "INTEGER", null));
            db.execSQL(buildAddColumnSql(sql, FIELD_ISPLAYED, "INTEGER", null));
            db.execSQL(buildAddColumnSql(sql, FIELD_DATA_VERSION, "INTEGER", null));
        } catch (Exception e) {
            // Errors are ignored, e.g. when a column already exists.
        }
    }

    /**
     * music_id is the sole primary key, so each music id has at most one row.
     */
    public static String getCreateSql() {
        StringBuilder out = new StringBuilder();
        out.append("CREATE TABLE IF NOT EXISTS ");
        out.append(MUSIC_SORT_TABLE);
        out.append(" (");
        out.append(FIELD_MUSIC_ID).append(" varchar PRIMARY KEY,");
        out.append(FIELD_PLATFORM_MUSIC).append(" varchar,");
        out.append(FIELD_PLAYED_TIMES).append(" INTEGER,");
        out.append(FIELD_ADD_TIMES).append(" INTEGER,");
        out.append(FIELD_PLAYED_TS).append(" INTEGER,");
        out.append(FIELD_ISPLAYED).append(" INTEGER,");
        out.append(FIELD_DATA_VERSION).append(" INTEGER,");
        out.append(FIELD_ISSYNC).append(" INTEGER");
        out.append(");");
        return out.toString();
    }

    /**
     * The behaviour matches the EpisodeSortTable version but targets music_sort. The buffer is
     * reset when reused, and an empty or null suffix adds nothing.
     */
    private static String buildAddColumnSql(StringBuilder out, String columnName, String columnType, String suffix) {
        StringBuilder sql = out;
        if (sql == null) {
            sql = new StringBuilder();
        } else {
            sql.setLength(0);
        }
        sql.append("ALTER TABLE ")
                .append(MUSIC_SORT_TABLE)
                .append(" ADD COLUMN ")
                .append(columnName)
                .append(" ")
                .append(columnType);
        if (!TextUtils.isEmpty(suffix)) {
            sql.append(" ").append(suffix);
        }
        return sql.toString();
    }
}
