/*
 * Runs FrequencyTask reads and writes against the T_FREQUENCY_TASK table through Room. The
 * constructor prepares a twelve-column insert adapter and reusable update and delete statements.
 * Each write method acquires its statement, binds arguments, executes inside a transaction and
 * releases the statement in a finally block. The two list queries build FrequencyTask objects row
 * by row from a cursor. Queries scoped by wsId also match rows whose wsid is 0, and the
 * show_frequency and already_times columns decide which rows getPending returns and which
 * deleteCompleted removes.
 */
package app.notice.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import androidx.room.SharedSQLiteStatement;

public final class FrequencyTaskDaoImpl implements FrequencyTaskDao {
    /**
     * Every method asserts against this database and opens its transactions on it.
     */
    public final RoomDatabase database;
    /**
     * Binds a FrequencyTask to the twelve placeholders of the insert query.
     */
    public final androidx.room.EntityInsertionAdapter<FrequencyTask> insertAdapter;
    /**
     * The stored statements are acquired once per call and released afterwards, so each can be
     * handed out again.
     */
    public final SharedSQLiteStatement updateMarkStatement;
    public final SharedSQLiteStatement deleteCompletedStatement;
    public final SharedSQLiteStatement deleteExpiredStatement;

    public FrequencyTaskDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<FrequencyTask>(roomDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FrequencyTask entity) {
                // Parameter positions 1 to 12 follow the column list in createQuery; adding or
                // reordering a column means changing both places.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().longValue());
                }
                if (entity.getNid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getNid());
                }
                statement.bindLong(3, entity.getPopType());
                statement.bindLong(4, entity.getShowFrequency());
                statement.bindLong(5, entity.getFrequency());
                statement.bindLong(6, entity.getAlreadyTimes());
                statement.bindLong(7, entity.getMark());
                statement.bindLong(8, entity.getCreateTime());
                statement.bindLong(9, entity.getExpireTime());
                statement.bindLong(10, entity.getWsId());
                if (entity.getReservedText() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getReservedText());
                }
                statement.bindLong(12, entity.getReservedInt());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as a repeated id, throw; insertAll
                // then rolls back every row of that call.
                return "INSERT OR ABORT INTO `T_FREQUENCY_TASK` (`id`,`nid`,`pop_type`,`show_frequency`,`frequency`,`already_times`,`mark`,`create_time`,`expire_time`,`wsid`,`reserved_text`,`reserved_int`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE T_FREQUENCY_TASK SET already_times=? WHERE nid=? AND (wsid=? OR wsid=0)";
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE T_FREQUENCY_TASK SET already_times=already_times+1 WHERE nid=? AND (wsid=? OR wsid=0)";
            }
        };
        this.updateMarkStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Writing a new mark also sets already_times to 0, so the count starts over for
                // that row.
                return "UPDATE T_FREQUENCY_TASK SET mark=?,already_times=0 WHERE nid=? AND (wsid=? OR wsid=0)";
            }
        };
        this.deleteCompletedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Only frequency 1 rows are removed, and only once their count has reached the
                // cap. For example, show_frequency 2 with already_times 2 is deleted, while a row
                // with show_frequency -1 never is.
                return "DELETE FROM T_FREQUENCY_TASK WHERE frequency=1 AND already_times>=show_frequency AND show_frequency!=-1";
            }
        };
        this.deleteExpiredStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // expire_time is added to create_time. With create_time 1000 and expire_time 500,
                // a bound time of 1600 deletes the row because 1500 < 1600, while 1500 keeps it.
                return "DELETE FROM T_FREQUENCY_TASK WHERE create_time + expire_time<?";
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM T_FREQUENCY_TASK WHERE nid=? AND (wsid=? OR wsid=0)";
            }
        };
    }

    @Override // app.notice.db.FrequencyTaskDao
    public int updateMark(long wsId, String nid, int newMark) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.updateMarkStatement.acquire();
        acquire.bindLong(1, newMark);
        if (nid == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, nid);
        }
        acquire.bindLong(3, wsId);
        // setTransactionSuccessful runs only after the update succeeds, so an exception leaves it
        // unset and endTransaction rolls back. The finally block also releases the statement for
        // reuse.
        this.database.beginTransaction();
        try {
            int changeCount = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return changeCount;
        } finally {
            this.database.endTransaction();
            this.updateMarkStatement.release(acquire);
        }
    }

    @Override
    public List<FrequencyTask> getPending(long wsId) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM T_FREQUENCY_TASK WHERE (already_times<show_frequency OR show_frequency=-1) AND (wsid=? OR wsid=0)", 1);
        query.bindLong(1, wsId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nidIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "nid");
            int popTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pop_type");
            int showFrequencyIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "show_frequency");
            int frequencyIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "frequency");
            int alreadyTimesIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "already_times");
            int markIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mark");
            int createTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            int expireTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            int wsIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "wsid");
            int reservedTextIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reserved_text");
            int reservedIntIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reserved_int");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // id is the only column read with a null check; the other columns are read
                // directly.
                Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String nid = cursor.getString(nidIndex);
                int popType = cursor.getInt(popTypeIndex);
                int showFrequency = cursor.getInt(showFrequencyIndex);
                int frequency = cursor.getInt(frequencyIndex);
                int alreadyTimes = cursor.getInt(alreadyTimesIndex);
                int mark = cursor.getInt(markIndex);
                long createTime = cursor.getLong(createTimeIndex);
                long expireTime = cursor.getLong(expireTimeIndex);
                long rowWsId = cursor.getLong(wsIdIndex);
                String reservedText = cursor.getString(reservedTextIndex);
                int reservedInt = cursor.getInt(reservedIntIndex);
                arrayList.add(new FrequencyTask(id, nid, popType, showFrequency, frequency, alreadyTimes, mark, createTime, expireTime, rowWsId, reservedText, reservedInt));
            }
            return arrayList;
        } finally {
            // Closing the cursor and releasing the query run even when reading a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override // app.notice.db.FrequencyTaskDao
    public int deleteExpired(int currentTime) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.deleteExpiredStatement.acquire();
        acquire.bindLong(1, currentTime);
        this.database.beginTransaction();
        try {
            int changeCount = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return changeCount;
        } finally {
            this.database.endTransaction();
            this.deleteExpiredStatement.release(acquire);
        }
    }

    @Override
    public List<FrequencyTask> getByFrequency(long wsId, int frequency) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM T_FREQUENCY_TASK WHERE frequency=? AND (wsid=? OR wsid=0)", 2);
        query.bindLong(1, frequency);
        query.bindLong(2, wsId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nidIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "nid");
            int popTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pop_type");
            int showFrequencyIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "show_frequency");
            int frequencyIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "frequency");
            int alreadyTimesIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "already_times");
            int markIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mark");
            int createTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            int expireTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            int wsIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "wsid");
            int reservedTextIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reserved_text");
            int reservedIntIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reserved_int");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String nid = cursor.getString(nidIndex);
                int popType = cursor.getInt(popTypeIndex);
                int showFrequency = cursor.getInt(showFrequencyIndex);
                int rowFrequency = cursor.getInt(frequencyIndex);
                int alreadyTimes = cursor.getInt(alreadyTimesIndex);
                int mark = cursor.getInt(markIndex);
                long createTime = cursor.getLong(createTimeIndex);
                long expireTime = cursor.getLong(expireTimeIndex);
                long rowWsId = cursor.getLong(wsIdIndex);
                String reservedText = cursor.getString(reservedTextIndex);
                int reservedInt = cursor.getInt(reservedIntIndex);
                arrayList.add(new FrequencyTask(id, nid, popType, showFrequency, rowFrequency, alreadyTimes, mark, createTime, expireTime, rowWsId, reservedText, reservedInt));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // app.notice.db.FrequencyTaskDao
    public int countByNid(long wsId, String nid) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM T_FREQUENCY_TASK WHERE nid=? AND (wsid=? OR wsid=0)", 2);
        if (nid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, nid);
        }
        query.bindLong(2, wsId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // app.notice.db.FrequencyTaskDao
    public int deleteCompleted() {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.deleteCompletedStatement.acquire();
        this.database.beginTransaction();
        try {
            int changeCount = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return changeCount;
        } finally {
            this.database.endTransaction();
            this.deleteCompletedStatement.release(acquire);
        }
    }

    @Override
    public void insertAll(ArrayList<FrequencyTask> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
