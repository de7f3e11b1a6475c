package com.soldaza.phone.business.resource.impl.theme;

import app.filter.model.FilterResourceItem;
import app.filter.model.FilterResourceRepository;
import factory.ListResourceCatalog;

/**
 * The catalog of theme resources.
 */
public class ThemeResourceImpl extends ListResourceCatalog<FilterResourceItem> implements FilterResourceRepository {
}
