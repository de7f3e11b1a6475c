package com.soldaza.phone.business.resource.impl.gif;

import app.gif.SoundMaterial;
import cache.CachedResource;
import factory.ListResourceCatalog;

/**
 * The catalog of downloaded GIFs, by only key.
 */
public class GifResourceImpl extends ListResourceCatalog<CachedResource> implements SoundMaterial {
}
