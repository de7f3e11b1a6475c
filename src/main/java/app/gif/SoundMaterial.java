package app.gif;

import app.resource4.ResourceCatalog;
import app.resource4.ResourceNodeFactory;
import cache.CachedResource;

/**
 * The catalog of downloaded GIFs, by only key.
 */
public interface SoundMaterial extends ResourceCatalog, ResourceNodeFactory {
    @Override
    CachedResource findResourceById(String id);
}
