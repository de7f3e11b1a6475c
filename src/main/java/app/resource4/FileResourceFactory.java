/*
 * Builds a file resource node from its descriptive fields.
 */
package app.resource4;

public interface FileResourceFactory {
    ResourceNode createFileNode(String id, int level, int type, String version, String path, String url, String thumbnail, String localPath);
}
