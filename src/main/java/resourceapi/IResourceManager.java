package resourceapi;

/**
 * A catalog of one resource type.
 */
public interface IResourceManager {

    String getTypeName();

    int getTypeId();

    String getConfigPath();
}
