/*
 * Keeps favorites in a local SQLite database, favorite.db, reached through one helper held by a
 * single process-wide instance. Reads, writes and deletes of one favorite are keyed by user, type
 * and id, the triple the table's UNIQUE constraint covers, so a triple has at most one row. add
 * updates first, inserts only when nothing matched, then reads the row back through query, which
 * sorts rows by date.
 */
package favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ui.base2.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites (music is type 8), kept in the favorite table: one row per user, type and
 * id, newest first when listed.
 */
public class CoverCache {
    private static final String TABLE = "favorite";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CoverCache instance;
    private final SQLiteOpenHelper helper;

    private CoverCache(Context context) {
        // The database file is created or opened only on the first getWritableDatabase or
        // getReadableDatabase call, not here.
        helper = new SQLiteOpenHelper(context, "favorite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`type` INTEGER NOT NULL, `id` TEXT, `user` TEXT, `date` INTEGER NOT NULL, `extra` TEXT, "
                        + "UNIQUE(`user`, `type`, `id`))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static CoverCache getInstance() {
        // The outer check skips the lock once built; the inner one stops two racing threads from
        // each building a helper.
        if (instance == null) {
            synchronized (CoverCache.class) {
                if (instance == null)
                    instance = new CoverCache(AppContext.getInstance().getContext());
            }
        }
        return instance;
    }

    /** Adds the favorite, or updates the extra of the one already there; returns the stored entry. */
    public CoverCacheEntry add(String user, int type, String id, String extraJson) {
        if (user == null || id == null)
            return null;
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);
        values.put("user", user);
        // The date is reset on every add, so adding an existing favorite again moves it to the top
        // of the date DESC listings.
        values.put("date", System.currentTimeMillis());
        values.put("extra", extraJson);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Adding ("u", 8, "a") the first time updates 0 rows and inserts one; adding it again
        // updates that row and inserts nothing.
        int updated = db.update(TABLE, values, "user = ? AND type = ? AND id = ?", new String[]{user, String.valueOf(type), id});
        if (updated <= 0)
            db.insert(TABLE, null, values);
        // Reading back returns the stored row, with the pid AUTOINCREMENT gave it.
        return getFavoriteData(user, type, id);
    }

    public int delete(CoverCacheEntry entry) {
        if (entry == null || entry.user == null || entry.id == null)
            return 0;
        // Returns the number of rows removed, 0 or 1 given the unique triple.
        return helper.getWritableDatabase().delete(TABLE, "user = ? AND type = ? AND id = ?",
                new String[]{entry.user, String.valueOf(entry.type), entry.id});
    }

    /** The favorite of this user, type and id, or null when it is not a favorite. */
    public CoverCacheEntry getFavoriteData(String user, int type, String id) {
        if (user == null || id == null)
            return null;
        List<CoverCacheEntry> list = query("user = ? AND type = ? AND id = ?", new String[]{user, String.valueOf(type), id});
        // The unique triple allows at most one matching row.
        return list.isEmpty() ? null : list.get(0);
    }

    public CoverCacheEntry getFavorite(String user, int type, String id) {
        return getFavoriteData(user, type, id);
    }

    public List<CoverCacheEntry> getFavorites(String user, int type) {
        if (user == null)
            return new ArrayList<>();
        return query("user = ? AND type = ?", new String[]{user, String.valueOf(type)});
    }

    private List<CoverCacheEntry> query(String where, String[] args) {
        List<CoverCacheEntry> list = new ArrayList<>();
        // A null column list selects all columns; the cursor is closed when the block ends.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "date DESC")) {
            while (c.moveToNext()) {
                CoverCacheEntry e = new CoverCacheEntry();
                e.pid = c.getLong(c.getColumnIndexOrThrow("pid"));
                e.type = c.getInt(c.getColumnIndexOrThrow("type"));
                e.id = c.getString(c.getColumnIndexOrThrow("id"));
                e.user = c.getString(c.getColumnIndexOrThrow("user"));
                e.date = c.getLong(c.getColumnIndexOrThrow("date"));
                e.extraJson = c.getString(c.getColumnIndexOrThrow("extra"));
                list.add(e);
            }
        }
        return list;
    }
}
