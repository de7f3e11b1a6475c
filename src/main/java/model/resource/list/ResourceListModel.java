/*
 * Combines the catalog, group factory and cloud source contracts, narrowing getResources to a list
 * of plain objects.
 */
package model.resource.list;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface ResourceListModel extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
    @Override
    List<Object> getResources();
}
