package element;

import app.resource4.ResourceNode;

/**
 * A download node for one element of a resource group.
 */
public interface ElementInfo extends ResourceNode {

    String getElementId();

    String getUniqueId();

    String getSourceData();

    String getExtra();

    String getDownloadUser();
}
