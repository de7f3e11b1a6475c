/*
 * Binds the shared resource-group base to MotionResource items: createLocalItem builds each item
 * from the package path plus this group's own level and path, and any Exception from the
 * MotionResource constructor propagates to the caller.
 */
package app.resource.catalog;

import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;
import app.resource.local.LocalResourceRecord;

public final class LocalResourceGroup extends com.soldaza.phone.business.resource.impl.common.CommonResourceGroup<MotionResource> implements LocalResourceRecord {

    public LocalResourceGroup(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public MotionResource createLocalItem(String packagePath, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        return new MotionResource(packagePath, getLevel(), getPath(), item, delegate);
    }
}
