/*
 * A downloadable resource node with a name, cover, extra data and download fields, whose type is
 * fixed at 1.
 */
package app.resource4;

public interface ResourceFile extends ResourceNode {
    String getResourceName();

    String getCoverPath();

    @Override
    default int getType() {
        return 1;
    }

    String getDownloadUrl2();

    String getSourceData();

    String getDownloadUser();

    String getExtra();
}
