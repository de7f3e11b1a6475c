/*
 * Room-style data access for the favorite table, run against one RoomDatabase. The constructor
 * prepares an insert adapter and reusable statements for the keyed update and the deletes. Each
 * write checks that it is not inside a suspending transaction, binds its arguments in placeholder
 * order, and runs in its own transaction. The two queries build a RoomQuery, read rows through a
 * Cursor into FavoriteItem objects, and release both in finally. Rows are keyed in SQL by user,
 * type and id, with pid as a separate column.
 */
package app.favorite;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import app.roomsupport.DeletionAdapter;
import app.roomsupport.InsertionAdapter;
import app.roomsupport.RoomQuery;
import app.roomsupport.SharedStatement;

import db.sqlite.SqliteStatement;

import app.roomutil.CursorUtil;
import app.roomutil.DbUtil;
import app.roomutil.QueryStringUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDaoImpl extends FavoriteDao {
    // Database that every statement, transaction and query in this class runs against.
    public final RoomDatabase __db;

    // Binds a FavoriteItem to the six insert placeholders, in the column order given by its query.
    public final InsertionAdapter<FavoriteItem> __insertionAdapterOfFavoriteItem;

    // A reusable prepared statement: each caller acquires it, binds it and releases it in finally,
    // so it can be used again by the next call.
    public final SharedStatement __preparedStmtOfDeleteByKey;

    public final SharedStatement __preparedStmtOfDeleteByUser;

    public final SharedStatement __preparedStmtOfUpdateExtra;

    public FavoriteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavoriteItem = new InsertionAdapter<FavoriteItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a pid of 0 into NULL, so a new item with pid 0 is inserted
                // without an explicit pid value. OR REPLACE makes a conflicting row be replaced
                // rather than fail the insert.
                return "INSERT OR REPLACE INTO `favorite` (`pid`,`type`,`id`,`user`,`date`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SqliteStatement stmt, FavoriteItem value) {
                stmt.bindLong(1, value.pid);
                stmt.bindLong(2, value.type);
                // Null strings are bound as SQL NULL explicitly, since bindString is given only
                // non-null values.
                if (value.itemId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.itemId);
                }
                if (value.user == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.user);
                }
                stmt.bindLong(5, value.date);
                if (value.extra == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.extra);
                }
            }
        };
        new DeletionAdapter<FavoriteItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favorite` WHERE `pid` = ?";
            }

            @Override
            public void bind(SqliteStatement statement, FavoriteItem entity) {
                statement.bindLong(1, entity.pid);
            }
        };
        this.__preparedStmtOfDeleteByKey = new SharedStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM favorite WHERE user = ? AND type = ? AND id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUser = new SharedStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM favorite WHERE user = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateExtra = new SharedStatement(__db) {
            @Override
            public String createQuery() {
                // SET comes before WHERE, so extra is placeholder 1 and user, type and id follow
                // as 2 to 4.
                String _query = "UPDATE favorite SET extra = ? WHERE user = ? AND type = ? AND id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final FavoriteItem... items) {
        this.__db.assertNotSuspendingTransaction();
        // All items in one call share a single transaction: an exception before
        // setTransactionSuccessful makes endTransaction roll every row back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfFavoriteItem.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateExtra(final String user, final int type, final String itemId,
                           final String extra) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is shared, so it must be released in the finally below on every path,
        // including failure.
        final SqliteStatement _stmt = this.__preparedStmtOfUpdateExtra.acquire();
        int _argIndex = 1;
        if (extra == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, extra);
        }
        _argIndex = 2;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 4;
        if (itemId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, itemId);
        }
        this.__db.beginTransaction();
        try {
            // The returned count is the number of changed rows. FavoriteDao.insertIfAbsent inserts
            // the item only when this is 0 or less, meaning no row matched user, type and id.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction is ended before the statement is released. Without
            // setTransactionSuccessful, as when executeUpdateDelete throws, the update is rolled
            // back.
            this.__db.endTransaction();
            __preparedStmtOfUpdateExtra.release(_stmt);
        }
    }

    @Override
    public int deleteByKey(final String user, final int type, final String itemId) {
        this.__db.assertNotSuspendingTransaction();
        final SqliteStatement _stmt = this.__preparedStmtOfDeleteByKey.acquire();
        // Placeholders are bound in the WHERE order: user, then type, then id.
        int _argIndex = 1;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 3;
        if (itemId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, itemId);
        }
        this.__db.beginTransaction();
        try {
            // Returns how many rows matched the key and were deleted. This is 0 when nothing
            // matched.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            __preparedStmtOfDeleteByKey.release(_stmt);
        }
    }

    @Override
    public int deleteByUser(final String user) {
        this.__db.assertNotSuspendingTransaction();
        final SqliteStatement _stmt = this.__preparedStmtOfDeleteByUser.acquire();
        // A null user is bound as NULL, and since `user = NULL` is never true in SQL, nothing is
        // deleted in that case.
        int _argIndex = 1;
        if (user == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, user);
        }
        this.__db.beginTransaction();
        try {
            // Removes every favorite of this user regardless of type or id, and returns the count.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            __preparedStmtOfDeleteByUser.release(_stmt);
        }
    }

    @Override
    public List<FavoriteItem> queryByUserAndTypes(final String user, final int... types) {
        // The SQL is built per call because the IN list needs one placeholder per requested type.
        final StringBuilder _stringBuilder = QueryStringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM favorite WHERE user = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND type IN (");
        final int _inputSize = types.length;
        // For example, types {1, 3} yields "type IN (?,?)", which gives 1 + 2 = 3 arguments in
        // total.
        QueryStringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY date DESC");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomQuery _statement = RoomQuery.acquire(_sql, _argCount);
        // The user takes placeholder 1, and the types fill 2 onward in array order. With {1, 3}, 1
        // goes to index 2 and 3 to index 3.
        int _argIndex = 1;
        if (user == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user);
        }
        _argIndex = 2;
        for (int _item : types) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        this.__db.assertNotSuspendingTransaction();
        // Runs without cancellation support. ORDER BY date DESC makes the newest favorites come
        // first in the list.
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved by name once before the loop; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            // The list is pre-sized from the cursor's row count. When no rows match, an empty list
            // is returned, not null.
            final List<FavoriteItem> _result = new ArrayList<FavoriteItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FavoriteItem _item_1;
                _item_1 = new FavoriteItem();
                _item_1.pid = _cursor.getLong(_cursorIndexOfPid);
                _item_1.type = _cursor.getInt(_cursorIndexOfType);
                _item_1.itemId = _cursor.getString(_cursorIndexOfItemId);
                _item_1.user = _cursor.getString(_cursorIndexOfUser);
                _item_1.date = _cursor.getLong(_cursorIndexOfDate);
                _item_1.extra = _cursor.getString(_cursorIndexOfExtra);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public FavoriteItem queryOne(final String user, final int type, final String itemId) {
        // LIMIT 1 returns at most one row even if several rows share this user, type and id.
        final String _sql = "SELECT * FROM favorite WHERE user = ? AND type = ? AND id = ? LIMIT 1";
        final RoomQuery _statement = RoomQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (user == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        _argIndex = 3;
        if (itemId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, itemId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final FavoriteItem _result;
            // moveToFirst is false when no row matched, and then the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new FavoriteItem();
                _result.pid = _cursor.getLong(_cursorIndexOfPid);
                _result.type = _cursor.getInt(_cursorIndexOfType);
                _result.itemId = _cursor.getString(_cursorIndexOfItemId);
                _result.user = _cursor.getString(_cursorIndexOfUser);
                _result.date = _cursor.getLong(_cursorIndexOfDate);
                _result.extra = _cursor.getString(_cursorIndexOfExtra);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
