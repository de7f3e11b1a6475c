package app.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How many times the app was used on one date (one row per date).
 */
@Entity(tableName = "T_USAGE_RECORD")
public class UsageRecord {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "date")
    public String date;

    @ColumnInfo(name = "count")
    public long count;

    public UsageRecord(@NonNull String date, long count) {
        this.date = date;
        this.count = count;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    public long getCount() {
        return count;
    }
}
