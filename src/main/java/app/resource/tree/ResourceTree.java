/*
 * Acts as a catalog, a group factory and a cloud resource source at once. It narrows its resources
 * to ResourceGroup2 and adds lookup of a group by id.
 */
package app.resource.tree;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

/**
 * desc   : 资源树
 */
public interface ResourceTree extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    @Override
    List<? extends ResourceGroup2> getResources();

    ResourceGroup2 findResourceById(String id);

}
