package theme;

/**
 * Colours a GIPHY panel theme gives its texts, icons, search query and "more by you" row.
 */
public abstract class ColorScheme {
    public abstract int getTextColor();

    public abstract int getImageColor();

    public abstract int getActiveImageColor();

    public abstract int getSearchQueryColor();

    public abstract int getMoreByYouBackColor();
}
