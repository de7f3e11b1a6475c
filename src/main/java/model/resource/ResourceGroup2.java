/*
 * Resource catalog whose entries are ResourceHolder objects, adding lookup by id and by position;
 * the visible list is filtered by the downloadOnly flag.
 */
package model.resource;

import java.util.List;

import app.resource4.ResourceCatalog;
import app.resource4.ResourceNodeFactory;

public interface ResourceGroup2 extends ResourceCatalog, ResourceNodeFactory {
    @Override
    List<? extends ResourceHolder> getResources();

    ResourceHolder findResourceById(String id);

    ResourceHolder getResourceAt(int pos);

    @Override
    List<? extends ResourceHolder> getVisibleResources(boolean downloadOnly);
}
