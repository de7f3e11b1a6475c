package com.soldaza.phone.business.resource.impl.common;

/**
 * One resource of an installed package: an item of the package's cfg.json, living in
 * rootPath/item.path, named through the package's language files.
 */
public class BaseResource implements effect.model.ResourceItem, model.resource.ResourceItem {

    protected final String groupId;
    protected final int level;
    protected final String rootPath;
    protected final ResourceConfig.Item item;
    protected final ResourceLanguageDelegate languageDelegate;

    public BaseResource(String groupId, int level, String rootPath, ResourceConfig.Item item,
                        ResourceLanguageDelegate languageDelegate) throws Exception {
        if (item == null) throw new Exception("No config item!");
        this.groupId = groupId;
        this.level = level;
        this.rootPath = rootPath;
        this.item = item;
        this.languageDelegate = languageDelegate;
    }

    public ResourceConfig.Item getConfigItem() {
        return item;
    }

    public String getIconUrl() {
        return getThumbnailPath();
    }

    public String getResourceDir() {
        return rootPath;
    }

    public String getId() {
        return item.getId();
    }

    public String getName() {
        String key = item.getNameKey() != null ? item.getNameKey() : item.getTitle();
        return languageDelegate == null ? key : languageDelegate.getText(key);
    }

    public String getVersion() {
        return item.getVersion();
    }

    public int getLevel() {
        return level;
    }

    /** The resource's folder: the item's path, or the folder it was found under instead. */
    public String getPath() {
        return rootPath + "/" + (item.getFolderName() != null ? item.getFolderName() : item.getPath());
    }

    public String getFilePath() {
        return getPath();
    }

    public String getItem() {
        return item.getItem();
    }

    public String getItemKey() {
        return item.getOnlyKey();
    }

    public String getOnlyKey() {
        return item.getOnlyKey();
    }

    public String getItemOnlyKey() {
        return item.getOnlyKey();
    }

    public String getSlug() {
        return item.getOnlyKey();
    }

    public String getGroupOnlyKey() {
        return groupId;
    }

    public String getThumbnailPath() {
        return item.getThumbnail() == null ? null : rootPath + "/" + item.getThumbnail();
    }

    public String getThumbnail() {
        return getThumbnailPath();
    }

    public String getThumbnailUrl() {
        return getThumbnailPath();
    }

    public String getLocalThumbnail() {
        return getThumbnailPath();
    }

    public String getIcon() {
        return getThumbnailPath();
    }

    public String getCoverPath() {
        return getThumbnailPath();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getLabel() {
        return getName();
    }

    public String getSearchKey() {
        return getName();
    }

    public String getLocalPath() {
        return getPath();
    }

    public String getLocalDir() {
        return getPath();
    }

    public String getSourcePath() {
        return getPath();
    }

    public String getDownloadPath() {
        return getPath();
    }

    /** The folder of the content (resource.ResourceDirectory names it getPath4). */
    public String getTargetPath() {
        return getPath4();
    }

    /** The id of a template resource: its config item's id. */
    public String getTemplateId() {
        return item.getId();
    }

    public String getItemName() {
        return getName();
    }

    /** The folder of the resource's files. */
    public String getDirectoryPath() {
        return getPath();
    }

    public String getPath4() {
        return getPath();
    }

    public String getTemplateFolderPath() {
        return getPath();
    }

    /** The template info of a template resource; null for others. */
    public com.soldaza.phone.business.api.bean.MarkCloudDetailBean.TemplateBean.TemplateInfoBean getTemplateInfo() {
        return null;
    }

    /** The video of a video resource; null for others. */
    public String getVideoPath() {
        return null;
    }

    /** The fonts of a resource that brings its own; null for others. */
    public String getFontPath() {
        return null;
    }
}
