/*
 * Data-access contract for resource group configs; the Room-backed subclass supplies the queries,
 * and the two concrete methods here build on its insert and delete.
 */
package data.resource;

import java.util.List;

public abstract class ResourceGroupConfigDao {
    // Inserts a new config and returns it, or null if the insert fails.
    public ResourceGroupConfig createConfig(int type, String id, int level, String path, int source, String sourceData, String downloadUser, String extra, String version, String slug) {
        // createTime is stamped with the current time; the version argument goes to fsVersion,
        // while pid, the int version, categorySlug and purchaseId are left at their defaults.
        ResourceGroupConfig config = new ResourceGroupConfig();
        config.type = type;
        config.resourceId = id;
        config.level = level;
        config.path = path;
        config.source = source;
        config.sourceData = sourceData;
        config.downloadUser = downloadUser;
        config.createTime = System.currentTimeMillis();
        config.extra = extra;
        config.fsVersion = version;
        config.slug = slug;
        try {
            insert(config);
            return config;
        } catch (Exception unused) {
            return null;
        }
    }

    public abstract List<ResourceGroupConfig> getConfigsByType(int type);

    public abstract void insert(ResourceGroupConfig... configArr);

    public abstract void delete(ResourceGroupConfig... configArr);

    /**
     * Deletes by the config's pid alone, since that is the only value the deletion statement
     * binds.
     */
    public void removeConfig(ResourceGroupConfig config) {
        delete(config);
    }

    /**
     * Sets slug on rows that match id and type, and returns how many rows changed.
     */
    public abstract int updateSlug(String slug, String id, int type);

    /**
     * Unlike updateSlug, this matches rows by slug and type.
     */
    public abstract int updateExtra(String extras, String slug, int type);

    public abstract String getCategorySlug(String slug, int type);

    public abstract int deleteConfig(int type, String id, String slug);

    public abstract int updateCategorySlug(String categorySlug, String slug, int type);
}
