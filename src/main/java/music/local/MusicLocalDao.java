/*
 * Declares bulk insert and full read of stored local music entries.
 */
package music.local;

import java.util.List;

public abstract class MusicLocalDao {
    public abstract void insertAll(List<MusicLocal> musicLocal);

    public abstract List<MusicLocal> getAll();
}
