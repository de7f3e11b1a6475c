/*
 * Resource group whose items are text templates, each built by createResource from this group's
 * level and path.
 */
package app.resource5;

import com.soldaza.phone.business.resource.impl.common.BaseResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.marker.ResourceContext;
import app.texttemplate.ResourceItemGroup;

/**
 * describe：文本模板资源组
 */
public final class TextTemplateResourceGroup extends BaseResourceGroup<TextTemplateResource> implements ResourceItemGroup {

    public TextTemplateResourceGroup(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public TextTemplateResource createResource(String uuid, ResourceConfig.Item bean, ResourceLanguageDelegate textDelegate) throws Exception {
        return new TextTemplateResource(uuid, getLevel(), getPath(), bean,textDelegate);
    }

}
