package chromakey;

/**
 * One sky replacement asked of the dispatcher: the clip (by mid), the media it starts from and the
 * sky image to put in. id is -1 until the dispatcher assigns one; a request that already carries an
 * id replaces the earlier one of that id.
 */
public final class SkyReplaceRequest {
    public final int mid;
    public final String sourcePath;
    public final String skyPath;
    public final boolean isImage;
    public int id = -1;

    public SkyReplaceRequest(int mid, String sourcePath, String skyPath, boolean isImage) {
        this.mid = mid;
        this.sourcePath = sourcePath;
        this.skyPath = skyPath;
        this.isImage = isImage;
    }

    public int getMid() {
        return mid;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getSkyPath() {
        return skyPath;
    }

    public boolean isImage() {
        return isImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
