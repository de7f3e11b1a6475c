package app.resource4;

public interface ResourceNodeFactory {
    /**
     * Builds a resource node from its id, level, paths, urls and config strings.
     */
    ResourceNode createNode(String id, int level, String version, String path, String localPath, int type, String url, String thumbnail, String filePath, String resourcePath, String config);

    /**
     * Builds the download node of a market resource: its id, level (1 free, 2 pro), download url,
     * thumbnail, name, type, market data JSON, user, sku, version and only key.
     */
    ResourceNode createResourceNode(String id, int level, String url, String thumbnail, String name, int type,
                                    String data, String user, String sku, String version, String onlyKey);
}
