package resourceapi;

/**
 * An installed resource package.
 */
public interface IResourceGroup {

    int getLevel();

    String getPath();
}
