/*
 * Implements the purchase store on a Room database. Two insertion adapters map subscription and
 * in-app objects to INSERT OR REPLACE statements, and a shared statement updates a subscription's
 * only key by sku. A read maps every google_subs row back to an object. Each write runs inside its
 * own transaction, and every method first asserts that it is not inside a suspending transaction.
 * Booleans are stored as 1 or 0, and null strings as SQL NULL.
 */
package app.billing3;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SubscribeDaoImpl extends SubscribeDao {
    /**
     * Database that every statement and transaction in this class runs against.
     */
    public final RoomDatabase __db;

    /**
     * Binds the seven SubscribeInfo fields in column order; a row that conflicts on a unique
     * constraint is replaced rather than rejected.
     */
    public final EntityInsertionAdapter<SubscribeInfo> __insertionAdapterOfSubscribeInfo;

    public final EntityInsertionAdapter<InAppProduct> __insertionAdapterOfInAppProduct;

    /**
     * One compiled UPDATE reused across calls; each caller must acquire it and release it when
     * done.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateOnlyKey;

    public SubscribeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSubscribeInfo = new EntityInsertionAdapter<SubscribeInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `google_subs` (`sku`,`purchase_state`,`purchase_time`,`is_auto_renew`,`is_acknowledge`,`purchase_token`,`only_key`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SubscribeInfo value) {
                if (value.sku == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sku);
                }
                stmt.bindLong(2, value.purchaseState);
                stmt.bindLong(3, value.purchaseTime);
                // autoRenew true is stored as 1 and false as 0; getAllSubscribes turns any nonzero
                // value back into true.
                final int _tmp = value.autoRenew ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1 = value.acknowledged ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                if (value.purchaseToken == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.purchaseToken);
                }
                if (value.onlyKey == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.onlyKey);
                }
            }
        };
        this.__insertionAdapterOfInAppProduct = new EntityInsertionAdapter<InAppProduct>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `google_inApp` (`sku`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InAppProduct value) {
                if (value.sku == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sku);
                }
            }
        };
        this.__preparedStmtOfUpdateOnlyKey = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new only key and parameter 2 is the sku, which is the order
                // updateOnlyKey binds them in.
                final String _query = "UPDATE google_subs SET only_key = ? WHERE sku = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertSubscribes(SubscribeInfo... infos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back the whole batch, so none of the records are kept.
            __insertionAdapterOfSubscribeInfo.insert(infos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertInApps(InAppProduct... products) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfInAppProduct.insert(products);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SubscribeInfo> getAllSubscribes() {
        final String _sql = "select * from google_subs";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the mapping does not depend on column order; a
            // missing column throws.
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
            final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
            final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
            final int _cursorIndexOfIsAutoRenew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_renew");
            final int _cursorIndexOfIsAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_acknowledge");
            final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
            final int _cursorIndexOfOnlyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "only_key");
            // Sized to the row count; an empty table yields an empty list, never null.
            final List<SubscribeInfo> _result = new ArrayList<SubscribeInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SubscribeInfo _item;
                _item = new SubscribeInfo();
                _item.sku = _cursor.getString(_cursorIndexOfSku);
                _item.purchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
                _item.purchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAutoRenew);
                _item.autoRenew = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAcknowledged);
                _item.acknowledged = _tmp_1 != 0;
                _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                _item.onlyKey = _cursor.getString(_cursorIndexOfOnlyKey);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both happen even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateOnlyKey(String sku, String onlyKey) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared statement, and the finally block below must release it so
        // later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOnlyKey.acquire();
        int _argIndex = 1;
        if (onlyKey == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, onlyKey);
        }
        _argIndex = 2;
        if (sku == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sku);
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows whose sku matched, or 0 when no subscription has that
            // sku. A null sku binds NULL, which equals nothing in SQL, so that case also returns
            // 0.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateOnlyKey.release(_stmt);
        }
    }
}
