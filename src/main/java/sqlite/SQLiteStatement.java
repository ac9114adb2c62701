/*
 * SQLiteProgram executed either as an update or delete with an int result, or as an insert with a
 * long result.
 */
package sqlite;

public interface SQLiteStatement extends SQLiteProgram {
    int executeUpdateDelete();

    long executeInsert();
}
