/*
 * Media catalog that narrows getResources to MediaResourceItem and adds lookup of an item by id
 * and by index.
 */
package app.resource.media;

import java.util.List;

import app.resource4.ResourceCatalog;
import app.resource4.ResourceNodeFactory;

public interface MediaResourceTree extends ResourceCatalog, ResourceNodeFactory {

    @Override
    List<? extends MediaResourceItem> getResources();

    MediaResourceItem findResourceById(String id);

    MediaResourceItem getResourceAt(int index);

    List<? extends MediaResourceItem> getItems();

}
