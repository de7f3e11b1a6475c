/*
 * Catalog entry backed by a local installed resource, a remote template config, or neither, with
 * plain id, name and image fields filled in by the loaders. Path, thumbnail and slug queries check
 * the local item first, then the remote config, and give null when both are absent; equality and
 * hashing follow the resolved file path. Items built for cloud entries with no local match carry a
 * MarketDownloadController instead of a source.
 */
package app.resource.catalog;

import com.soldaza.phone.business.resource.template.TemplateConfig;

import java.util.Objects;

import market.download.MarketDownloadController;
import app.resource.local.LocalResource2;

public class ResourceItem  {
    public LocalResource2 localItem;
    public TemplateConfig.ResConfig remoteConfig;

    public String groupId;
    public String itemId;
    public String name;
    public String imageUrl;

    public MarketDownloadController downloadTask;

    public ResourceItem() {
    }

    public ResourceItem(LocalResource2 item) {
        localItem = item;
    }

    public ResourceItem(TemplateConfig.ResConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when either source is set; a cloud-only item created by fetchPackageDetail has neither,
     * so it reports false, and isDownloaded gives the same answer.
     */
    public boolean isAvailable() {
        return localItem != null || remoteConfig != null;
    }

    public void setGroupName(String groupName) {
    }

    public void setLocalItem(LocalResource2 localItem) {
        this.localItem = localItem;
    }

    public MarketDownloadController getDownloadTask() {
        return downloadTask;
    }


    public void setDownloadTask(MarketDownloadController downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * For a local item this is its config path (for a motion, the XML under Data); otherwise it is
     * the remote config path.
     */
    public String getFilePath() {
        if (localItem != null) {
            return localItem.getConfigPath();
        }
        if (remoteConfig != null) {
            return remoteConfig.getPath();
        }
        return null;
    }

    /**
     * Only asks the attached download controller to refresh its state; nothing on this item is
     * cleared.
     */
    public void release() {
        if (downloadTask != null) {
            downloadTask.refreshDownloadState();
        }
    }

    public String getThumbnailUrl() {
        if (localItem != null) {
            return "file:///" + localItem.getFilePath();
        }
        if (remoteConfig != null) {
            return remoteConfig.getItemThumbnail();
        }
        return null;
    }

    /**
     * Compares the file path against another item's file path; a null path is allowed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceItem)) return false;
        return Objects.equals(getFilePath(), ((ResourceItem) o).getFilePath());
    }

    /**
     * Hashes the same value that equals compares, so items with neither source all share one hash
     * and are equal to each other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getFilePath());
    }

    /**
     * fetchPackageDetail matches this value against the cloud item's itemOnlyKey to reuse a local
     * item; for local items the value comes from getThumbnailPath.
     */
    public String getSlug() {
        if (localItem != null) {
            return localItem.getThumbnailPath();
        }
        if (remoteConfig != null) {
            return remoteConfig.getItemSlug();
        }
        return null;
    }

    public String getPath() {
        return getFilePath();
    }

    public boolean isDownloaded() {
        return isAvailable();
    }

    public MarketDownloadController getDownloadController() {
        return downloadTask;
    }

    public void setGroupSlug(String groupSlug) {
        this.groupId = groupSlug;
    }

    public void setItemName(String itemName) {
        this.name = itemName;
    }
}
