/*
 * A resource group whose children and lookups by index or id return media items.
 */
package app.media.tree;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface MediaGroup extends ResourceGroup2 {

    @Override
    List<? extends MediaItem> getChildren();

    @Override
    MediaItem getItemAt(int index);

    MediaItem getItemById(String itemId);
}
