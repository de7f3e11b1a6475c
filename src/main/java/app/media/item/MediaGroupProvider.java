/*
 * Resource catalog that combines the catalog, group factory and cloud source roles, narrows
 * getResources to ResourceGroup2 and adds lookup of a group by id.
 */
package app.media.item;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface MediaGroupProvider extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    @Override
    List<? extends ResourceGroup2> getResources();

    ResourceGroup2 findResourceById(String groupId);
}
