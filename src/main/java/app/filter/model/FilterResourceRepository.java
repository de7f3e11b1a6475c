/*
 * Catalog and node factory whose resources are filter items, with lookup by resource id.
 */
package app.filter.model;

import app.resource4.ResourceCatalog;
import app.resource4.ResourceNodeFactory;

import java.util.List;

public interface FilterResourceRepository extends ResourceCatalog, ResourceNodeFactory {

    @Override
    List<? extends FilterResourceItem> getResources();

    FilterResourceItem findResourceById(String resourceId);
}
