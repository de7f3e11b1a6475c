/*
 * Implements RecentDao with Room over the recently_used table. The constructor prepares one
 * insertion adapter, one delete-by-pid adapter and four shared statements. Each write binds its
 * arguments, runs inside a transaction and, where the DAO expects it, returns the affected row
 * count. Null strings are bound as SQL NULL throughout, and queryByUserType maps cursor rows back
 * to DbEvent objects, newest first.
 */
package app.recent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The room implementation class.
 * @see RecentDao
 */
public final class RecentDaoImpl extends RecentDao {
    /**
     * The database that every statement and transaction here runs against.
     */
    public final RoomDatabase __db;

    /**
     * Writes whole DbEvent rows; insertItems uses it for batch inserts.
     */
    public final EntityInsertionAdapter<DbEvent> __insertionAdapterOfDbEvent;

    public final EntityDeletionOrUpdateAdapter<DbEvent> __deletionAdapterOfDbEvent;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByUserTypePath;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

    public final SharedSQLiteStatement __preparedStmtOfUpdateDate;

    public final SharedSQLiteStatement __preparedStmtOfUpdateDateWithExtra;

    public RecentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDbEvent = new EntityInsertionAdapter<DbEvent>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that clashes on a unique key, and nullif
                // turns a pid of 0 into NULL so a new row can get a generated key instead of 0.
                return "INSERT OR REPLACE INTO `recently_used` (`pid`,`type`,`name`,`path`,`thumbnail`,`duration`,`user`,`date`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbEvent value) {
                // Bind positions follow the column list: pid, type, name, path, thumbnail,
                // duration, user, date, extra.
                stmt.bindLong(1, value.pid);
                stmt.bindLong(2, value.type);
                // Nullable strings become SQL NULL, while the long and int fields are always bound
                // as numbers.
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                if (value.thumbnail == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.thumbnail);
                }
                stmt.bindLong(6, value.duration);
                if (value.user == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.user);
                }
                stmt.bindLong(8, value.date);
                if (value.extra == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.extra);
                }
            }
        };
        this.__deletionAdapterOfDbEvent = new EntityDeletionOrUpdateAdapter<DbEvent>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches on pid alone; the other fields of the passed DbEvent do not
                // matter.
                return "DELETE FROM `recently_used` WHERE `pid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbEvent value) {
                stmt.bindLong(1, value.pid);
            }
        };
        // Shared statements are compiled once and reused; each method acquires one and must
        // release it afterwards.
        this.__preparedStmtOfDeleteByUserTypePath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recently_used WHERE user = ? AND type = ? AND path = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recently_used WHERE user = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE recently_used SET date = ? WHERE user = ? AND type = ? AND path = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDateWithExtra = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // In SQL, extra = NULL is never true, so a null extra matches no row and addFile
                // then always inserts.
                final String _query = "UPDATE recently_used SET date = ? WHERE user = ? AND type = ? AND path = ? AND extra = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertItems(DbEvent... items) {
        // Room's guard against being called from inside a suspending transaction, run before each
        // database call here.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All items go in within one transaction: if any insert throws,
            // setTransactionSuccessful is skipped and none are kept.
            __insertionAdapterOfDbEvent.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteItems(DbEvent... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per item within the same transaction.
            __deletionAdapterOfDbEvent.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteByUser(String user) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUser.acquire();
        int _argIndex = 1;
        // A null user is bound as NULL, and user = NULL matches nothing, so no row is deleted.
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        // Arguments are bound before the transaction opens; the returned count is the number of
        // rows deleted.
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released in finally, so the shared statement is returned even if the delete throws.
            __preparedStmtOfDeleteByUser.release(_stmt);
        }
    }

    @Override
    public int deleteByUserTypePath(String user, int type, String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserTypePath.acquire();
        int _argIndex = 1;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 3;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        // Deletes the rows that match all three columns and returns how many were removed.
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUserTypePath.release(_stmt);
        }
    }

    @Override
    public int updateDate(long date, String user, int type, String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDate.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 4;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows; RecentDao treats a count
            // above 0 as meaning the row already existed.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDate.release(_stmt);
        }
    }

    @Override
    public int updateDateWithExtra(long date, String user, int type, String path, String extra) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDateWithExtra.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 4;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        _argIndex = 5;
        if (extra == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, extra);
        }
        __db.beginTransaction();
        try {
            // Returns 0 when no row matches all of user, type, path and extra.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDateWithExtra.release(_stmt);
        }
    }

    @Override
    public List<DbEvent> queryByUserType(String user, int type) {
        // Sorted newest first by date, so index 0 is the most recently used item.
        final String _sql = "SELECT * FROM recently_used WHERE user = ? AND type = ? ORDER BY date DESC";
        // Pooled query object sized for two arguments; it is released together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (user == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        // Reads without opening a transaction, unlike the write methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once; a missing column throws instead of
            // reading wrong data.
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            // Presized to the row count; an empty result yields an empty list, never null.
            final List<DbEvent> _result = new ArrayList<DbEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbEvent _item;
                // Each row becomes a fresh DbEvent that copies all nine columns.
                _item = new DbEvent();
                final long _tmpPid;
                _tmpPid = _cursor.getLong(_cursorIndexOfPid);
                _item.pid = _tmpPid;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.path = _tmpPath;
                final String _tmpThumbnail;
                _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                _item.thumbnail = _tmpThumbnail;
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.duration = _tmpDuration;
                final String _tmpUser;
                _tmpUser = _cursor.getString(_cursorIndexOfUser);
                _item.user = _tmpUser;
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                _item.date = _tmpDate;
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _item.extra = _tmpExtra;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
