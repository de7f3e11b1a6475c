package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Daily usage counts (T_USAGE_RECORD); dates are the formatted dates of TimeFormat.
 */
@Dao
public interface ProjectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UsageRecord record);

    @Query("SELECT * FROM T_USAGE_RECORD WHERE date = :date")
    List<UsageRecord> queryByDate(String date);

    @Query("UPDATE T_USAGE_RECORD SET count = count + 1 WHERE date = :date")
    int increaseCount(String date);

    /**
     * The sum of the counts from startDate to endDate, both included.
     */
    @Query("SELECT COALESCE(SUM(count), 0) FROM T_USAGE_RECORD WHERE date BETWEEN :startDate AND :endDate")
    int countBetween(String startDate, String endDate);
}
