/*
 * Factory that builds a PresetResource for each config item. It passes along its own level and
 * path with the source key, config and language delegate.
 */
package app.template2;

import app.marker.ResourceContext;

import com.soldaza.phone.business.resource.impl.common.CommonResourceFactory;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.tree2.TreeGroup;

public final class PresetResourceFactory extends CommonResourceFactory<PresetResource> implements TreeGroup {

    public PresetResourceFactory(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public PresetResource createResource(String sourceKey, ResourceConfig.Item config, ResourceLanguageDelegate languageParser) throws Exception {
        // The PresetResource constructor throws when the path is not a non-empty directory, and
        // that exception propagates to the caller.
        return new PresetResource(sourceKey, getLevel(), getPath(), config, languageParser);
    }
}
