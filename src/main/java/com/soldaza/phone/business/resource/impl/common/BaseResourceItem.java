/*
 * Resource over one config item with fixed answers: no video file and no fonts (null), and a data
 * folder equal to the resource folder that getPath builds from the root and the item's folder name
 * or path.
 */
package com.soldaza.phone.business.resource.impl.common;

/**
 * A resource of an installed package (see BaseResource).
 */
public class BaseResourceItem extends BaseResource {

    public BaseResourceItem(String groupId, int level, String rootPath, ResourceConfig.Item item,
              ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, rootPath, item, languageDelegate);
    }

    public String findVideoFile() {
        return null;
    }

    public String getDataPath() {
        return getPath();
    }

    public String getFontPath() {
        return null;
    }
}
