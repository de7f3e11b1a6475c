package factory;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceItemInfo;
import app.resource4.ResourceNode;
import app.resource4.ResourceNodeFactory;

/**
 * A catalog kept as a list of single resources (not of installed packages): looked up by id or
 * index; its download nodes are those of BaseResourceFactory; it installs nothing unless the catalog
 * says how (the music and theme catalogs).
 */
public abstract class ListResourceCatalog<T extends ResourceBase>
        implements ResourceCatalog, ResourceNodeFactory, GroupResourceFactory, CloudResourceSource {

    protected final List<T> items = new CopyOnWriteArrayList<>();

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public List<T> getResources() {
        return getItems();
    }

    @Override
    public T findResourceById(String id) {
        for (T item : items) {
            if (TextUtils.equals(item.getId(), id)) return item;
        }
        return null;
    }

    @Override
    public T getResourceAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public List<T> getVisibleResources(boolean recursive) {
        return getItems();
    }

    @Override
    public int getResourceCount() {
        return items.size();
    }

    /** A downloaded resource takes the place of any listed one of its id (see downloaded). */
    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        T item = downloaded(node, filePath.getPath());
        if (item != null) {
            items.remove(findResourceById(item.getId()));
            items.add(item);
        }
        return item;
    }

    /** The catalog's record of a downloaded resource (its node and file), or null where it installs nothing. */
    protected T downloaded(ResourceNode node, String path) {
        return null;
    }

    /** A downloaded resource: the node its download was made with, and its file; its own resource. */
    public abstract static class Downloaded implements ResourceBase, ResourceItemInfo {
        protected final BaseResourceFactory.Node node;
        protected final String path;

        protected Downloaded(ResourceNode node, String path) {
            this.node = (BaseResourceFactory.Node) node;
            this.path = path;
        }

        @Override public String getId() { return node.getId(); }
        @Override public int getSource() { return node.getSource(); }
        @Override public int getLevel() { return node.getLevel(); }
        @Override public String getVersion() { return node.getVersion(); }
        @Override public int getType() { return node.getType(); }
        @Override public String getFilePath() { return path; }
        @Override public String getPath() { return path; }
        @Override public String getFolderPath() { return new File(path).getParent(); }
        @Override public String getCoverUrl() { return node.getPreviewUrl(); }
        @Override public long getCreateTime() { return new File(path).lastModified(); }
        @Override public void setLocalPath(String path) { }
        @Override public String getName() { return node.getName(); }
        @Override public String getThumbnailPath() { return node.getPreviewUrl(); }
        @Override public String getItem() { return node.getId(); }
        @Override public String getOnlyKey() { return node.getOnlyKey(); }
    }

    /** Its callers (the music and theme downloads) pass the values in createResourceNode's order. */
    @Override
    public ResourceNode createNode(String id, int level, String version, String path, String localPath, int type,
                                   String url, String thumbnail, String filePath, String resourcePath, String config) {
        return createResourceNode(id, level, version, path, localPath, type, url, thumbnail, filePath, resourcePath, config);
    }

    @Override
    public ResourceNode createResourceNode(String id, int level, String url, String thumbnail, String name, int type,
                                           String data, String user, String sku, String version, String onlyKey) {
        return new BaseResourceFactory.Node(this, id, level, 1, version, type, url, thumbnail, name, data, user, onlyKey);
    }

    @Override
    public ResourceNode createResourceNode(String id, int level, int type, String data, String user, String packageJson,
                                           String version, String onlyKey, String itemOnlyKey, String itemVersion) {
        return new BaseResourceFactory.Node(this, id, level, 1, version, type, null, null, packageJson, data, user, onlyKey);
    }

    @Override
    public ResourceNode createGroupNode(String id, int level, int type, String version, String path, String url,
                                        String group, String thumbnail) {
        return new BaseResourceFactory.Node(this, id, level, 1, version, type, url, thumbnail, path, null, null, group);
    }
}
