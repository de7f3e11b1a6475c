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

    /** The path the panels read (app.resource4.GroupResourceEntry): the item's resource path (an effect's video or Data folder). */
    @Override
    public String getTargetPath() {
        return getResourcePath();
    }
}
