/*
 * Immutable SQLiteQuery that pairs an SQL string with an optional argument array. bindTo writes
 * one argument per 1-based position into any SQLiteProgram, and the runtime type of each argument
 * picks the bind call.
 */
package sqlite;

public final class SimpleSQLiteQuery implements SQLiteQuery {
    private final String sql;
    /**
     * Stored without copying, so changes a caller makes to the array later alter what bindTo
     * binds.
     */
    private final Object[] bindArgs;

    /**
     * Creates an SQLQuery with the sql query and the bind arguments.
     *
     * @param query    The query string, can include bind arguments.
     * @param bindArgs The bind arguments, can be empty or null.
     */
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {
        sql = query;
        this.bindArgs = bindArgs;
    }

    private static void bindArgument(SQLiteProgram program, final int position,
                                     Object bindArg) {
        // Float and Double bind as double. Long, Integer, Short, Byte and Boolean bind as long,
        // with true as 1 and false as 0. byte[] binds as a blob and String as text.
        if (bindArg == null) {
            program.bindNull(position);
        } else if (bindArg instanceof byte[]) {
            program.bindBlob(position, (byte[]) bindArg);
        } else if (bindArg instanceof Float) {
            program.bindDouble(position, (Float) bindArg);
        } else if (bindArg instanceof Double) {
            program.bindDouble(position, (Double) bindArg);
        } else if (bindArg instanceof Long) {
            program.bindLong(position, (Long) bindArg);
        } else if (bindArg instanceof Integer) {
            program.bindLong(position, (Integer) bindArg);
        } else if (bindArg instanceof Short) {
            program.bindLong(position, (Short) bindArg);
        } else if (bindArg instanceof Byte) {
            program.bindLong(position, (Byte) bindArg);
        } else if (bindArg instanceof String) {
            program.bindString(position, (String) bindArg);
        } else if (bindArg instanceof Boolean) {
            boolean bindBool = (Boolean) bindArg;
            program.bindLong(position, bindBool ? 1 : 0);
        } else {
            // Thrown for any other type, such as Character. Arguments at earlier positions have
            // already been bound by then.
            throw new IllegalArgumentException("Cannot bind " + bindArg + " at index " + position
                    + " Supported types: null, byte[], float, double, long, int, short, byte"
                    + ", string");
        }
    }

    public static void bind(SQLiteProgram program, Object[] bindArgs) {
        // A null array binds nothing, and an empty array loops zero times.
        if (bindArgs == null) {
            return;
        }
        // bind positions are 1-based
        int position = 0;
        for (Object bindArg : bindArgs) {
            // Pre-increment gives the first argument position 1. For example, {5, "a"} binds 5 at
            // 1 and "a" at 2.
            bindArgument(program, ++position, bindArg);
        }
    }

    @Override
    public void bindTo(SQLiteProgram statement) {
        bind(statement, bindArgs);
    }

    @Override
    public String getSql() {
        return sql;
    }

    /**
     * Simple query without any bindings.
     *
     * @param query The query string, can include bind arguments.
     */
    public SimpleSQLiteQuery(String query) {
        // Delegates with a null array, so bindTo binds nothing.
        this(query, null);
    }
}
