package com.soldaza.phone.business.resource.impl.sample;

import java.io.File;
import java.util.List;

import app.resource.DownloadedMedia;
import app.resource.sample.SampleResourceGroup;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;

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

    /** A sample clip downloaded for the picker is kept as it is. */
    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        String path = DownloadedMedia.keep(filePath, targetDir, node);
        return path == null ? null : new SampleResourceGroup(new SampleResourceGroup.Resource(node.getId(), path, node.getPreviewUrl()));
    }

    @Override
    public List<ResourceHolder> getResourceList() {
        return getItems();
    }
}
