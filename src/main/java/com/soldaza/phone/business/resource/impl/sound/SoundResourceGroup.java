/*
 * The sound-effect group of an installed package, built from a ResourceContext by the
 * CommonResourceGroup base. Each item it creates is a plain CommonResource.
 */
package com.soldaza.phone.business.resource.impl.sound;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;

/**
 * An installed package of sound effects: one resource per config item, in its folder of the package.
 */
public class SoundResourceGroup extends CommonResourceGroup<CommonResource> implements effect.model.ResourceItemGroup {

    public SoundResourceGroup(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public CommonResource createLocalItem(String packagePath, ResourceConfig.Item item,
                                          ResourceLanguageDelegate languageDelegate) throws Exception {
        // Each item carries this group's id and level from the base, together with the package
        // path, its config item and the language delegate.
        return new CommonResource(getId(), getLevel(), packagePath, item, languageDelegate);
    }
}
