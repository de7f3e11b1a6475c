/*
 * Implements local music storage on a Room database. Inserts go through an insertion adapter
 * inside one transaction, and reads run a full-table select whose cursor rows are mapped back into
 * entry objects. The adapter's SQL and its bind method share one column order (resourceID, path,
 * mimeType, duration, title, bitmapSrc), and each bound value must sit at the matching 1-based
 * placeholder position. Each read acquires a pooled query and releases it together with the cursor
 * in a finally block.
 */
package music.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class MusicLocalDaoImpl extends MusicLocalDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<MusicLocal> insertionAdapter;

    public MusicLocalDaoImpl(final RoomDatabase database) {
        this.database = database;
        // The adapter's insert calls bind for each entity on the statement built from createQuery,
        // then executes it.
        insertionAdapter = new EntityInsertionAdapter<MusicLocal>(database) {
            @Override
            public String createQuery() {
                // On a constraint conflict with an existing row, the old row is replaced instead
                // of the insert failing.
                return "INSERT OR REPLACE INTO `music_local` (`resourceID`,`path`,`mimeType`,`duration`,`title`,`bitmapSrc`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MusicLocal value) {
                // Each field is null-checked so that an absent value is stored as SQL NULL at its
                // own index.
                if (value.resourceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.resourceId);
                }
                if (value.path == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.path);
                }
                if (value.mimeType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.mimeType);
                }
                if (value.duration == null) {
                    statement.bindNull(4);
                } else {
                    // The Long is unboxed only after the null check, so a null duration never
                    // reaches bindLong.
                    statement.bindLong(4, value.duration);
                }
                if (value.title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.title);
                }
                if (value.bitmapBytes == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, value.bitmapBytes);
                }
            }
        };
    }

    @Override
    public void insertAll(final List<MusicLocal> musicLocal) {
        // Checks that no suspending transaction is in progress before starting this blocking one.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        // setTransactionSuccessful is reached only if every insert succeeds; endTransaction in
        // finally then commits, or rolls back on an exception, so a failure leaves no partial
        // batch.
        try {
            insertionAdapter.insert(musicLocal);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<MusicLocal> getAll() {
        final String _sql = "SELECT * FROM music_local";
        // A pooled query with zero bind arguments; it must be released after use, which the
        // finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // The cursor is opened without being copied and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are resolved by name once before the loop; a missing column throws. The
            // image bytes come from the column named bitmapSrc.
            final int _cursorIndexOfResourceID = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceID");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfBitmapBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmapSrc");
            // Capacity is preset from the row count; an empty table yields an empty list, not
            // null.
            final List<MusicLocal> _result = new ArrayList<MusicLocal>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MusicLocal _item;
                _item = new MusicLocal();
                final String _tmpResourceId;
                _tmpResourceId = _cursor.getString(_cursorIndexOfResourceID);
                _item.resourceId = _tmpResourceId;
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.path = _tmpPath;
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.mimeType = _tmpMimeType;
                final Long _tmpDuration;
                // NULL is checked explicitly because getLong on a NULL column gives 0, which would
                // hide that no duration was stored.
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                }
                _item.duration = _tmpDuration;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final byte[] _tmpImageBytes;
                _tmpImageBytes = _cursor.getBlob(_cursorIndexOfBitmapBytes);
                _item.bitmapBytes = _tmpImageBytes;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so the query goes back to the
            // pool only after its results are no longer read.
            _cursor.close();
            _statement.release();
        }
    }
}
