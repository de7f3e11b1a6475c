/*
 * Describes the text style resource type: name "textstyle", id 20, its config path, and
 * FolderResourceLoader as its loader. createLoader catches any exception from the loader
 * constructor and returns null instead, so callers must handle a null loader.
 */
package app.textstyle2;

import app.marker.ResourceContext;

import factory.BaseResourceFactory;

import resourceapi.IResourceManager;

public final class TextStyleResourceManager extends BaseResourceFactory<FolderResourceLoader> implements IResourceManager {

    @Override
    public String getTypeName() {
        return "textstyle";
    }

    @Override
    public int getTypeId() {
        return 20;
    }

    @Override
    public FolderResourceLoader createLoader(ResourceContext ctx) {
        try {
            return new FolderResourceLoader(ctx);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getConfigPath() {
        return "resources/textstyle/resources.json";
    }
}
