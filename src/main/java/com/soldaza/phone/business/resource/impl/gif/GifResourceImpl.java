/*
 * Installs a downloaded GIF into the catalog. The downloaded file is moved into the target folder,
 * named after the last segment of its download URL. It is wrapped in a StoredGif keyed by the
 * node's only key, and any entry with the same id in the shared items list is replaced. StoredGif
 * passes source, level, version, type and cover through to its node, and reports its folder as the
 * parent of its current file path.
 */
package com.soldaza.phone.business.resource.impl.gif;

import java.io.File;

import app.gif.SoundMaterial;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import cache.CachedResource;
import factory.BaseResourceFactory;
import factory.ListResourceCatalog;

/**
 * The catalog of downloaded GIFs, by only key. A downloaded GIF is kept in its task's directory
 * under its URL's file name (e.g. original.gif); the previews copied beside it share the folder.
 */
public class GifResourceImpl extends ListResourceCatalog<CachedResource> implements SoundMaterial {

    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        String url = node.getDownloadUrl();
        // The name is everything after the last '/': for a URL ending in "/a/original.gif" it is
        // "original.gif", and a URL with no '/' is used whole because lastIndexOf gives -1.
        File gif = new File(targetDir, url.substring(url.lastIndexOf('/') + 1));
        // && binds tighter than ||, so this fails when the folder is missing and cannot be made,
        // or when the rename fails; the catalog is then left unchanged.
        if (!targetDir.isDirectory() && !targetDir.mkdirs() || !filePath.renameTo(gif)) {
            return null;
        }
        // The cast throws ClassCastException for a node that is not a BaseResourceFactory.Node.
        StoredGif stored = new StoredGif(((BaseResourceFactory.Node) node).getOnlyKey(), node, gif);
        // Lookup, removal and add run under the list's lock, so two installs of one id cannot both
        // stay listed.
        synchronized (items) {
            CachedResource old = findResourceById(stored.getId());
            if (old != null) {
                items.remove(old);
            }
            items.add(stored);
        }
        return stored;
    }

    /** One downloaded GIF: its file and the folder that holds it. */
    static final class StoredGif implements CachedResource {
        private final String id;
        private final ResourceNode node;
        /**
         * Set once when the entry is built, which is install time.
         */
        private final long createTime = System.currentTimeMillis();
        private String filePath;

        StoredGif(String id, ResourceNode node, File file) {
            this.id = id;
            this.node = node;
            this.filePath = file.getPath();
        }

        @Override
        public ResourceBase getResource() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getSource() {
            return node.getSource();
        }

        @Override
        public int getLevel() {
            return node.getLevel();
        }

        @Override
        public String getVersion() {
            return node.getVersion();
        }

        @Override
        public int getType() {
            return node.getType();
        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        @Override
        public String getPath() {
            // Derived on each call, so after setLocalPath the folder follows the new path; a path
            // with no parent gives null.
            return new File(filePath).getParent();
        }

        @Override
        public String getFolderPath() {
            return getPath();
        }

        @Override
        public String getCoverUrl() {
            return node.getPreviewUrl();
        }

        @Override
        public long getCreateTime() {
            return createTime;
        }

        @Override
        public void setLocalPath(String path) {
            filePath = path;
        }
    }
}
