/*
 * Row model for the favorite table, exposing its item id and extra through IdentifiedItem.
 */
package app.favorite;

import app.identity.IdentifiedItem;

public class FavoriteItem implements IdentifiedItem {

    /**
     * Row id written as NULL on insert when it is 0.
     */
    public long pid;

    public int type;

    public String itemId;

    public String user;

    public long date;

    public String extra;

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public String getId() {
        return itemId;
    }
}
