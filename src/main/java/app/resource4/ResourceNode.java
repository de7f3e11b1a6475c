package app.resource4;

/**
 * A resource as described before install, with download, unzip and preview locations.
 */
public interface ResourceNode {
    String getId();

    int getSource();

    int getLevel();

    String getVersion();

    int getType();

    String getFilePath();

    String getDownloadUrl();

    String getUnzipPath();

    String getPreviewUrl();

    ResourceCatalog getCatalog();

    /** The market data of the resource (a MarketCommonBean's JSON), or null. */
    String getDataJson();
}
