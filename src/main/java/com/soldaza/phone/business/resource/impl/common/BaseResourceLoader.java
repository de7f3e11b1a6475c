/*
 * Generic package group with no behavior of its own; all loading happens in the BaseResourceGroup
 * constructor it calls.
 */
package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed resource package (see BaseResourceGroup).
 */
public abstract class BaseResourceLoader<T> extends BaseResourceGroup<T> {

    public BaseResourceLoader(ResourceContext context) throws Exception {
        super(context);
    }
}
