/*
 * Row model for the resource_group_config table, exposed through the ResourceContext accessors.
 * Several accessors share one field: getPath, getFilePath and getFolderPath all return path.
 * getVersion returns the fsVersion string and not the int version. getId returns resourceId, and
 * the group id is kept in categorySlug.
 */
package data.resource;

import app.marker.ResourceContext;

public class ResourceGroupConfig implements ResourceContext {
    public long createTime;
    public String downloadUser;
    public String extra;
    public int level;
    /**
     * Row key that deletions match on; 0 is bound as NULL on insert through nullif.
     */
    public long pid;
    public String path;
    public String resourceId;
    public String slug;
    public int source;
    public String sourceData;
    public int type;
    /**
     * Int column written and read by the DAO; none of the accessors shown here return it.
     */
    public int version;
    public String fsVersion;
    public String categorySlug;
    public String purchaseId;

    @Override
    public String getExtra() {
        return this.extra;
    }

    @Override
    public String getSlug() {
        return this.slug;
    }

    @Override
    public String getSourceData() {
        return this.sourceData;
    }

    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public String getId() {
        return this.resourceId;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public int getSource() {
        return this.source;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String getVersion() {
        return this.fsVersion;
    }

    @Override
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @Override
    public String getFilePath() {
        return this.path;
    }

    @Override
    public String getFolderPath() {
        return this.path;
    }

    @Override
    public String getCoverUrl() {
        // Example: path "/files/res/a" gives "/files/res/a/thumbnail.png"; a null path gives null,
        // not a string with "null" in it.
        return this.path == null ? null : this.path + "/thumbnail.png";
    }

    @Override
    public void setLocalPath(String path) {
        this.path = path;
    }

    /**
     * The group id is kept in the categorySlug column.
     */
    @Override
    public String getGroupId() {
        return this.categorySlug;
    }

    @Override
    public void setGroupId(String groupId) {
        this.categorySlug = groupId;
    }

    @Override
    public String getPurchaseId() {
        return this.purchaseId;
    }

    @Override
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
