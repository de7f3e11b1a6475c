package db.sqlite;

import java.io.Closeable;

/**
 * An interface to program bindings.
 */
public interface SqliteProgram extends Closeable {

    /**
     * Bind a NULL value to this statement.
     *
     * @param index The 1-based index to bind the NULL value to
     */
    void bindNull(int index);

    /**
     * Binds the given Double to the SqliteStatement.
     *
     * @param index The 1-based index of the parameter to be bound.
     * @param value The value to be bound.
     */
    void bindDouble(int index, double value);

    /**
     * Binds the given long to the SqliteStatement.
     *
     * @param index The 1-based index of the parameter to be bound.
     * @param value The value to be bound.
     */
    void bindLong(int index, long value);


    /**
     * Bind a byte array value to this statement.
     *
     * @param index The 1-based index to bind the byte array to.
     * @param value The value to bind, must not be null.
     */
    void bindBlob(int index, byte[] value);

    /**
     * Binds the given String to the SqliteStatement.
     *
     * @param index The 1-based index of the parameter to be bound.
     * @param value The value to be bound.
     */
    void bindString(int index, String value);

}
