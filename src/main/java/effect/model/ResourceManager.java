/*
 * Joins the catalog, group factory and cloud source contracts, narrowing the resource list to item
 * groups and adding lookups by group id and by index.
 */
package effect.model;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface ResourceManager extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    @Override
    List<? extends ResourceItemGroup> getResources();

    ResourceItemGroup findResourceById(String groupId);

    ResourceItemGroup getResourceAt(int groupIndex);

}
