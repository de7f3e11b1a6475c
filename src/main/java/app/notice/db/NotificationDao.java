/*
 * Declares the operations on stored NotificationRecord rows; query runs a SupportSQLiteQuery that
 * the caller builds and returns the matching records.
 */
package app.notice.db;

import java.util.ArrayList;
import java.util.List;

public interface NotificationDao {
    void insertAll(ArrayList<NotificationRecord> entities);

    List<NotificationRecord> query(androidx.sqlite.db.SupportSQLiteQuery query);

    int countByNid(long wsId, String nid);

    int deleteByNid(long wsId, String nid);

    int deleteByBox(int box);

    int deleteById(int id);
}
