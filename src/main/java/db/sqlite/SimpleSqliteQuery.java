package db.sqlite;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Default implementation of {@link SqliteQuery}.
 */
public final class SimpleSqliteQuery implements SqliteQuery {
    /**
     * SQL text handed to the program as is; its placeholders must match bindArgs in count and
     * order.
     */
    public final String sql;

    /**
     * May be null, in which case bind leaves every placeholder unbound.
     */
    @Nullable
    public final Object[] bindArgs;

    public SimpleSqliteQuery(String query) {
        this(query, null);
    }

    public SimpleSqliteQuery(String query, @Nullable Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    /**
     * Adds the given arguments to the prepared query.
     * <p>
     * The <code>bindArgs</code> array should only contain {@link Integer}, {@link Float},
     * {@link Double}, {@link String}, {@link Short}, {@link Byte}, {@link Long}, {@link Boolean},
     * byte[] and <code>null</code> values. The types are converted into the corresponding
     * {@link SqliteProgram} binding before binding the argument into the prepared query.
     *
     * @param statement The query to bind arguments into.
     * @param bindArgs  The list of bind arguments
     */
    public static void bind(SqliteProgram statement, @Nullable Object[] bindArgs) {
        // A null array binds nothing, so a query built without arguments goes through unchanged.
        if (bindArgs == null) {
            return;
        }
        final int limit = bindArgs.length;
        for (int i = 0; i < limit; i++) {
            final Object arg = bindArgs[i];
            // Array slot i fills placeholder i + 1, so bindArgs[0] binds the first "?".
            bindArgument(statement, i + 1 /* index begins from 1 */, arg);
        }
    }

    /**
     * Maps a Java value to one of the five program bindings; any type not listed below throws
     * IllegalArgumentException.
     */
    public static void bindArgument(SqliteProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            // Float widens to double, so a stored 0.1f reads back as its double value, not as 0.1.
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as longs
            Boolean bool = (Boolean) arg;
            // true becomes 1 and false becomes 0.
            program.bindLong(index, bool ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index +
                    " Supported types: null, byte[], float, double, long, int, short, byte," +
                    " string");
        }
    }

    @NonNull
    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(@NonNull SqliteProgram statement) {
        // Binds the arguments given at construction each time, so one query can be bound to
        // several programs.
        bind(statement, bindArgs);
    }
}
