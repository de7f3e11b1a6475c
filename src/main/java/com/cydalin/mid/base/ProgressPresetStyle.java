package com.cydalin.mid.base;

/**
 * The preset looks of a progress-bar clip: bar height, corner radius and thumbnail size in pixels,
 * the bar width as a ratio of the video width, and the colours.
 */
public enum ProgressPresetStyle {
    PresetStyle1("slug_progress_style_1", 24, 12, 64, 0.9, 0xFF5C5C5C, 0xFFFFFFFF),
    PresetStyle2("slug_progress_style_2", 16, 0, 56, 1.0, 0x66000000, 0xFFFFD400),
    PresetStyle3("slug_progress_style_3", 32, 16, 72, 0.8, 0xFF2B2B2B, 0xFF19D5C6);

    public final String slug;
    public final int height;
    public final int radius;
    public final int thumbSize;
    public final double widthRatio;
    public final int bgColor;
    public final int fillColor;

    ProgressPresetStyle(String slug, int height, int radius, int thumbSize, double widthRatio, int bgColor, int fillColor) {
        this.slug = slug;
        this.height = height;
        this.radius = radius;
        this.thumbSize = thumbSize;
        this.widthRatio = widthRatio;
        this.bgColor = bgColor;
        this.fillColor = fillColor;
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    /** No cover drawable ships for the presets. */
    public int getCoverImageDrawableRes() {
        return 0;
    }

    /** The preset with that slug; the first one for an unknown or missing slug. */
    public static ProgressPresetStyle fromSlug(String slug) {
        for (ProgressPresetStyle s : values()) {
            if (s.slug.equals(slug)) return s;
        }
        return PresetStyle1;
    }
}
