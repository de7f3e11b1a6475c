package app.resource4;

/**
 * A catalog that makes the download node of a market resource: the resource's id, lock level and
 * source type, its market bean and package as JSON, the user, the package's version and only key,
 * and the only key and version of the item downloaded.
 */
public interface CloudResourceSource {

    ResourceNode createResourceNode(String id, int level, int type, String data, String user, String packageJson,
                                    String version, String onlyKey, String itemOnlyKey, String itemVersion);
}
