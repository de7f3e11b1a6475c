package app.resource4;

/**
 * A catalog that makes the download node of a market resource.
 */
public interface CloudResourceSource {

    ResourceNode createResourceNode(String id, int level, int type, String url, String thumbnail, String name,
                                    String data, String user, String version, String onlyKey);
}
