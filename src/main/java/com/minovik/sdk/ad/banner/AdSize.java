// The Minovik mediation SDK (the project's own mediation): the banner sizes (dp).
package com.minovik.sdk.ad.banner;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    /** Full width; the height follows the width. */
    public static final AdSize ADAPTIVE = new AdSize(-1, 50, "ADAPTIVE");

    private final int width;
    private final int height;
    private final String description;

    private AdSize(int width, int height, String description) {
        this.width = width;
        this.height = height;
        this.description = description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDescription() {
        return description;
    }
}
