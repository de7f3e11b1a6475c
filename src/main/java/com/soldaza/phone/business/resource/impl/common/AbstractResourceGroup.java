/*
 * Generic package group that only forwards the record to BaseResourceGroup, whose constructor
 * reads the package and builds its items.
 */
package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed resource package (see BaseResourceGroup).
 */
public abstract class AbstractResourceGroup<T> extends BaseResourceGroup<T> {

    public AbstractResourceGroup(ResourceContext context) throws Exception {
        super(context);
    }
}
