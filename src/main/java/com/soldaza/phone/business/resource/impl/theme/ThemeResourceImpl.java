package com.soldaza.phone.business.resource.impl.theme;

import java.io.File;

import app.filter.model.FilterResource;
import app.filter.model.FilterResourceItem;
import app.filter.model.FilterResourceRepository;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import factory.BaseResourceFactory;
import factory.ListResourceCatalog;

/**
 * The catalog of theme resources: a downloaded theme is listed with its zip, which the theme
 * strip reads the theme's folder from (its filter name) and the download unpacks (its file path).
 */
public class ThemeResourceImpl extends ListResourceCatalog<FilterResourceItem> implements FilterResourceRepository {

    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        Theme theme = new Theme((BaseResourceFactory.Node) node, filePath.getPath());
        items.remove(findResourceById(theme.getId()));
        items.add(theme);
        return theme;
    }

    /** A downloaded theme (the node its download was made with, and its zip); its own resource. */
    public static class Theme implements FilterResourceItem, FilterResource {
        private final BaseResourceFactory.Node node;
        private final String zip;

        Theme(BaseResourceFactory.Node node, String zip) {
            this.node = node;
            this.zip = zip;
        }

        @Override public FilterResource getResource() { return this; }
        @Override public String getFilterName() { return zip; }
        @Override public String getId() { return node.getId(); }
        @Override public int getSource() { return node.getSource(); }
        @Override public int getLevel() { return node.getLevel(); }
        @Override public String getVersion() { return node.getVersion(); }
        @Override public int getType() { return node.getType(); }
        @Override public String getFilePath() { return zip; }
        @Override public String getPath() { return zip; }
        @Override public String getFolderPath() { return new File(zip).getParent(); }
        @Override public String getCoverUrl() { return node.getPreviewUrl(); }
        @Override public long getCreateTime() { return new File(zip).lastModified(); }
        @Override public void setLocalPath(String path) { }
        @Override public String getName() { return node.getName(); }
        @Override public String getThumbnailPath() { return node.getPreviewUrl(); }
        @Override public String getItem() { return node.getId(); }
        @Override public String getOnlyKey() { return node.getOnlyKey(); }
    }
}
