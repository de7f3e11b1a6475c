package app.resource.model;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

/**
 * A group of resource lists.
 */
public interface ResourceGroup2 extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
    /**
     * Returns the resource lists of this group.
     *
     * @return Returns the resource lists.
     */
    @Override
    List<? extends ResourceList> getResources();
    /**
     * Finds resource list by id.
     *
     * @param groupId The resource list id.
     * @return Returns the resource list.
     * @see #getResources
     */
    ResourceList findResourceById(String groupId);

    /** The installed lists. */
    List<? extends ResourceList> getGroups();

    /** The installed list with this id or only key, or null. */
    ResourceList findResource(String onlyKey);
}
