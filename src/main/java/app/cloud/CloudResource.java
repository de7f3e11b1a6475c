package app.cloud;

/**
 * A downloaded (or bundled) resource item of a cloud resource group, e.g. one text style.
 */
public interface CloudResource {
    String getId();

    String getSlug();

    String getName();

    String getThumbnail();

    String getVersion();

    String getLocalPath();
}
