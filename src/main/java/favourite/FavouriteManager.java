/*
 * Marks and unmarks favourites through one shared instance that passes each call on to the
 * CoverCache singleton, which holds the stored entries.
 */
package favourite;

import favorite.CoverCache;
import favorite.CoverCacheEntry;

/**
 * Marks and unmarks favorites; the favorites themselves live in CoverCache.
 */
public class FavouriteManager {
    private static final FavouriteManager INSTANCE = new FavouriteManager();

    private FavouriteManager() {
    }

    public static FavouriteManager getInstance() {
        return INSTANCE;
    }

    /**
     * The arguments are reordered here, because CoverCache.add takes the user first, then the
     * type, id and JSON.
     */
    public CoverCacheEntry add(int type, String id, String userId, String extraJson) {
        return CoverCache.getInstance().add(userId, type, id, extraJson);
    }

    public void delete(CoverCacheEntry entry) {
        CoverCache.getInstance().delete(entry);
    }
}
