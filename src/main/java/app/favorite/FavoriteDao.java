package app.favorite;

import java.util.List;

public abstract class FavoriteDao {

    public abstract void insert(FavoriteItem... items);

    // Updates the extra of an existing entry and inserts the item when none was updated.
    public void insertIfAbsent(FavoriteItem item) {
        // A null user or itemId never matches a row, so the update reports 0 and a new row is
        // inserted.
        int result = updateExtra(item.user, item.type, item.itemId, item.extra);
        // Any count above zero counts as already present, so the insert is skipped.
        if (result <= 0) {
            insert(item);
        }
    }

    public abstract int updateExtra(String user, int type, String itemId, String extra);

    public abstract int deleteByKey(String user, int type, String itemId);

    public abstract int deleteByUser(String user);

    public abstract List<FavoriteItem> queryByUserAndTypes(String user, int... types);

    public abstract FavoriteItem queryOne(String user, int type, String itemId);

}
