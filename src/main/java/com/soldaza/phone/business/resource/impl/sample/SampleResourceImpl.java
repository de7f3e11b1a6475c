package com.soldaza.phone.business.resource.impl.sample;

import java.util.List;

import app.resource6.ResourceGroup2;
import app.resource6.ResourceHolder;
import factory.ListResourceCatalog;

/**
 * One of the sample resource catalogs, told apart by its index.
 */
public class SampleResourceImpl extends ListResourceCatalog<ResourceHolder> implements ResourceGroup2 {

    private final int index;

    public SampleResourceImpl(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public List<ResourceHolder> getResourceList() {
        return getItems();
    }
}
