/*
 * Resource factory for captions: it names the type, points to the JSON listing under
 * resources/captions and builds CaptionResource objects from a ResourceContext.
 */
package app.resource.caption;

import com.soldaza.phone.business.resource.impl.caption.CaptionResource;

import factory.BaseResourceFactory;
import app.listing.ObjectListSource;
import app.marker.ResourceContext;

public final class CaptionResourceProvider extends BaseResourceFactory<CaptionResource> implements ObjectListSource {

    @Override
    public String getTypeName() {
        return "captions";
    }

    @Override
    public String getResourceJsonPath() {
        return "resources/captions/resources.json";
    }

    @Override
    public CaptionResource createResource(ResourceContext context) {
        CaptionResource captionResource = null;
        // An exception from the CaptionResource constructor is caught and null is returned, so
        // callers must handle null.
        try{
            captionResource = new CaptionResource(context);
        }catch (Exception e) {}
        return captionResource;
    }

    @Override
    public int getSortOrder() {
        return 3;
    }
}
