package app.resource.model;

import java.util.List;

import app.resource4.GroupResourceList;

/**
 * The resource list.
 *
 * @see Resource2
 * @see ResourceGroup2
 */
public interface ResourceList extends GroupResourceList {
    /**
     * Returns the resources of this list.
     *
     * @return Returns the resource list.
     */
    @Override
    List<? extends Resource2> getChildren();

    /**
     * Returns the resource at the given position.
     *
     * @param position The position in the list.
     * @return Returns the resource.
     */
    @Override
    Resource2 getItemAt(int position);
}
