/*
 * Captions package: the inherited constructor reads cfg.json from the package folder, and for each
 * config item createLocalItem wraps it in a CommonResource.
 */
package com.soldaza.phone.business.resource.impl.caption;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;

/**
 * An installed package of captions: one resource per config item, in its folder of the package.
 */
public class CaptionResource extends CommonResourceGroup<CommonResource> {

    public CaptionResource(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public CommonResource createLocalItem(String packagePath, ResourceConfig.Item item,
                                          ResourceLanguageDelegate languageDelegate) throws Exception {
        // getId() and getLevel() read the package's record, so every caption carries the package's
        // id as its group key and the package's level; packagePath becomes the root that item
        // paths resolve against.
        return new CommonResource(getId(), getLevel(), packagePath, item, languageDelegate);
    }
}
