/*
 * Compiled SQL whose parameters are bound by 1-based index through typed bind calls, and which is
 * closed after use.
 */
package sqlite;

import java.io.Closeable;

public interface SQLiteProgram extends Closeable {
    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

}
