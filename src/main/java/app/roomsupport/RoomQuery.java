/*
 * Wraps a pooled RoomSQLiteQuery, and callers bind arguments through this class. DbUtil.query
 * reads the public query field to run it.
 */
package app.roomsupport;

import androidx.room.RoomSQLiteQuery;

/**
 * A pooled query with its bound arguments (Room's RoomSQLiteQuery).
 */
public final class RoomQuery {
    public final RoomSQLiteQuery query;

    private RoomQuery(RoomSQLiteQuery query) {
        this.query = query;
    }

    /**
     * sql should hold argCount placeholders. The query comes from Room's pool, so release is
     * called once the query has run. Bind indexes start at 1, as in SQLite.
     */
    public static RoomQuery acquire(String sql, int argCount) {
        return new RoomQuery(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void bindNull(int index) {
        query.bindNull(index);
    }

    public void bindLong(int index, long value) {
        query.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        query.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        query.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        query.bindBlob(index, value);
    }

    public void release() {
        query.release();
    }
}
