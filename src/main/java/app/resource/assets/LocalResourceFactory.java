/*
 * Resource group that turns each config item into a LocalResource2 built on the group's level and
 * path. onPrepare does nothing, so creating the group needs nothing beyond the context passed to
 * the base class.
 */
package app.resource.assets;

import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;
import menu.model.ItemGroup;

public final class LocalResourceFactory extends CommonResourceGroup<LocalResource2> implements ItemGroup
{
    public LocalResourceFactory(ResourceContext resourceContext) throws Exception
    {
        super(resourceContext);
    }
    @Override
    public void onPrepare(ResourceContext resourceContext)
    {
    }
    /**
     * Exceptions from the directory checks in LocalResource2 propagate to the caller.
     */
    @Override
    public LocalResource2 createResource(String localId,ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception
    {
        return new LocalResource2(localId,this.getLevel(),this.getPath(),item, languageDelegate);
    }
}
