/*
 * Plain resource over one config item, used by caption and font packages: it has no data XML, its
 * image is the thumbnail under the root, and its media path is the item's folder.
 */
package com.soldaza.phone.business.resource.impl.common;

/**
 * A resource of an installed package (see BaseResource).
 */
public class CommonResource extends BaseResource {

    public CommonResource(String groupId, int level, String rootPath, ResourceConfig.Item item,
              ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, rootPath, item, languageDelegate);
    }

    public String getDataXmlPath() {
        return null;
    }

    public String getImagePath() {
        return getThumbnailPath();
    }

    public String getMediaPath() {
        return getPath();
    }
}
