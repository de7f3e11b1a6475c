package com.soldaza.phone.business.resource.impl.common;

/**
 * A resource of an installed package (see BaseResource).
 */
public class CommonResourceItem extends BaseResource {

    public CommonResourceItem(String groupId, int level, String rootPath, ResourceConfig.Item item,
              ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, rootPath, item, languageDelegate);
    }

    public String getConfigPath() {
        return getPath();
    }

    public String getResourcePath() {
        return getPath();
    }
}
