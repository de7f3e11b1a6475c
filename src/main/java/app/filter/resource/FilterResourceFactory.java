/*
 * Factory registering the "filters" group, read from resources/filters/resources.json at version
 * 1. It builds a FilterResourceManager per context.
 */
package app.filter.resource;

import app.resource.model.ResourceGroup2;

import app.marker.ResourceContext;

import factory.BaseResourceFactory;

public final class FilterResourceFactory extends BaseResourceFactory<FilterResourceManager> implements ResourceGroup2 {

    @Override
    public String getResourceName() {
        return "filters";
    }

    @Override
    public String getConfigPath() {
        return "resources/filters/resources.json";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public FilterResourceManager createManager(ResourceContext context) {
        // Any constructor failure is swallowed and gives null, so callers must handle a null
        // manager.
        try {
            return new FilterResourceManager(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public FilterResourceManager findResource(String onlyKey) {
        return getGroup(onlyKey);
    }
}
