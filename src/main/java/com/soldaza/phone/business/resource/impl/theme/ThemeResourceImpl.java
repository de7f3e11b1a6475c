package com.soldaza.phone.business.resource.impl.theme;

import app.filter.model.FilterResource;
import app.filter.model.FilterResourceItem;
import app.filter.model.FilterResourceRepository;
import app.resource4.ResourceNode;
import factory.ListResourceCatalog;

/**
 * The catalog of theme resources: a downloaded theme is listed with its zip, which the theme
 * strip reads the theme's folder from (its filter name) and the download unpacks (its file path).
 */
public class ThemeResourceImpl extends ListResourceCatalog<FilterResourceItem> implements FilterResourceRepository {

    @Override
    protected FilterResourceItem downloaded(ResourceNode node, String path) {
        return new Theme(node, path);
    }

    /** A downloaded theme (the node its download was made with, and its zip). */
    public static class Theme extends Downloaded implements FilterResourceItem, FilterResource {
        Theme(ResourceNode node, String zip) {
            super(node, zip);
        }

        @Override public FilterResource getResource() { return this; }
        @Override public String getFilterName() { return path; }
    }
}
