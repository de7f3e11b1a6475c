/*
 * Resource item info extended with a getter for the resource name.
 */
package resource.model;

import app.resource4.ResourceItemInfo;

public interface ResourceInfo extends ResourceItemInfo {

    String getResourceName();

}
