/*
 * A template group that builds each of its entries as a TemplateResource, using the group's own
 * level and path.
 */
package app.template3;

import com.soldaza.phone.business.resource.impl.common.BaseResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;
import app.template4.TemplateGroup;

public final class TemplateResourceLoader extends BaseResourceGroup<TemplateResource> implements TemplateGroup {

    public TemplateResourceLoader(ResourceContext config) throws Exception {
        super(config);
    }

    /**
     * Exceptions from the TemplateResource constructor, such as a missing or empty data directory,
     * propagate to the caller.
     */
    @Override
    public TemplateResource createResource(String id, ResourceConfig.Item item,
                                        ResourceLanguageDelegate language) throws Exception {
        return new TemplateResource(id, getLevel(), getPath(), item, language);
    }
}
