/*
 * Common properties of a resource, such as id, level, version, type, paths and cover, plus a
 * setter for its local path.
 */
package app.resource4;

public interface ResourceBase {
    String getId();

    int getSource();

    int getLevel();

    String getVersion();

    public int getType();

    String getFilePath();

    String getPath();

    String getFolderPath();

    String getCoverUrl();

    long getCreateTime();

    void setLocalPath(String path);
}
