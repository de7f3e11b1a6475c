package b6;

import app.resource4.ResourceNode;

/**
 * A download node for a folder of elements.
 */
public interface ElementFolder extends ResourceNode {

    String getSourceData();

    String getExtra();

    String getDownloadUser();
}
