package app.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Base class for a database migration.
 */
public abstract class Migration { // 迁移
    /**
     * The version the database is migrated from.
     */
    public final int startVersion;

    /**
     * The version the database is migrated to.
     */
    public final int endVersion;

    /**
     * Creates a new migration between {@code startVersion} and {@code endVersion}.
     * 从 {@code startVersion} 到 {@code endVersion} 创建一个新的迁移。
     */
    public Migration(int startVersion, int endVersion) {
        // Both versions are stored as given; nothing here requires endVersion to be greater than
        // startVersion.
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Should run the necessary migrations.
     *
     * @param db The SQLite database.
     */
    public abstract void migrate(SupportSQLiteDatabase db);
}
