package app.resource.local;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.resource4.ResourceCatalog;

/**
 * A catalog of local resource groups, looked up by group id.
 */
public interface LocalResourceCatalog extends ResourceCatalog, app.resource4.CloudResourceSource {
    int getGroupCount();

    <T> T getGroupAt(int index);

    /** Reads the groups, again when reload is set. */
    void load(boolean reload);

    default List<LocalResourceRecord> getCategoryList() {
        List<LocalResourceRecord> records = new ArrayList<>();
        for (int i = 0; i < getGroupCount(); i++) {
            Object group = getGroupAt(i);
            if (group instanceof LocalResourceRecord) records.add((LocalResourceRecord) group);
        }
        return records;
    }

    default LocalResourceRecord findGroup(String groupId) {
        for (LocalResourceRecord record : getCategoryList()) {
            if (TextUtils.equals(record.getId(), groupId) || TextUtils.equals(record.getGroupId(), groupId)) return record;
        }
        return null;
    }

    default LocalResourceRecord findRecord(String groupId) {
        return findGroup(groupId);
    }

    /** The group of that id, else the group installed from the market under that only key. */
    default LocalResourceRecord getLocalRecord(String groupId) {
        LocalResourceRecord record = findGroup(groupId);
        if (record != null || groupId == null) return record;
        for (LocalResourceRecord group : getCategoryList()) {
            if (groupId.equals(group.getOnlyKey())) return group;
        }
        return null;
    }
}
