/*
 * Wraps a downloaded stock image as a DownloadedMedia. The constructor passes the nested
 * Resource's id, local path and cover path to the base class. It also keeps the Resource itself,
 * so callers can read the same values as one object.
 */
package app.resource.pixabal;

import app.resource.DownloadedMedia;

/**
 * The result of a finished download task: a downloaded Pixabay stock image, with where it was stored.
 */
public class PixabalResourceGroup extends DownloadedMedia {
    public final Resource resource;

    public PixabalResourceGroup(Resource resource) {
        // A null resource throws NullPointerException here, because its fields are read in the
        // super call before anything else runs.
        super(resource.id, resource.localPath, resource.coverPath);
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public static class Resource {
        public final String id;
        public final String localPath;
        public final String coverPath;

        public Resource(String id, String localPath, String coverPath) {
            this.id = id;
            this.localPath = localPath;
            this.coverPath = coverPath;
        }

        public String getId() {
            return id;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getCoverPath() {
            return coverPath;
        }
    }
}
