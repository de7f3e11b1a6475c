package resourceapi;

/**
 * A resource whose content is a data file with an image.
 */
public interface IResource {

    String getPath();

    String getDataXmlPath();

    String getImagePath();
}
