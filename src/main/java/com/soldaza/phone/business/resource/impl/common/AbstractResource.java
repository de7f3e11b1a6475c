package com.soldaza.phone.business.resource.impl.common;

/**
 * A resource of an installed package (see BaseResource).
 */
public class AbstractResource extends BaseResource {

    public AbstractResource(String groupId, int level, String rootPath, ResourceConfig.Item item,
              ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, rootPath, item, languageDelegate);
    }
}
