/*
 * Resource group that builds each of its entries as a DataDirectoryResource.
 */
package app.resource2;

import app.marker.ResourceContext;

import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.soldaza.phone.business.resource.impl.common.AbstractResourceGroup;

/**
 * Data资源组
 */
public final class DataResourceGroup extends AbstractResourceGroup<DataDirectoryResource> {
    public DataResourceGroup(ResourceContext rc) throws Exception {
        super(rc);
    }

    /**
     * Hands the group's own level and path to each resource, so every DataDirectoryResource
     * resolves under the group's base path; a failed directory check in the resource constructor
     * surfaces here as the thrown exception.
     */
    @Override
    public DataDirectoryResource createResource(String name, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        return new DataDirectoryResource(name, getLevel(), getPath(), item, delegate);
    }
}
