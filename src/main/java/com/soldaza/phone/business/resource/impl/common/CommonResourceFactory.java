/*
 * Generic package group that adds nothing to ConfigResourceNode; construction reads the package
 * through the BaseResourceGroup constructor chain.
 */
package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed resource package (see BaseResourceGroup).
 */
public abstract class CommonResourceFactory<T> extends ConfigResourceNode<T> {

    public CommonResourceFactory(ResourceContext context) throws Exception {
        super(context);
    }
}
