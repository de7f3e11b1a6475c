/*
 * Builds one Room database by hand. getInstance creates the single instance, createOpenHelper runs
 * the CREATE statements when the file is first made, and getters hand out the DAOs. Four small
 * DAOs (market selections, market records, resource group ids and purchases) are inner classes
 * that send raw SQL through the shared update helper and Room's query. The other DAOs are
 * implementation classes built lazily around this database. Each write through update runs in its
 * own transaction, and TABLES drives both Room's invalidation tracking and clearAllTables.
 */
package com.soldaza.phone.business.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import app.billing3.SubscribeDao;
import app.billing3.SubscribeDaoImpl;
import data.resource.ResourceGroupConfigDao;
import data.resource.ResourceGroupConfigDaoImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's Room database: installed resource groups, Google purchases and resource purchase ids
 * and local music. Its
 * tables are created here, to match the columns the DAO implementations read and write.
 */
public class AppDatabase extends RoomDatabase {

    /**
     * The file name passed to the open helper; the framework helper opens it in the app's
     * databases directory.
     */
    public static final String NAME = "app_database.db";
    /**
     * The schema version given to the open-helper callback; raising it makes onUpgrade run, and
     * onUpgrade only re-issues the CREATE IF NOT EXISTS statements.
     */
    private static final int VERSION = 1;

    /**
     * Every table name the database owns. createInvalidationTracker and clearAllTables both
     * iterate this array, so a table added to CREATE must also be added here to be tracked and
     * cleared.
     */
    private static final String[] TABLES = {"resource_group_config", "google_subs", "google_inApp", "music_local",
            "resource_purchase", "market_selected", "market_record", "recently_used"};
    /**
     * The schema, run in order by onCreate and onUpgrade. Column names must match those the DAOs
     * bind and read; MarketSelectedDao, for example, looks up item_id and group_id with
     * getColumnIndexOrThrow, which throws when a column is missing.
     */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `resource_group_config` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`type` INTEGER NOT NULL, `id` TEXT, `level` INTEGER NOT NULL, `path` TEXT, `source` INTEGER NOT NULL, "
                    + "`source_data` TEXT, `download_user` TEXT, `create_time` INTEGER NOT NULL, `extra` TEXT, "
                    + "`version` INTEGER NOT NULL, `fs_version` TEXT, `slug` TEXT, `categorySlug` TEXT)",
            "CREATE TABLE IF NOT EXISTS `google_subs` (`sku` TEXT NOT NULL, `purchase_state` INTEGER NOT NULL, "
                    + "`purchase_time` INTEGER NOT NULL, `is_auto_renew` INTEGER NOT NULL, `is_acknowledge` INTEGER NOT NULL, "
                    + "`purchase_token` TEXT, `only_key` TEXT, PRIMARY KEY(`sku`))",
            "CREATE TABLE IF NOT EXISTS `google_inApp` (`sku` TEXT NOT NULL, PRIMARY KEY(`sku`))",
            "CREATE TABLE IF NOT EXISTS `music_local` (`resourceID` TEXT NOT NULL, `path` TEXT, `mimeType` TEXT, "
                    + "`duration` INTEGER NOT NULL, `title` TEXT, `bitmapSrc` TEXT, PRIMARY KEY(`resourceID`))",
            "CREATE TABLE IF NOT EXISTS `resource_purchase` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, "
                    + "`purchase_id` TEXT, PRIMARY KEY(`id`, `type`))",
            "CREATE TABLE IF NOT EXISTS `market_selected` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`type` INTEGER NOT NULL, `item_id` TEXT, `item_name` TEXT, `group_id` TEXT, `version` TEXT, "
                    + "`thumbnail` TEXT, `path` TEXT, `mode` INTEGER NOT NULL, `source` INTEGER NOT NULL, `extra` TEXT)",
            "CREATE TABLE IF NOT EXISTS `market_record` (`record_key` TEXT, `only_key` TEXT NOT NULL, "
                    + "`type` INTEGER NOT NULL, PRIMARY KEY(`only_key`, `type`))",
            "CREATE TABLE IF NOT EXISTS `recently_used` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`type` INTEGER NOT NULL, `name` TEXT, `path` TEXT, `thumbnail` TEXT, `duration` INTEGER NOT NULL, "
                    + "`user` TEXT, `date` INTEGER NOT NULL, `extra` TEXT)"
    };

    /**
     * The process-wide singleton, volatile so that the double-checked read in getInstance sees a
     * fully initialised database.
     */
    private static volatile AppDatabase instance;

    /**
     * Lazily built DAOs, each created once under this database's lock in its getter; volatile for
     * the same double-checked pattern.
     */
    private volatile ResourceGroupConfigDao groupConfigDao;
    private volatile SubscribeDao subscribeDao;
    private volatile music.local.MusicLocalDao musicLocalDao;
    /**
     * The inner DAOs hold no state of their own and are built eagerly with the database, so their
     * getters never return null.
     */
    private final ResourceDao resourceDao = new ResourceDao();
    private final PurchaseDao purchaseDao = new PurchaseDao();
    private final MarketSelectedDao marketSelectedDao = new MarketSelectedDao();
    private final MarketDao marketDao = new MarketDao();

    /** The market items the user selected, per type, newest first; one row per type and item. */
    public final class MarketSelectedDao {
        private MarketSelectedDao() {
        }

        /**
         * Replaces any earlier row for the same type and item. The delete and the insert run as
         * two separate transactions through update, and the fresh row gets a new autoincrement
         * pid, which puts it first in querySelectedByType. Returns that row read back from the
         * table, or null if it cannot be found.
         */
        public marketdb.MarketSelectionEntity saveSelected(int type, String itemId, String itemName, String groupId,
                                                           String version, String thumbnail, String path, int mode,
                                                           int source, String extra) {
            update("DELETE FROM market_selected WHERE type = ? AND item_id = ?", new Object[]{type, itemId});
            update("INSERT INTO market_selected (type, item_id, item_name, group_id, version, thumbnail, path, mode, source, extra) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{type, itemId, itemName, groupId, version, thumbnail, path, mode, source, extra});
            java.util.List<marketdb.MarketSelectionEntity> list = query("SELECT * FROM market_selected WHERE type = ? AND item_id = ?",
                    new Object[]{type, itemId});
            return list.isEmpty() ? null : list.get(0);
        }

        public java.util.List<marketdb.MarketSelectionEntity> querySelectedByType(int type) {
            // Newest first because pid grows with each insert; returns an empty list when the type
            // has no rows.
            return query("SELECT * FROM market_selected WHERE type = ? ORDER BY pid DESC", new Object[]{type});
        }

        /**
         * Maps every cursor row to an entity by column name, then copies the item id, group id and
         * extra into the fields that selection consumers read. The cursor is closed by
         * try-with-resources even if a column lookup throws.
         */
        private java.util.List<marketdb.MarketSelectionEntity> query(String sql, Object[] args) {
            java.util.List<marketdb.MarketSelectionEntity> list = new ArrayList<>();
            try (android.database.Cursor c = AppDatabase.this.query(sql, args)) {
                while (c.moveToNext()) {
                    marketdb.MarketSelectionEntity e = new marketdb.MarketSelectionEntity();
                    e.pid = c.getLong(c.getColumnIndexOrThrow("pid"));
                    e.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                    e.setItemId(c.getString(c.getColumnIndexOrThrow("item_id")));
                    e.setItemName(c.getString(c.getColumnIndexOrThrow("item_name")));
                    e.setGroupId(c.getString(c.getColumnIndexOrThrow("group_id")));
                    e.setVersion(c.getString(c.getColumnIndexOrThrow("version")));
                    e.setThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));
                    e.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                    e.setMode(c.getInt(c.getColumnIndexOrThrow("mode")));
                    e.setSource(c.getInt(c.getColumnIndexOrThrow("source")));
                    e.setExtra(c.getString(c.getColumnIndexOrThrow("extra")));
                    // the pack's id, only key and market JSON, as MarketSelectionInfo stores them
                    e.setId(e.getItemId());
                    e.setOnlyKey(e.getGroupId());
                    e.setMarketJson(e.getExtra());
                    list.add(e);
                }
            }
            return list;
        }
    }

    /**
     * One record per market material (only key and type): the key it was taken under, such as the
     * market tab (category only key) that download tracking reports as material_tab.
     */
    public final class MarketDao {
        private MarketDao() {
        }

        /**
         * INSERT OR REPLACE on the primary key (only_key, type) keeps one row per material and
         * type: saving ("tabA", "k1", 3) and then ("tabB", "k1", 3) leaves only tabB.
         */
        public void saveRecord(String recordKey, String onlyKey, int type) {
            update("INSERT OR REPLACE INTO market_record (record_key, only_key, type) VALUES (?, ?, ?)",
                    new Object[]{recordKey, onlyKey, type});
        }

        /**
         * Matches both the record key and the only key across every type; returns how many rows
         * were removed, or 0 when none matched.
         */
        public int deleteRecord(String recordKey, String onlyKey) {
            return update("DELETE FROM market_record WHERE record_key = ? AND only_key = ?", new Object[]{recordKey, onlyKey});
        }

        public void insertRecord(String recordKey, String onlyKey, int type) {
            // Same as saveRecord, so a second insert for the same only key and type replaces the
            // row rather than duplicating it.
            saveRecord(recordKey, onlyKey, type);
        }

        /**
         * The tab under which the material was taken, or "" when none was recorded (the callers
         * hand the value on through an Rx emitter, which takes no null).
         */
        public String getMaterialTab(String onlyKey, int type) {
            try (android.database.Cursor c = AppDatabase.this.query(
                    "SELECT record_key FROM market_record WHERE only_key = ? AND type = ?", new Object[]{onlyKey, type})) {
                // Only the first matching row is read; the primary key allows at most one row per
                // only key and type.
                return c.moveToFirst() ? c.getString(0) : "";
            }
        }
    }

    public MarketSelectedDao getMarketSelectedDao() {
        return marketSelectedDao;
    }

    public MarketDao getMarketDao() {
        return marketDao;
    }

    /**
     * An alias of getMarketDao; getTrackDao and recordDao hand out the same MarketDao instance.
     */
    public MarketDao getTrackDao() {
        return marketDao;
    }

    public music.local.MusicLocalDao musicLocalDao() {
        // Double-checked creation under this database's monitor; the implementation receives this
        // database to run its queries.
        if (musicLocalDao == null) {
            synchronized (this) {
                if (musicLocalDao == null) musicLocalDao = new music.local.MusicLocalDaoImpl(this);
            }
        }
        return musicLocalDao;
    }

    /** The group ids of installed resource groups (kept in resource_group_config.categorySlug). */
    public final class ResourceDao {
        private ResourceDao() {
        }

        /**
         * Returns the number of rows changed. Every row with that id and type gets the group id,
         * and the result is 0 when none is installed.
         */
        public int updateGroupId(String groupId, String id, int type) {
            return update("UPDATE resource_group_config SET categorySlug = ? WHERE id = ? AND type = ?",
                    new Object[]{groupId, id, type});
        }

        /**
         * All three values must match, so rows with the same id under another group stay.
         */
        public int deleteResource(int type, String id, String groupId) {
            return update("DELETE FROM resource_group_config WHERE type = ? AND id = ? AND categorySlug = ?",
                    new Object[]{type, id, groupId});
        }
    }

    /** The purchase id under which an installed resource is sold. */
    public final class PurchaseDao {
        private PurchaseDao() {
        }

        public void insertPurchase(String purchaseId, String id, int type) {
            // The primary key is (id, type), so a later purchase id for the same resource replaces
            // the earlier one.
            update("INSERT OR REPLACE INTO resource_purchase (id, type, purchase_id) VALUES (?, ?, ?)",
                    new Object[]{id, type, purchaseId});
        }
    }

    /**
     * The shared write path of the inner DAOs: it binds the args by position, runs the statement
     * in a Room transaction and returns the affected-row count from executeUpdateDelete.
     */
    private int update(String sql, Object[] args) {
        // Room's guard against running inside a suspending transaction.
        assertNotSuspendingTransaction();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        androidx.sqlite.db.SupportSQLiteStatement statement = db.compileStatement(sql);
        // SQLite parameters are 1-based. Integer and Long bind as integers, null binds as NULL,
        // and anything else, Boolean or Float included, binds as its toString text.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) statement.bindNull(i + 1);
            else if (arg instanceof Integer || arg instanceof Long) statement.bindLong(i + 1, ((Number) arg).longValue());
            else statement.bindString(i + 1, arg.toString());
        }
        // endTransaction in the finally block rolls back unless setTransactionSuccessful was
        // reached, so a failing statement leaves the table unchanged.
        beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            setTransactionSuccessful();
            return count;
        } finally {
            endTransaction();
            // Errors on closing are swallowed so that they cannot replace the result or the
            // statement's own exception.
            try {
                statement.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao;
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // One single-thread executor serves as both the query and the transaction
                    // executor of the configuration.
                    Executor executor = Executors.newSingleThreadExecutor();
                    AppDatabase db = new AppDatabase();
                    // The application context is used so the singleton does not hold on to the
                    // caller's shorter-lived context; the journal mode is fixed to TRUNCATE.
                    db.init(new DatabaseConfiguration(context.getApplicationContext(), NAME,
                            new FrameworkSQLiteOpenHelperFactory(), new MigrationContainer(), new ArrayList<>(),
                            true, JournalMode.TRUNCATE, executor, executor, false, true, false,
                            new HashSet<>(), null, null));
                    // The instance is published only after init completes, so other threads never
                    // see an uninitialised database.
                    instance = db;
                }
            }
        }
        return instance;
    }

    public static AppDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // onCreate runs once, when the file has no schema yet. On a version rise, onUpgrade
        // replays the same statements, which only create tables that are absent and leave existing
        // tables as they are.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(VERSION) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                for (String sql : CREATE) db.execSQL(sql);
            }
        };
        // The helper is built from the configuration's factory, context and name, with this
        // callback.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks the listed tables so that Room can report their changes to observers.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes the rows table by table and keeps the schema; the table names come only from the
        // TABLES constant.
        for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
    }

    public ResourceGroupConfigDao getGroupConfigDao() {
        // Double-checked lazy creation, like the other DAO getters; resourceGroupConfigDao below
        // returns this same instance.
        if (groupConfigDao == null) {
            synchronized (this) {
                if (groupConfigDao == null) groupConfigDao = new ResourceGroupConfigDaoImpl(this);
            }
        }
        return groupConfigDao;
    }

    public ResourceGroupConfigDao resourceGroupConfigDao() {
        return getGroupConfigDao();
    }

    public SubscribeDao subscribeDao() {
        // Built at most once per database instance, under this database's monitor.
        if (subscribeDao == null) {
            synchronized (this) {
                if (subscribeDao == null) subscribeDao = new SubscribeDaoImpl(this);
            }
        }
        return subscribeDao;
    }

    private volatile app.db.ProjectDao projectDao;

    /** Daily usage counts (T_USAGE_RECORD); the table is made on first use. */
    public app.db.ProjectDao getProjectDao() {
        if (projectDao == null) {
            synchronized (this) {
                if (projectDao == null) {
                    // Runs the create statement once per database instance, inside the lock and
                    // before the DAO exists, so the DAO never queries a missing table.
                    getOpenHelper().getWritableDatabase().execSQL(app.db.ProjectDaoImpl.CREATE_TABLE);
                    projectDao = new app.db.ProjectDaoImpl(this);
                }
            }
        }
        return projectDao;
    }

    public MarketDao recordDao() {
        return marketDao;
    }

    private volatile app.recent.RecentDao eventDao;

    /** The recently used rows (recently_used): GIFs the user picked, audio, video, images. */
    public app.recent.RecentDao eventDao() {
        // Built at most once, with this database passed in to run its queries.
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) eventDao = new app.recent.RecentDaoImpl(this);
            }
        }
        return eventDao;
    }
}
