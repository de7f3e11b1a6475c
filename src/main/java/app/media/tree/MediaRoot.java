package app.media.tree;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

/**
 * Catalog of media groups that can also create group resources and act as a cloud resource source.
 */
public interface MediaRoot extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
    @Override
    List<? extends MediaGroup> getResources();

    /**
     * Narrows the catalog lookup to return a media group for the given id.
     */
    MediaGroup findResourceById(String groupId);

    /** The installed group with this id or only key. */
    MediaGroup getGroup(String onlyKey);
}
