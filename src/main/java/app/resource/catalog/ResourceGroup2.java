/*
 * Mutable holder for one catalog group: its id and name, its item list, and two string slots that
 * ResourceLoadTask reuses, thumbnailPath for the market pack id and iconPath for the market
 * resource id. fetchFirstItemId fills both slots, and fetchPackageDetail needs a non-empty
 * thumbnailPath before it will query the package.
 */
package app.resource.catalog;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ResourceGroup2 {
    public String groupId;
    public String groupName;
    public String thumbnailPath;
    public String iconPath;
    /**
     * May stay null; getItemCount and getItem treat a null list as empty instead of failing.
     */
    public List<ResourceItem> items;

    public ResourceGroup2(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public ResourceGroup2(String groupId, String groupName, Drawable iconDraw, List<ResourceItem> items) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.items = items;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<ResourceItem> getItems() {
        return items;
    }

    /**
     * Holds the market resource id (cloudBean.id) once fetchFirstItemId has run;
     * fetchPackageDetail passes it to the detail request.
     */
    public String getIconPath() {
        return iconPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns null for a null list or an out-of-range position, e.g. position 3 of a 3-item list.
     */
    public ResourceItem getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /** The group id ("motion_in_a", ...), the key the motion panel keeps its groups under. */
    public String getSlug() {
        return groupId;
    }

    public String getName() {
        return groupName;
    }

    /** The market pack id that ResourceLoadTask.fetchFirstItemId keeps in thumbnailPath. */
    public String getId() {
        return thumbnailPath;
    }

    /** Set once the group's market pack is known; its package detail can then be fetched. */
    public String getPackageSlug() {
        return thumbnailPath;
    }
}
