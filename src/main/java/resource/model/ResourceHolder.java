/*
 * Entry-bearing resource whose getResource is narrowed to ResourceInfo.
 */
package resource.model;

import app.resource4.ResourceWithEntry;

public interface ResourceHolder extends ResourceWithEntry {

    @Override
    ResourceInfo getResource();

}
