/*
 * A resource factory for installed scene packages. It reports sort order 27 and the category name
 * "scenes", and builds each group as a CommonResourceGroup over the given context.
 */
package app.resource.project;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;

import app.marker.ResourceContext;
import app.model.StickerItem;
import factory.BaseResourceFactory;

/**
 * The installed scene packages (market type 27).
 */
public class ProjectResourceType extends BaseResourceFactory<CommonResourceGroup<CommonResource>> implements StickerItem {

    @Override
    public int getSortOrder() {
        return 27;
    }

    @Override
    public String getCategoryName() {
        return "scenes";
    }

    @Override
    public CommonResourceGroup<CommonResource> createResourceGroup(ResourceContext context) {
        // Any exception while building the group is swallowed and null is returned, so a caller
        // gets null instead of an exception and must check for it.
        try {
            return new CommonResourceGroup<>(context);
        } catch (Exception e) {
            return null;
        }
    }
}
