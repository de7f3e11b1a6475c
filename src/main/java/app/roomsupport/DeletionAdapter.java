/*
 * Runs one delete or update for each given entity. The subclass binds the entity's values into the
 * shared statement, and the affected row counts are summed.
 */
package app.roomsupport;

import androidx.room.RoomDatabase;

import db.sqlite.SqliteStatement;

/**
 * Deletes (or updates) entities with one shared statement, each bound by the DAO (Room's
 * EntityDeletionOrUpdateAdapter).
 */
public abstract class DeletionAdapter<T> extends SharedStatement {

    public DeletionAdapter(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(SqliteStatement statement, T entity);

    @SafeVarargs
    public final int handleMultiple(T... entities) {
        // Acquired once and reused for every entity; the finally block returns it even when a bind
        // or execution throws.
        final SqliteStatement statement = acquire();
        try {
            int total = 0;
            for (T entity : entities) {
                bind(statement, entity);
                // For example, three entities that each match one row give 3; an empty array gives
                // 0 and executes nothing.
                total += statement.executeUpdateDelete();
            }
            return total;
        } finally {
            release(statement);
        }
    }
}
