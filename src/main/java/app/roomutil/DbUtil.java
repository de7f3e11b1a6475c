/*
 * Unwraps a RoomQuery and runs it through Room's DBUtil.query, passing maybeCopy and the
 * cancellation signal on unchanged; the caller closes the returned cursor.
 */
package app.roomutil;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.roomsupport.RoomQuery;

/**
 * Runs a DAO query on the database (Room's DBUtil).
 */
public final class DbUtil {

    private DbUtil() {
    }

    public static Cursor query(RoomDatabase database, RoomQuery query, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(database, query.query, maybeCopy, signal);
    }
}
