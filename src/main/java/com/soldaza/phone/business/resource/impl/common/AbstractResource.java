package com.soldaza.phone.business.resource.impl.common;

/**
 * A resource of an installed package (see BaseResource).
 */
public class AbstractResource extends BaseResource {

    public AbstractResource(String groupId, int level, String rootPath, ResourceConfig.Item item,
              ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, rootPath, item, languageDelegate);
    }

    /** The package file of the resource, when it keeps one. */
    public String getZipPath() {
        return null;
    }

    /** A path of the resource's config, resolved against the resource folder. */
    public String resolveRealPath(String path) {
        return path == null ? null : getPath() + "/" + path;
    }
}
