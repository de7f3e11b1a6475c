/*
 * Inserts each given entity through one shared statement: the subclass binds the entity's values,
 * then the statement is executed, and the returned row ids are dropped.
 */
package app.roomsupport;

import androidx.room.RoomDatabase;

import db.sqlite.SqliteStatement;

/**
 * Inserts entities with one shared statement, each bound by the DAO (Room's EntityInsertionAdapter).
 */
public abstract class InsertionAdapter<T> extends SharedStatement {

    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(SqliteStatement statement, T entity);

    @SafeVarargs
    public final void insert(T... entities) {
        // Acquired once for all entities and released in finally even if a bind or insert throws;
        // with no entities, nothing is executed.
        final SqliteStatement statement = acquire();
        try {
            for (T entity : entities) {
                bind(statement, entity);
                statement.executeInsert();
            }
        } finally {
            release(statement);
        }
    }
}
