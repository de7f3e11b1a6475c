package app.resource4;

public interface ResourceNodeFactory {
    /**
     * Builds a resource node from its id, level, paths, urls and config strings.
     */
    ResourceNode createNode(String id, int level, String version, String path, String localPath, int type, String url, String thumbnail, String filePath, String resourcePath, String config);
}
