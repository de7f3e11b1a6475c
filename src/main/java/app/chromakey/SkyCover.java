/*
 * Pairs a drawable resource id, which the adapter shows as a thumbnail, with the path it reports
 * when that cover is picked.
 */
package app.chromakey;

public final class SkyCover {
    public final String coverPath;
    public final int coverResId;

    public SkyCover(int coverResId, String coverPath) {
        this.coverResId = coverResId;
        this.coverPath = coverPath;
    }

    public final String getCoverPath() {
        return this.coverPath;
    }

    public final int getCoverResId() {
        return this.coverResId;
    }
}
