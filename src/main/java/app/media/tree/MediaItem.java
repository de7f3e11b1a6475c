package app.media.tree;

import app.resource4.GroupResourceEntry;

/**
 * Marker type for entries that belong to a media group; it adds no members.
 */
public interface MediaItem extends GroupResourceEntry {

}
