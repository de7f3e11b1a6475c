package model.resource;

import app.resource4.ResourceWithEntry;

/**
 * Narrows the held resource to a ResourceItem.
 */
public interface ResourceHolder extends ResourceWithEntry {
    ResourceItem getResource();

    /** The only key the resource is found by. */
    String getKey();
}
