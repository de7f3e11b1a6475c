package com.soldaza.phone.business.resource.impl.pixabal;

import app.resource4.ResourceBase;
import factory.ListResourceCatalog;

/**
 * The Pixabay media already held locally, by id.
 */
public class PixabayResourceImpl extends ListResourceCatalog<ResourceBase> {
}
