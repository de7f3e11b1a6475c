/*
 * Catalog contract that narrows the inherited resource list to ItemGroup elements and adds lookup
 * of a group by id.
 */
package menu.model;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface ItemCatalog extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    @Override
    List<? extends ItemGroup> getResources();

    ItemGroup findResourceById(String id);

}
