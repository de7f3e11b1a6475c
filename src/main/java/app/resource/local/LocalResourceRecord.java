package app.resource.local;

import java.util.List;

import app.resource4.GroupResourceEntry;

/**
 * An installed local resource group (such as a motion package) and its items.
 */
public interface LocalResourceRecord extends app.cloud.CloudResourceGroup {
    String getId();

    String getGroupId();

    String getGroupName();

    /** The items (LocalResource2). */
    @SuppressWarnings("rawtypes")
    List getItems();

    Object getItemById(String id);

    String getIconPath();

    /** The icon shown while the group is selected; a group with one icon shows it in both states. */
    default String getSelectedIconPath() {
        return getIconPath();
    }

    @SuppressWarnings("rawtypes")
    default List getResourceList() {
        return getItems();
    }

    default GroupResourceEntry findEntry(String id) {
        return (GroupResourceEntry) getItemById(id);
    }

    /** The item of that id, else of that only key (a market download names its item by only key). */
    default LocalResource2 getResource(String itemKey) {
        Object item = getItemById(itemKey);
        return (LocalResource2) (item != null ? item : findBySlug(itemKey));
    }

    /** The group's market only key (its slug), where it has one. */
    default String getOnlyKey() {
        return null;
    }
}
