/*
 * Resource item info that also exposes a filter name.
 */
package app.filter.model;

import app.resource4.ResourceItemInfo;

public interface FilterResource extends ResourceItemInfo {

    String getFilterName();
}
