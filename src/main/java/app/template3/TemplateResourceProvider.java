package app.template3;

import app.log.LogDispatcher;
import app.marker.ResourceContext;
import c7.TemplateProvider;
import factory.BaseResourceFactory;

public final class TemplateResourceProvider extends BaseResourceFactory<TemplateResourceLoader> implements TemplateProvider {
    @Override
    public TemplateResourceLoader createGroup(ResourceContext config) {
        // Any failure while building the group is logged and null is returned, so callers must
        // handle a missing group.
        TemplateResourceLoader group = null;
        try {
            group = new TemplateResourceLoader(config);
        } catch (Exception e) {
            LogDispatcher.error("TemplateResourceProvider", "createGroup failed: " + e);
        }
        return group;
    }

    @Override
    public String getFolderName() {
        // Templates live in this folder, described by the config file below.
        return "templates";
    }

    @Override
    public String getConfigAssetPath() {
        return "resources/templates/resources.json";
    }

    @Override
    public int getResourceType() {
        // Type code that marks this provider's resources as templates.
        return 21;
    }
}
