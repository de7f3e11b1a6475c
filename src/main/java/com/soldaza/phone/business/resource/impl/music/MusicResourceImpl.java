package com.soldaza.phone.business.resource.impl.music;

import app.media4.MediaLoader;
import app.resource.media.MediaResource;
import app.resource.media.MediaResourceItem;
import app.resource.media.MediaResourceTree;
import app.resource4.ResourceNode;
import app.util2.TimeFormat;
import factory.ListResourceCatalog;

/**
 * The catalog of music resources: a downloaded song is listed as it was downloaded (the music
 * screens read its file as the resource's thumb url).
 */
public class MusicResourceImpl extends ListResourceCatalog<MediaResourceItem> implements MediaResourceTree {

    @Override
    protected MediaResourceItem downloaded(ResourceNode node, String path) {
        return new Song(node, path);
    }

    /** A downloaded song (the node the music screen made for it, and its file). */
    public static class Song extends Downloaded implements MediaResourceItem, MediaResource {
        Song(ResourceNode node, String path) {
            super(node, path);
        }

        @Override public MediaResource getResource() { return this; }
        @Override public int getType() { return node.getSource(); }
        @Override public String getPath2() { return node.getId(); }
        @Override public String getDuration() { return TimeFormat.formatClockFromMs(MediaLoader.getVideoDuration(path)); }
        @Override public String getThumbUrl() { return path; }
        @Override public String getCover() { return node.getPreviewUrl(); }
    }
}
