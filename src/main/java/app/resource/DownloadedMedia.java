package app.resource;

import java.io.File;

import app.resource4.ResourceBase;
import app.resource4.ResourceNode;

/**
 * A media file the picker downloads as it is (a sample clip, a stock image), as its download task
 * reports it: kept in the download's directory under the name its URL gives.
 */
public abstract class DownloadedMedia implements ResourceBase {
    private final String id;
    private final String coverUrl;
    private String localPath;

    protected DownloadedMedia(String id, String localPath, String coverUrl) {
        this.id = id;
        this.localPath = localPath;
        this.coverUrl = coverUrl;
    }

    /** Moves the downloaded file into the download's directory under its URL's name: its path, or null. */
    public static String keep(File file, File directory, ResourceNode node) {
        String url = node.getDownloadUrl().replaceAll("[?#].*", "");
        File target = new File(directory, url.substring(url.lastIndexOf('/') + 1));
        return (directory.isDirectory() || directory.mkdirs()) && file.renameTo(target) ? target.getPath() : null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getSource() {
        return 2;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getFilePath() {
        return localPath;
    }

    @Override
    public String getPath() {
        return localPath;
    }

    @Override
    public String getFolderPath() {
        return new File(localPath).getParent();
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public long getCreateTime() {
        return new File(localPath).lastModified();
    }

    @Override
    public void setLocalPath(String path) {
        localPath = path;
    }
}
