/*
 * Declares the T_FREQUENCY_TASK operations that FrequencyTaskDaoImpl runs through Room, scoped by
 * wsId where that parameter appears.
 */
package app.notice.db;

import java.util.ArrayList;
import java.util.List;

public interface FrequencyTaskDao {
    void insertAll(ArrayList<FrequencyTask> entities);

    List<FrequencyTask> getPending(long wsId);

    List<FrequencyTask> getByFrequency(long wsId, int frequency);

    int countByNid(long wsId, String nid);

    int updateMark(long wsId, String nid, int mark);

    int deleteCompleted();

    int deleteExpired(int currentTime);
}
