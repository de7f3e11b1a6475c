/*
 * Generic package group that also keeps the no-record constructor, which BaseResourceManager uses
 * to exist without reading any cfg.json.
 */
package com.soldaza.phone.business.resource.impl.common;

import app.marker.ResourceContext;

/**
 * An installed resource package (see BaseResourceGroup).
 */
public abstract class CommonResourceList<T> extends BaseResourceGroup<T> {

    protected CommonResourceList() {
        super();
    }

    public CommonResourceList(ResourceContext context) throws Exception {
        super(context);
    }
}
