package app.resource4;

/**
 * A download node for a whole resource package, stored under its slug.
 */
public interface ResourcePackageInfo extends ResourceNode {

    String getSlug();

    String getSourceData();

    String getExtra();

    String getDownloadUser();
}
