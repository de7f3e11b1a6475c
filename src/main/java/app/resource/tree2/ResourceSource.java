/*
 * Joins the catalog, group factory and cloud source contracts, and narrows group lookups and
 * listings to ResourceGroup.
 */
package app.resource.tree2;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface ResourceSource extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
    app.resource.tree2.ResourceGroup findResourceById(String id);

    @Override
    List<? extends app.resource.tree2.ResourceGroup> getResources();
}
