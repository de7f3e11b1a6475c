package app.marker;

import app.resource4.ResourceBase;

/**
 * Marker subtype of ResourceBase that adds no members of its own.
 */
public interface ResourceContext extends ResourceBase {
}
