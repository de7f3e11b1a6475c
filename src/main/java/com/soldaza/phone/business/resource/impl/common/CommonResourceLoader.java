package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed package that makes sure its record has a group id before it is read.
 */
public abstract class CommonResourceLoader<T> extends BaseResourceGroup<T> {

    public CommonResourceLoader(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public void onPrepare(ResourceContext context) {
        ensureGroupId(context);
    }

    public void ensureGroupId(ResourceContext context) {
    }
}
