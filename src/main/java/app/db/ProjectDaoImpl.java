/*
 * Implements the four ProjectDao operations on T_USAGE_RECORD by hand with Room's low-level
 * helpers. The constructor builds one insert adapter and one shared update statement, and both are
 * reused on every call. Each write runs inside a begin, mark-successful, end transaction. Each
 * read acquires a pooled RoomSQLiteQuery, binds its arguments, runs it through DBUtil, and closes
 * the cursor and releases the query in a finally block.
 */
package app.db;

import android.database.Cursor;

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
 * Hand-written access layer for T_USAGE_RECORD (what Room's processor would generate for ProjectDao).
 */
public final class ProjectDaoImpl implements ProjectDao {
    /**
     * date is the primary key, so a table holds at most one row per date, and an insert for an
     * existing date replaces that row's count.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `T_USAGE_RECORD` (`date` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`date`))";

    public final RoomDatabase database;
    public final EntityInsertionAdapter<UsageRecord> insertAdapter;
    public final SharedSQLiteStatement increaseStatement;

    public ProjectDaoImpl(RoomDatabase database) {
        this.database = database;
        // Bind positions follow the column list, date first and count second; changing one without
        // the other swaps the values.
        this.insertAdapter = new EntityInsertionAdapter<UsageRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `T_USAGE_RECORD` (`date`,`count`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UsageRecord entity) {
                statement.bindString(1, entity.date);
                statement.bindLong(2, entity.count);
            }
        };
        // A SharedSQLiteStatement is compiled once and handed out by acquire; each acquire must be
        // matched by a release.
        this.increaseStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE T_USAGE_RECORD SET count = count + 1 WHERE date = ?";
            }
        };
    }

    @Override
    public void insert(UsageRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<UsageRecord> queryByDate(String date) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM T_USAGE_RECORD WHERE date = ?", 1);
        query.bindString(1, date);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            // The cursor is pre-sized by its row count; with date as the key, this is 0 or 1.
            List<UsageRecord> records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                records.add(new UsageRecord(cursor.getString(dateIndex), cursor.getLong(countIndex)));
            }
            return records;
        } finally {
            // Runs even when reading a column throws, so the cursor is never left open or the
            // query kept out of the pool.
            cursor.close();
            query.release();
        }
    }

    @Override
    public int increaseCount(String date) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = increaseStatement.acquire();
        statement.bindString(1, date);
        database.beginTransaction();
        try {
            // This is 1 when a row for the date exists and 0 otherwise; in the 0 case, no row is
            // created.
            int changed = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return changed;
        } finally {
            database.endTransaction();
            // The statement goes back to the shared slot only after the transaction has ended.
            increaseStatement.release(statement);
        }
    }

    @Override
    public int countBetween(String startDate, String endDate) {
        // COALESCE turns the NULL sum of an empty range into 0. BETWEEN compares the stored TEXT
        // dates as strings and includes both ends.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COALESCE(SUM(count), 0) FROM T_USAGE_RECORD WHERE date BETWEEN ? AND ?", 2);
        query.bindString(1, startDate);
        query.bindString(2, endDate);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
