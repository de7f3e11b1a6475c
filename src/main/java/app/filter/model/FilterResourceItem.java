/*
 * Narrows the inherited getResource return type to FilterResource, so callers need no cast.
 */
package app.filter.model;

import app.resource4.ResourceWithEntry;

public interface FilterResourceItem extends ResourceWithEntry {

    @Override
    FilterResource getResource();
}
