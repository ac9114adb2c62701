/*
 * Wraps an SQLite database connection. It compiles statements, runs queries with optional
 * cancellation, executes SQL with or without bind arguments, and manages transactions through
 * begin, setTransactionSuccessful and end calls. It is Closeable, so holders release it through
 * close.
 */
package sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SQLiteDb extends Closeable {
    public SQLiteStatement compileStatement(String selectSnpSql);

    Cursor queryWithCancel(SQLiteQuery query, CancellationSignal cancellationSignal);

    Cursor query(SQLiteQuery query);

    Cursor rawQuery(String sql);

    boolean isReadOnly();

    void beginTransaction();

    List<Pair<String, String>> getAttachedDbs();

    void execute(String sql) throws SQLException;

    String getPath();

    public boolean isOpen();

    void endTransaction();

    void executeWithArgs(String sql, Object[] bindArgs) throws SQLException;

    void setTransactionSuccessful();
}
