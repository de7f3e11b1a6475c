package cache;

import app.resource4.ResourceBase;

/**
 * An entry of a resource cache module (e.g. the downloaded GIFs): the stored resource it holds.
 */
public interface CachedResource extends ResourceBase {
    ResourceBase getResource();
}
