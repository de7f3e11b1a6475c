package app.resource.model;

import app.resource4.GroupResourceEntry;

/**
 * A single resource entry.
 *
 * @see ResourceList
 */
public interface Resource2 extends GroupResourceEntry {
    String getLocalPath();

    String getItemKey();

    String getThumbnailUrl();
}
