/*
 * Keeps a per-user list of recently used items, with each row tagged by an integer type. Every add
 * method first tries to move an existing row to the current time by matching user, type and path,
 * plus extra for files. It inserts a new row only when that update touches nothing, so repeated
 * use of one path keeps a single row. The record methods map a key-value store onto type 5 rows.
 * Subclasses supply the SQL through the abstract query, insert, delete and update methods.
 */
package app.recent;

import java.util.List;

/**
 * The recently used resource dao.
 *
 * @see RecentDaoImpl
 */
public abstract class RecentDao {

    /**
     * Query all recently used items.
     * @param user The owner
     * @param type The associated type.
     * @return The items list.
     */
    public abstract List<DbEvent> queryByUserType(String user, int type);

    /**
     * Insert the items.
     * @param items The insert collections.
     */
    public abstract void insertItems(DbEvent... items);

    /**
     * Delete the items.
     * @param items The delete collections.
     */
    public abstract void deleteItems(DbEvent... items);

    public abstract int deleteByUser(String user);

    public abstract int deleteByUserTypePath(String user, int type, String path);

    public abstract int updateDate(long date, String user, int type, String path);

    public abstract int updateDateWithExtra(long date, String user, int type, String path, String extra);

    public void addAudio(String user, String displayName, String path, String thumb, long duration) {
        // An update count above 0 means the row already existed and now has a fresh date; audio
        // rows use type 3.
        if (updateDate(System.currentTimeMillis(), user, 3, path) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 3;
        item.name = displayName;
        item.path = path;
        item.thumbnail = thumb;
        item.duration = duration;
        item.user = user;
        item.date = System.currentTimeMillis();
        insertItems(item);
    }

    /**
     * Video rows use type 4 and follow the same update-then-insert pattern.
     */
    public void addVideo(String user, String displayName, String path, String thumb, long duration) {
        if (updateDate(System.currentTimeMillis(), user, 4, path) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 4;
        item.name = displayName;
        item.path = path;
        item.thumbnail = thumb;
        item.duration = duration;
        item.user = user;
        item.date = System.currentTimeMillis();
        insertItems(item);
    }

    /**
     * Document rows use type 2 and store no duration.
     */
    public void addDocument(String user, String displayName, String path, String thumb) {
        if (updateDate(System.currentTimeMillis(), user, 2, path) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 2;
        item.name = displayName;
        item.path = path;
        item.thumbnail = thumb;
        item.user = user;
        item.date = System.currentTimeMillis();
        insertItems(item);
    }

    public void addFile(String user, String displayName, String path, String url) {
        // Files use type 5 and also match on the url kept in extra, so the same path with another
        // url gets its own row.
        if (updateDateWithExtra(System.currentTimeMillis(), user, 5, path, url) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 5;
        item.name = displayName;
        item.path = path;
        item.user = user;
        item.date = System.currentTimeMillis();
        item.extra = url;
        insertItems(item);
    }

    /**
     * Image rows use type 0.
     */
    public void addImage(String user, String displayName, String path, String thumb) {
        if (updateDate(System.currentTimeMillis(), user, 0, path) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 0;
        item.name = displayName;
        item.path = path;
        item.thumbnail = thumb;
        item.user = user;
        item.date = System.currentTimeMillis();
        insertItems(item);
    }

    /**
     * Music rows use type 1, which is separate from the audio rows of type 3.
     */
    public void addMusic(String user, String displayName, String path, String thumb, long duration) {
        if (updateDate(System.currentTimeMillis(), user, 1, path) > 0) {
            return;
        }
        final DbEvent item = new DbEvent();
        item.type = 1;
        item.name = displayName;
        item.path = path;
        item.thumbnail = thumb;
        item.duration = duration;
        item.user = user;
        item.date = System.currentTimeMillis();
        insertItems(item);
    }

    /*
     * The record calls of app.events.EventStore: a record is a file row (type 5) of a user (group),
     * with its name (key), path (recordKey), extra (value) and date.
     */
    public List<DbEvent> query(String user, int type) {
        return queryByUserType(user, type);
    }

    public void register(String user, String name, String path, String extra) {
        addFile(user, name, path, extra);
    }

    public void insert(String user, String name, String path, String extra) {
        // Always inserts a new row without checking for an existing one, unlike register.
        insertWithTime(user, name, path, extra, System.currentTimeMillis());
    }

    public void insertWithTime(String user, String name, String path, String extra, long date) {
        final DbEvent item = new DbEvent();
        item.type = 5;
        item.name = name;
        item.path = path;
        item.user = user;
        item.date = date;
        item.extra = extra;
        insertItems(item);
    }

    /**
     * Matches on extra as well as path, and only the date changes; name is not used.
     */
    public void update(String user, String name, String path, String extra, long date) {
        updateDateWithExtra(date, user, 5, path, extra);
    }

    /**
     * Matches on path alone, and only the date changes; name and extra are ignored.
     */
    public void updateWithTime(String user, String name, String path, String extra, long date) {
        updateDate(date, user, 5, path);
    }

    /**
     * Removes every type 5 row of the user with this path, whatever its name or extra.
     */
    public void clear(String user, String name, String path, String extra) {
        deleteByUserTypePath(user, 5, path);
    }

    public int deleteByKeyAndType(String user, int type, String path) {
        return deleteByUserTypePath(user, type, path);
    }

    public void delete(DbEvent item) {
        deleteItems(item);
    }

    public int deleteByKey(String user) {
        return deleteByUser(user);
    }
}
