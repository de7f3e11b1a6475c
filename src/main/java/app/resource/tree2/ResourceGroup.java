package app.resource.tree2;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface ResourceGroup extends ResourceGroup2 {
    /**
     * Narrows the inherited child list to ResourceLeaf entries.
     */
    @Override
    List<? extends ResourceLeaf> getChildren();

    ResourceLeaf getItemById(String id);

    /** The group's own resource (its title names a local sample group). */
    resource.GroupResource getResource();
}
