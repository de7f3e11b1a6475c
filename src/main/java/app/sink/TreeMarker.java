package app.sink;

import app.resource4.ResourceCatalog;

/**
 * A catalog of play (mask) resources: its type name, sort priority and the name used when a
 * resource has none.
 */
public interface TreeMarker extends ResourceCatalog {

    String getType();

    int getPriority();

    String getFallbackName();
}
