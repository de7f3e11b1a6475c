/*
 * Room-backed DAO for resource_group_config. The constructor builds the insertion and deletion
 * adapters and the shared update and delete statements once, and every call reuses them. Each
 * write first asserts that no suspending transaction is open, then runs inside a transaction
 * marked successful only after the statement completes, so an exception rolls it back. Reads
 * acquire a pooled query and release it, with the cursor, in a finally block. purchaseId appears
 * in no statement, so it is neither written nor read back.
 */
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

public final class ResourceGroupConfigDaoImpl extends ResourceGroupConfigDao {
    public final EntityDeletionOrUpdateAdapter<ResourceGroupConfig> deletionAdapter;
    public final SharedSQLiteStatement deleteByTypeIdSlugStatement;
    public final EntityInsertionAdapter<ResourceGroupConfig> insertionAdapter;
    public final RoomDatabase roomDatabase;
    public final SharedSQLiteStatement updateCategorySlugStatement;
    public final SharedSQLiteStatement updateExtraStatement;
    public final SharedSQLiteStatement updateSlugStatement;

    public ResourceGroupConfigDaoImpl(RoomDatabase database) {
        this.roomDatabase = database;
        // Each insert is INSERT OR REPLACE, so a row that clashes on a unique key or the primary
        // key replaces the old one instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<ResourceGroupConfig>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a pid of 0 into NULL, so a config that was never stored goes
                // in with no key value; any other pid is written as given.
                return "INSERT OR REPLACE INTO `resource_group_config` (`pid`,`type`,`id`,`level`,`path`,`source`,`source_data`,`download_user`,`create_time`,`extra`,`version`,`fs_version`,`slug`,`categorySlug`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ResourceGroupConfig value) {
                // Parameter indexes follow the column order in the query: pid is 1 and
                // categorySlug is 14.
                statement.bindLong(1, value.pid);
                statement.bindLong(2, value.type);
                String resourceId = value.resourceId;
                // bindString does not accept null, so each nullable string is bound through
                // bindNull.
                if (resourceId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, resourceId);
                }
                statement.bindLong(4, value.level);
                String path = value.path;
                if (path == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, path);
                }
                statement.bindLong(6, value.source);
                String sourceData = value.sourceData;
                if (sourceData == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, sourceData);
                }
                String downloadUser = value.downloadUser;
                if (downloadUser == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, downloadUser);
                }
                statement.bindLong(9, value.createTime);
                String extra = value.extra;
                if (extra == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, extra);
                }
                // The int version field fills the version column, and fsVersion fills a separate
                // fs_version column.
                statement.bindLong(11, value.version);
                String fsVersion = value.fsVersion;
                if (fsVersion == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, fsVersion);
                }
                String slug = value.slug;
                if (slug == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, slug);
                }
                String categorySlug = value.categorySlug;
                if (categorySlug == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, categorySlug);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ResourceGroupConfig>(database) {
            @Override
            public String createQuery() {
                // Matches by pid only; the entity's other fields are ignored.
                return "DELETE FROM `resource_group_config` WHERE `pid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ResourceGroupConfig value) {
                statement.bindLong(1, value.pid);
            }
        };
        this.deleteByTypeIdSlugStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // All three values must match. A null id or slug binds NULL, and = NULL is never
                // true in SQL, so such a call deletes nothing and returns 0.
                return "DELETE FROM resource_group_config WHERE type = ? AND id = ? AND slug = ?";
            }
        };
        this.updateSlugStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same NULL rule: a null id matches no row, while a null slug is a valid new
                // value.
                return "UPDATE resource_group_config SET slug = ? WHERE id = ? AND type = ?";
            }
        };
        // Statement for updating the id by slug; not used by any query method.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET id = ? WHERE slug = ? AND type = ?";
            }
        };
        this.updateExtraStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET extra = ? WHERE slug = ? AND type = ?";
            }
        };
        this.updateCategorySlugStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE resource_group_config SET categorySlug = ? WHERE slug = ? AND type = ?";
            }
        };
    }

    @Override
    public String getCategorySlug(String slug, int type) {
        // The acquired query holds two parameters. A null slug matches no row. Without ORDER BY,
        // if several rows match, which one is returned first is not defined.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT categorySlug FROM resource_group_config WHERE slug = ? AND type = ?", 2);
        if (slug == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, slug);
        }
        acquire.bindLong(2, type);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.roomDatabase, acquire, false, null);
        try {
            // Returns null both when no row matches and when the matching row's categorySlug is
            // NULL, so callers cannot tell these two cases apart.
            return query.moveToFirst() ? query.getString(0) : null;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void insert(ResourceGroupConfig... configs) {
        // All given configs are inserted in one transaction, so either all of them land or none
        // do; an empty array commits an empty transaction.
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            this.insertionAdapter.insert(configs);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public List<ResourceGroupConfig> getConfigsByType(int type) {
        // Example: rows (source 1, time 200), (source 2, time 300) and (source 1, time 100) come
        // back as (2, 300), (1, 100), (1, 200).
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM resource_group_config WHERE type = ? ORDER BY source DESC , create_time ASC", 1);
        acquire.bindLong(1, type);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.roomDatabase, acquire, false, null);
        List<ResourceGroupConfig> arrayList;
        try {
            // Column indexes are looked up by name once, before the loop; a column missing from
            // the table throws here.
            int pidIndex = CursorUtil.getColumnIndexOrThrow(query, "pid");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(query, "type");
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int levelIndex = CursorUtil.getColumnIndexOrThrow(query, "level");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(query, "path");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(query, "source");
            int sourceDataIndex = CursorUtil.getColumnIndexOrThrow(query, "source_data");
            int downloadUserIndex = CursorUtil.getColumnIndexOrThrow(query, "download_user");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "create_time");
            int extraIndex = CursorUtil.getColumnIndexOrThrow(query, "extra");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(query, "version");
            int fsVersionIndex = CursorUtil.getColumnIndexOrThrow(query, "fs_version");
            int slugIndex = CursorUtil.getColumnIndexOrThrow(query, "slug");
            int categorySlugIndex = CursorUtil.getColumnIndexOrThrow(query, "categorySlug");
            // Sized from the row count; a type with no rows yields an empty list, never null.
            arrayList = new ArrayList<>(query.getCount());
            // moveToNext starts before the first row, so every row is visited. NULL integer
            // columns read as 0 and NULL text columns read as null.
            while (query.moveToNext()) {
                ResourceGroupConfig resourceGroupConfig = new ResourceGroupConfig();
                resourceGroupConfig.pid = query.getLong(pidIndex);
                resourceGroupConfig.type = query.getInt(typeIndex);
                resourceGroupConfig.resourceId = query.getString(idIndex);
                resourceGroupConfig.level = query.getInt(levelIndex);
                resourceGroupConfig.path = query.getString(pathIndex);
                resourceGroupConfig.source = query.getInt(sourceIndex);
                resourceGroupConfig.sourceData = query.getString(sourceDataIndex);
                resourceGroupConfig.downloadUser = query.getString(downloadUserIndex);
                resourceGroupConfig.createTime = query.getLong(createTimeIndex);
                resourceGroupConfig.extra = query.getString(extraIndex);
                resourceGroupConfig.version = query.getInt(versionIndex);
                resourceGroupConfig.fsVersion = query.getString(fsVersionIndex);
                resourceGroupConfig.slug = query.getString(slugIndex);
                resourceGroupConfig.categorySlug = query.getString(categorySlugIndex);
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
            // Runs the pid-keyed delete for each config inside one transaction.
            this.deletionAdapter.handleMultiple(configs);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public int updateSlug(String slug, String id, int type) {
        this.roomDatabase.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts, and it is released only after
        // endTransaction, in finally, so it goes back to the shared pool even when the update
        // throws.
        SupportSQLiteStatement statement = this.updateSlugStatement.acquire();
        if (slug == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, slug);
        }
        if (id == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, id);
        }
        statement.bindLong(3, type);
        this.roomDatabase.beginTransaction();
        try {
            // Returns the number of rows changed; 0 means no row matched.
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.roomDatabase.endTransaction();
            this.updateSlugStatement.release(statement);
        }
    }

    @Override
    public int updateExtra(String extras, String slug, int type) {
        this.roomDatabase.assertNotSuspendingTransaction();
        // Same acquire, bind, transact and release order as updateSlug; a null slug matches no
        // row.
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
        // Same pattern again; a null categorySlug clears the column on matching rows.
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
        SupportSQLiteStatement statement = this.deleteByTypeIdSlugStatement.acquire();
        // Parameter order follows the query: type, then id, then slug.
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
