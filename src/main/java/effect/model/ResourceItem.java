/*
 * A grouped resource entry that also gives a display name and an icon URL.
 */
package effect.model;

import app.resource4.GroupResourceEntry;

public interface ResourceItem extends GroupResourceEntry {
    String getName();
    String getIconUrl();
}
