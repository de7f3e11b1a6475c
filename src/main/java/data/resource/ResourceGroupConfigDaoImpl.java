package data.resource;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every write runs inside its own transaction, and reads are checked against the database before
 * querying.
 */
public final class ResourceGroupConfigDaoImpl extends ResourceGroupConfigDao {
    public final EntityDeletionOrUpdateAdapter<ResourceGroupConfig> deletionAdapter;
    public final SharedSQLiteStatement deleteByTypeIdSlugStatement;
    public final EntityInsertionAdapter<ResourceGroupConfig> insertionAdapter;
    public final RoomDatabase roomDatabase;
    public final SharedSQLiteStatement updateCategorySlugStatement;
    public final SharedSQLiteStatement updateExtraStatement;
    public final SharedSQLiteStatement updateSlugStatement;

    public ResourceGroupConfigDaoImpl(RoomDatabase roomDatabase2) {
        this.roomDatabase = roomDatabase2;
        this.insertionAdapter = new EntityInsertionAdapter<ResourceGroupConfig>(roomDatabase2) {
            @Override
            public String createQuery() {
                // pid is bound through nullif(?, 0), so a pid of 0 lets SQLite assign a new key;
                // OR REPLACE overwrites a row with the same key or unique value.
                return "INSERT OR REPLACE INTO `resource_group_config` (`pid`,`type`,`id`,`level`,`path`,`source`,`source_data`,`download_user`,`create_time`,`extra`,`version`,`fs_version`,`slug`,`categorySlug`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ResourceGroupConfig value) {
                // Bind indexes must follow the column order in the insert SQL above, starting at 1
                // for pid.
                statement.bindLong(1, value.pid);
                statement.bindLong(2, value.type);
                String str = value.resourceId;
                if (str == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, str);
                }
                statement.bindLong(4, value.level);
                String str2 = value.path;
                if (str2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, str2);
                }
                statement.bindLong(6, value.source);
                String str3 = value.sourceData;
                if (str3 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, str3);
                }
                String str4 = value.downloadUser;
                if (str4 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, str4);
                }
                statement.bindLong(9, value.createTime);
                String str5 = value.extra;
                if (str5 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, str5);
                }
                // version is written from the int field, apart from fsVersion, which is written at
                // index 12.
                statement.bindLong(11, value.version);
                String str6 = value.fsVersion;
                if (str6 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, str6);
                }
                String str7 = value.slug;
                if (str7 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, str7);
                }
                String str8 = value.categorySlug;
                if (str8 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, str8);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ResourceGroupConfig>(roomDatabase2) {
            @Override
            public String createQuery() {
                // Deletes match on pid only, so an entity with pid 0 deletes nothing.
                return "DELETE FROM `resource_group_config` WHERE `pid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ResourceGroupConfig value) {
                statement.bindLong(1, value.pid);
            }
        };
        this.deleteByTypeIdSlugStatement = new SharedSQLiteStatement(roomDatabase2) {
            @Override
            public String createQuery() {
                return "DELETE FROM resource_group_config WHERE type = ? AND id = ? AND slug = ?";
            }
        };
        this.updateSlugStatement = new SharedSQLiteStatement(roomDatabase2) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET slug = ? WHERE id = ? AND type = ?";
            }
        };
        // Statement for updating the id by slug; not used by any query method.
        new SharedSQLiteStatement(roomDatabase2) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET id = ? WHERE slug = ? AND type = ?";
            }
        };
        this.updateExtraStatement = new SharedSQLiteStatement(roomDatabase2) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET extra = ? WHERE slug = ? AND type = ?";
            }
        };
        this.updateCategorySlugStatement = new SharedSQLiteStatement(roomDatabase2) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET categorySlug = ? WHERE slug = ? AND type = ?";
            }
        };
    }

    @Override
    public String getCategorySlug(String slug, int type) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT categorySlug FROM resource_group_config WHERE slug = ? AND type = ?", 2);
        // A null slug is bound as NULL, and "slug = NULL" never matches, so the query then returns
        // no row.
        if (slug == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, slug);
        }
        acquire.bindLong(2, type);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.roomDatabase, acquire, false, null);
        try {
            // Only the first matching row is read, and null is returned when nothing matches.
            return query.moveToFirst() ? query.getString(0) : null;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void insert(ResourceGroupConfig... configs) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            this.insertionAdapter.insert(configs);
            // Marks the transaction successful; if the adapter throws, the finally block ends it
            // without committing.
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public List<ResourceGroupConfig> getConfigsByType(int type) {
        // Rows come with higher source values first, and oldest first among equal sources.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM resource_group_config WHERE type = ? ORDER BY source DESC , create_time ASC", 1);
        acquire.bindLong(1, type);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.roomDatabase, acquire, false, null);
        List<ResourceGroupConfig> arrayList;
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "pid");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "level");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "source");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "source_data");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_user");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "create_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "extra");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "version");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "fs_version");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "slug");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "categorySlug");
            // getCount sizes the list once, so it does not grow while the rows are read.
            arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ResourceGroupConfig resourceGroupConfig = new ResourceGroupConfig();
                resourceGroupConfig.pid = query.getLong(columnIndexOrThrow);
                resourceGroupConfig.type = query.getInt(columnIndexOrThrow2);
                resourceGroupConfig.resourceId = query.getString(columnIndexOrThrow3);
                resourceGroupConfig.level = query.getInt(columnIndexOrThrow4);
                resourceGroupConfig.path = query.getString(columnIndexOrThrow5);
                resourceGroupConfig.source = query.getInt(columnIndexOrThrow6);
                resourceGroupConfig.sourceData = query.getString(columnIndexOrThrow7);
                resourceGroupConfig.downloadUser = query.getString(columnIndexOrThrow8);
                resourceGroupConfig.createTime = query.getLong(columnIndexOrThrow9);
                resourceGroupConfig.extra = query.getString(columnIndexOrThrow10);
                resourceGroupConfig.version = query.getInt(columnIndexOrThrow11);
                resourceGroupConfig.fsVersion = query.getString(columnIndexOrThrow12);
                resourceGroupConfig.slug = query.getString(columnIndexOrThrow13);
                resourceGroupConfig.categorySlug = query.getString(columnIndexOrThrow14);
                arrayList.add(resourceGroupConfig);
            }
        } finally {
            query.close();
            acquire.release();
        }
        return arrayList;
    }

    @Override
    public void delete(ResourceGroupConfig... configs) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(configs);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public int updateSlug(String slug, String id, int type) {
        this.roomDatabase.assertNotSuspendingTransaction();
        // The shared statement is acquired here and must be handed back in the finally block, even
        // on failure.
        SupportSQLiteStatement statement = this.updateSlugStatement.acquire();
        if (slug == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, slug);
        }
        // As in the query, a null id binds NULL and matches no rows.
        if (id == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, id);
        }
        statement.bindLong(3, type);
        this.roomDatabase.beginTransaction();
        try {
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.roomDatabase.endTransaction();
            // Returns the statement to be reused; this runs after the transaction has ended.
            this.updateSlugStatement.release(statement);
        }
    }

    @Override
    public int updateExtra(String extras, String slug, int type) {
        this.roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateExtraStatement.acquire();
        if (extras == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, extras);
        }
        if (slug == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, slug);
        }
        statement.bindLong(3, type);
        this.roomDatabase.beginTransaction();
        try {
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.roomDatabase.endTransaction();
            this.updateExtraStatement.release(statement);
        }
    }

    @Override
    public int updateCategorySlug(String categorySlug, String slug, int type) {
        this.roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateCategorySlugStatement.acquire();
        if (categorySlug == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, categorySlug);
        }
        if (slug == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, slug);
        }
        statement.bindLong(3, type);
        this.roomDatabase.beginTransaction();
        try {
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.roomDatabase.endTransaction();
            this.updateCategorySlugStatement.release(statement);
        }
    }

    @Override
    public int deleteConfig(int type, String id, String slug) {
        this.roomDatabase.assertNotSuspendingTransaction();
        // Binding order is type, id, slug, which is not the order used by the update statements.
        SupportSQLiteStatement statement = this.deleteByTypeIdSlugStatement.acquire();
        statement.bindLong(1, type);
        if (id == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, id);
        }
        if (slug == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, slug);
        }
        this.roomDatabase.beginTransaction();
        try {
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.roomDatabase.endTransaction();
            this.deleteByTypeIdSlugStatement.release(statement);
        }
    }
}
