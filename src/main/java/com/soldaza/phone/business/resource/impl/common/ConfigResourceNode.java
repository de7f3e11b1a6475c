package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed package whose config items are looked at by index (see BaseResourceGroup).
 */
public abstract class ConfigResourceNode<T> extends BaseResourceGroup<T> {

    public ConfigResourceNode(ResourceContext context) throws Exception {
        super(context);
    }
}
