/*
 * Adapts Room's SharedSQLiteStatement to the db.sqlite.SqliteStatement interface. The subclass
 * supplies the SQL through createQuery. acquire wraps Room's compiled statement in a Statement,
 * and release unwraps it and gives it back. DeletionAdapter and InsertionAdapter call acquire and
 * release as a pair around their loops, so one compiled statement serves a whole batch.
 */
package app.roomsupport;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;

import db.sqlite.SqliteStatement;

/**
 * Room's shared statement of a DAO, handed out as a db.sqlite.SqliteStatement.
 */
public abstract class SharedStatement {
    private final SharedSQLiteStatement shared;

    public SharedStatement(RoomDatabase database) {
        // The anonymous subclass forwards createQuery to this object's abstract method, so the SQL
        // comes from the concrete adapter, not from this class.
        shared = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return SharedStatement.this.createQuery();
            }
        };
    }

    public abstract String createQuery();

    public SqliteStatement acquire() {
        // Each call makes a new wrapper, even when Room hands back the same underlying statement.
        return new Statement(shared.acquire());
    }

    public void release(SqliteStatement statement) {
        // Accepts only statements made by acquire; any other SqliteStatement implementation fails
        // the cast with ClassCastException.
        shared.release(((Statement) statement).statement);
    }

    /**
     * Passes every call straight to the Room statement and keeps no state of its own.
     */
    static final class Statement implements SqliteStatement {
        final SupportSQLiteStatement statement;

        Statement(SupportSQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public int executeUpdateDelete() {
            return statement.executeUpdateDelete();
        }

        @Override
        public long executeInsert() {
            return statement.executeInsert();
        }

        @Override
        public void bindNull(int index) {
            statement.bindNull(index);
        }

        @Override
        public void bindDouble(int index, double value) {
            statement.bindDouble(index, value);
        }

        @Override
        public void bindLong(int index, long value) {
            statement.bindLong(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            statement.bindBlob(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            statement.bindString(index, value);
        }

        @Override
        public void close() throws IOException {
            statement.close();
        }
    }
}
