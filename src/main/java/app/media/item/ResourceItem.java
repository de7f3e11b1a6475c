/*
 * Group resource entry that also reports its duration as a string.
 */
package app.media.item;

import app.resource4.GroupResourceEntry;

public interface ResourceItem extends GroupResourceEntry {
    String getDuration();
}
