package com.soldaza.phone.business.resource.impl.pixabal;

import java.io.File;

import app.resource.DownloadedMedia;
import app.resource.pixabal.PixabalResourceGroup;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import factory.ListResourceCatalog;

/**
 * The Pixabay media already held locally, by id.
 */
public class PixabayResourceImpl extends ListResourceCatalog<ResourceBase> {

    /** A stock image downloaded for the picker is kept as it is. */
    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        String path = DownloadedMedia.keep(filePath, targetDir, node);
        return path == null ? null : new PixabalResourceGroup(new PixabalResourceGroup.Resource(node.getId(), path, node.getPreviewUrl()));
    }
}
