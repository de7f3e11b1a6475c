package app.identity;

/**
 * An item known by a string id, with extra data.
 */
public interface IdentifiedItem {

    String getId();

    String getExtra();
}
