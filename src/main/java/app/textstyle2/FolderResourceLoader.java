/*
 * Resource group that builds a FolderResource for each config item, passing along the group's own
 * level and path. Any exception from the FolderResource constructor, such as for a missing or
 * empty directory, propagates out of createResource.
 */
package app.textstyle2;

import app.marker.ResourceContext;

import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import resourceapi.IResourceGroup;

public final class FolderResourceLoader extends CommonResourceGroup<FolderResource> implements IResourceGroup {

    public FolderResourceLoader(ResourceContext ctx) throws Exception {
        super(ctx);
    }

    @Override
    public FolderResource createResource(
            String resourceId, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        return new FolderResource(resourceId, getLevel(), getPath(), item, delegate);
    }
}
