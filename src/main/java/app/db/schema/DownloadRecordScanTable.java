/*
 * Builds the CREATE statement for the download_record_scan table and creates the table on demand.
 * ensureTable consults AppDatabaseHelper.tableExists first, so the statement runs only when the
 * table is missing.
 */
package app.db.schema;

import android.database.sqlite.SQLiteDatabase;

public class DownloadRecordScanTable {
    private static final String DOWNLOAD_RECORD_SCAN_TABLE = "download_record_scan";
    private static final String FIELD_DOWNLOAD_ID = "downloadID";
    private static final String FIELD_ITEM_ID = "itemID";
    private static final String FIELD_RECORD_VALUE = "jsonContent";
    private static final String FIELD_PERMISSION = "permission";
    private static final String FIELD_IS_PERMISSION_SYNC = "isPermissionSync";

    /**
     * Errors from the check or the CREATE are discarded, so a failure leaves the table absent
     * without any signal to the caller.
     */
    public static void ensureTable(SQLiteDatabase db) {
        try {
            if (!AppDatabaseHelper.tableExists(db, DOWNLOAD_RECORD_SCAN_TABLE)) {
                db.execSQL(getCreateSql());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The composite primary key lets one downloadID appear with several itemIDs, but each pair
     * only once.
     */
    public static String getCreateSql() {
        StringBuilder out = new StringBuilder();
        out.append("CREATE TABLE IF NOT EXISTS ");
        out.append(DOWNLOAD_RECORD_SCAN_TABLE);
        out.append(" (");
        out.append(FIELD_DOWNLOAD_ID);
        out.append(" varchar,");
        out.append(FIELD_ITEM_ID);
        out.append(" varchar,");
        out.append(FIELD_RECORD_VALUE);
        out.append(" varchar,");
        out.append(FIELD_PERMISSION);
        out.append(" INTEGER,");
        out.append(FIELD_IS_PERMISSION_SYNC);
        out.append(" INTEGER,");
        out.append("PRIMARY KEY(");
        out.append(FIELD_DOWNLOAD_ID);
        out.append(",");
        out.append(FIELD_ITEM_ID);
        out.append(")");
        out.append(");");
        return out.toString();
    }
}
