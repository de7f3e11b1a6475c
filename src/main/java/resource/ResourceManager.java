/*
 * Group of ResourceDirectory items. The base group class supplies the level and path, and
 * createResource uses those values to build one directory resource for each named config item.
 * Installation needs no extra step here.
 */
package resource;

import app.marker.ResourceContext;
import app.resource.tree.ResourceGroup2;

import com.soldaza.phone.business.resource.impl.common.BaseResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

public final class ResourceManager extends BaseResourceGroup<ResourceDirectory> implements ResourceGroup2 {
	public ResourceManager(ResourceContext resourceContext) throws Exception {
		super(resourceContext);
	}
	
	@Override
	public ResourceDirectory createResource(String resourceName, ResourceConfig.Item config, ResourceLanguageDelegate languageDelegate) throws Exception {
		// getLevel() is passed as the group id and getPath() as the group directory.
		return new ResourceDirectory(resourceName, this.getLevel(), this.getPath(), config, languageDelegate);
	}
	
	@Override
	public void onInstalled(ResourceContext resourceContext) {
	}
}
