package app.gif;

import app.resource4.ResourceCatalog;
import cache.CachedResource;

/**
 * The catalog of downloaded GIFs, by only key.
 */
public interface SoundMaterial extends ResourceCatalog {
    @Override
    CachedResource findResourceById(String id);
}
