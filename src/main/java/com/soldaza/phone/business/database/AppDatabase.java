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

    public static final String NAME = "app_database.db";
    private static final int VERSION = 1;

    private static final String[] TABLES = {"resource_group_config", "google_subs", "google_inApp", "music_local",
            "resource_purchase"};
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
                    + "`purchase_id` TEXT, PRIMARY KEY(`id`, `type`))"
    };

    private static volatile AppDatabase instance;

    private volatile ResourceGroupConfigDao groupConfigDao;
    private volatile SubscribeDao subscribeDao;
    private volatile music.local.MusicLocalDao musicLocalDao;
    private final ResourceDao resourceDao = new ResourceDao();
    private final PurchaseDao purchaseDao = new PurchaseDao();

    /** The group ids of installed resource groups (kept in resource_group_config.categorySlug). */
    public final class ResourceDao {
        private ResourceDao() {
        }

        public int updateGroupId(String groupId, String id, int type) {
            return update("UPDATE resource_group_config SET categorySlug = ? WHERE id = ? AND type = ?",
                    new Object[]{groupId, id, type});
        }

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
            update("INSERT OR REPLACE INTO resource_purchase (id, type, purchase_id) VALUES (?, ?, ?)",
                    new Object[]{id, type, purchaseId});
        }
    }

    private int update(String sql, Object[] args) {
        assertNotSuspendingTransaction();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        androidx.sqlite.db.SupportSQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) statement.bindNull(i + 1);
            else if (arg instanceof Integer) statement.bindLong(i + 1, (Integer) arg);
            else statement.bindString(i + 1, arg.toString());
        }
        beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            setTransactionSuccessful();
            return count;
        } finally {
            endTransaction();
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
                    Executor executor = Executors.newSingleThreadExecutor();
                    AppDatabase db = new AppDatabase();
                    db.init(new DatabaseConfiguration(context.getApplicationContext(), NAME,
                            new FrameworkSQLiteOpenHelperFactory(), new MigrationContainer(), new ArrayList<>(),
                            true, JournalMode.TRUNCATE, executor, executor, false, true, false,
                            new HashSet<>(), null, null));
                    instance = db;
                }
            }
        }
        return instance;
    }

    public static AppDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    public static AppDatabase J(Context context) {
        return getInstance(context);
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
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
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
    }

    public ResourceGroupConfigDao getGroupConfigDao() {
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
        if (subscribeDao == null) {
            synchronized (this) {
                if (subscribeDao == null) subscribeDao = new SubscribeDaoImpl(this);
            }
        }
        return subscribeDao;
    }

    public music.local.MusicLocalDao musicLocalDao() {
        if (musicLocalDao == null) {
            synchronized (this) {
                if (musicLocalDao == null) musicLocalDao = new music.local.MusicLocalDaoImpl(this);
            }
        }
        return musicLocalDao;
    }
}
