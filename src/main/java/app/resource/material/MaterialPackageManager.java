/*
 * Registers material packages as a resource type. It supplies the type's name, numeric id and the
 * path of its JSON config, and builds the loader for a given context.
 */
package app.resource.material;

import app.marker.ResourceContext;

import model.resource.list.ResourceListModel;

import factory.BaseResourceFactory;

/**
 * material package manager
 **/
public final class MaterialPackageManager extends BaseResourceFactory<MaterialPackageResourceFactory> implements ResourceListModel {
    @Override
    public MaterialPackageResourceFactory createLoader(ResourceContext context) {
        // Any exception while building the loader is swallowed and returns null, so callers must
        // cope with a missing loader.
        try {
            return new MaterialPackageResourceFactory(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getTypeName() {
        return "material_package";
    }

    @Override
    public String getConfigPath() {
        return "resources/material_package/resources.json";
    }

    @Override
    public int getTypeId() {
        return 24;
    }
}
