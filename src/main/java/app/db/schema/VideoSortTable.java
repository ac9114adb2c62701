/*
 * Supplies only the CREATE statement for the video_sort table, which onCreate executes. No code
 * here migrates the table or checks whether it exists.
 */
package app.db.schema;

public class VideoSortTable {
    private static final String VIDEO_SORT_TABLE = "video_sort";
    private static final String FIELD_VIDEO_ID = "video_id";
    private static final String FIELD_PLATFORM_MUSIC = "platform_music";
    private static final String FIELD_PLAYED_TIMES = "playTimes";
    private static final String FIELD_ADD_TIMES = "addTimes";
    private static final String FIELD_ISSYNC = "isSync";

    /**
     * video_id is the primary key, so each video has at most one row. The statement uses IF NOT
     * EXISTS, so running it again keeps existing rows.
     */
    public static String getCreateSql() {
        StringBuilder out = new StringBuilder();
        out.append("CREATE TABLE IF NOT EXISTS ");
        out.append(VIDEO_SORT_TABLE);
        out.append(" (");
        out.append(FIELD_VIDEO_ID).append(" varchar PRIMARY KEY,");
        out.append(FIELD_PLATFORM_MUSIC).append(" varchar,");
        out.append(FIELD_PLAYED_TIMES).append(" INTEGER,");
        out.append(FIELD_ADD_TIMES).append(" INTEGER,");
        out.append(FIELD_ISSYNC).append(" INTEGER");
        out.append(");");
        return out.toString();
    }
}
