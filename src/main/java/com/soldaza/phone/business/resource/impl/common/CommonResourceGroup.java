/*
 * Routes each config item from load through createResource, createItem and createLocalItem, so
 * subclasses override only the last step and receive the package folder as root.
 */
package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed package whose items are made by createItem (by default createLocalItem, with the
 * package path).
 */
public class CommonResourceGroup<T> extends BaseResourceGroup<T> {

    public CommonResourceGroup(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public T createResource(String id, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        return createItem(id, item, languageDelegate);
    }

    public T createItem(String id, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        // getPath() is the record's package folder; the id argument is dropped at this step.
        return createLocalItem(getPath(), item, languageDelegate);
    }

    public T createLocalItem(String packagePath, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        // With this default, load keeps no items unless a subclass overrides it.
        return null;
    }
}
