/*
 * Builds DataDirResource objects for the resource-loading tree, handing each one the factory's own
 * level and path.
 */
package app.market5;

import app.tree.TreeNode;

import app.marker.ResourceContext;

import com.soldaza.phone.business.resource.impl.common.CommonResourceFactory;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

public final class DataDirResourceFactory extends CommonResourceFactory<DataDirResource> implements TreeNode {

    public DataDirResourceFactory(ResourceContext resourceConfig) throws Exception {
        super(resourceConfig);
    }

    @Override
    public DataDirResource createResource(String src, ResourceConfig.Item name, ResourceLanguageDelegate delegate) throws Exception {
        // The resource constructor throws when the Data folder is missing or empty, and that
        // exception reaches the caller unchanged.
        return new DataDirResource(src, getLevel(), getPath(), name, delegate);
    }
}
