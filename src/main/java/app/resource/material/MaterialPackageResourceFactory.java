/*
 * A loader that creates a MaterialPackageResource for each config item, handing it the loader's
 * own level and base path.
 */
package app.resource.material;

import com.soldaza.phone.business.resource.impl.common.BaseResourceLoader;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;

/**
 * Creating a material package factory
 **/
public final class MaterialPackageResourceFactory extends BaseResourceLoader<MaterialPackageResource> {
    public MaterialPackageResourceFactory(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public MaterialPackageResource createResource(String id, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        // Exceptions from the resource constructor propagate to the caller, for example when the
        // folder is missing or empty.
        return new MaterialPackageResource(id, getLevel(), getPath(), item, languageDelegate);
    }
}
