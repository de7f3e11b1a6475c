package com.soldaza.phone.business.resource.impl.music;

import java.io.File;

import app.media4.MediaLoader;
import app.resource.media.MediaResource;
import app.resource.media.MediaResourceItem;
import app.resource.media.MediaResourceTree;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.util2.TimeFormat;
import factory.BaseResourceFactory;
import factory.ListResourceCatalog;

/**
 * The catalog of music resources: a downloaded song is listed as it was downloaded (the music
 * screens read its file as the resource's thumb url).
 */
public class MusicResourceImpl extends ListResourceCatalog<MediaResourceItem> implements MediaResourceTree {

    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        Song song = new Song((BaseResourceFactory.Node) node, filePath.getPath());
        items.remove(findResourceById(song.getId()));
        items.add(song);
        return song;
    }

    /** A downloaded song (the node the music screen made for it, and its file); its own resource. */
    public static class Song implements MediaResourceItem, MediaResource {
        private final BaseResourceFactory.Node node;
        private final String path;

        Song(BaseResourceFactory.Node node, String path) {
            this.node = node;
            this.path = path;
        }

        @Override public MediaResource getResource() { return this; }
        @Override public String getId() { return node.getId(); }
        @Override public int getSource() { return node.getSource(); }
        @Override public int getLevel() { return node.getLevel(); }
        @Override public String getVersion() { return node.getVersion(); }
        @Override public int getType() { return node.getSource(); }
        @Override public String getFilePath() { return path; }
        @Override public String getPath() { return path; }
        @Override public String getFolderPath() { return new File(path).getParent(); }
        @Override public String getCoverUrl() { return node.getPreviewUrl(); }
        @Override public long getCreateTime() { return new File(path).lastModified(); }
        @Override public void setLocalPath(String path) { }
        @Override public String getName() { return node.getName(); }
        @Override public String getThumbnailPath() { return node.getPreviewUrl(); }
        @Override public String getItem() { return node.getId(); }
        @Override public String getOnlyKey() { return node.getOnlyKey(); }
        @Override public String getPath2() { return node.getId(); }
        @Override public String getDuration() { return TimeFormat.formatClockFromMs(MediaLoader.getVideoDuration(path)); }
        @Override public String getThumbUrl() { return path; }
        @Override public String getCover() { return node.getPreviewUrl(); }
    }
}
