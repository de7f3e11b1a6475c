/*
 * Resource catalog and node factory whose entries come back as ResourceHolder objects, by index,
 * as a list or as items.
 */
package app.resource6;

import java.util.List;

import app.resource4.ResourceCatalog;
import app.resource4.ResourceNodeFactory;

public interface ResourceGroup2 extends ResourceCatalog, ResourceNodeFactory {

    @Override
    List<? extends ResourceHolder> getResources();

    ResourceHolder getResourceAt(int index);

    List<ResourceHolder> getResourceList();

    List<ResourceHolder> getItems();

}
