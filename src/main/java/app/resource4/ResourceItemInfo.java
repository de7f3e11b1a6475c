/*
 * Read-only description of a single item: its id, name, version, paths, level and keys.
 */
package app.resource4;

public interface ResourceItemInfo {
    String getId();

    String getName();

    String getVersion();

    String getFilePath();

    String getThumbnailPath();

    String getPath();

    int getLevel();

    String getItem();

    String getOnlyKey();
}
