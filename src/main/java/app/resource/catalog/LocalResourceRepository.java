/*
 * Factory that supplies motion resource groups under the folder name "motions", with no parent
 * path and resource type 11; createGroup catches any constructor exception and returns null
 * instead.
 */
package app.resource.catalog;

import app.marker.ResourceContext;

public final class LocalResourceRepository extends factory.BaseResourceFactory<LocalResourceGroup> implements app.resource.local.ResourceModule {

    @Override
    public LocalResourceGroup createGroup(ResourceContext context) {
        try {
            return new LocalResourceGroup(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getFolderName() {
        return "motions";
    }

    @Override
    public String getParentPath() {
        return null;
    }

    @Override
    public int getResourceType() {
        return 11;
    }
}
