/*
 * Builds a group resource node that also names its group.
 */
package app.resource4;

public interface GroupResourceFactory {
    ResourceNode createGroupNode(String id, int level, int type, String version, String path, String url, String group, String thumbnail);
}
