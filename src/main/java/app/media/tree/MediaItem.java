package app.media.tree;

import app.resource4.GroupResourceEntry;

/**
 * An entry that belongs to a media group, with its keys, thumbnail and local paths.
 */
public interface MediaItem extends GroupResourceEntry {

    String getItemOnlyKey();

    String getThumbnailUrl();

    String getLocalPath();

    String getSourcePath();

    String getDisplayName();
}
