/*
 * Catalog that is also a ResourceNodeFactory, with its resource list narrowed to ResourceHolder
 * elements.
 */
package resource.model;

import java.util.List;

import app.resource4.ResourceNodeFactory;

public interface ResourceHolderCatalog extends app.resource4.ResourceCatalog, ResourceNodeFactory {

    @Override
    List<? extends ResourceHolder> getResources();

}
