package chromakey;

/**
 * One preset sky of the sky replace grid: its thumbnail drawable and the sky image path it applies.
 */
public final class PresetItem {
    public final int coverResId;
    public final String path;

    public PresetItem(int coverResId, String path) {
        this.coverResId = coverResId;
        this.path = path;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public String getPath() {
        return path;
    }
}
