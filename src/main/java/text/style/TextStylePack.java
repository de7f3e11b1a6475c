package text.style;

/**
 * A preset text style of the style panel: fill, label (background), border and shadow colours, the
 * border width and the shadow size in dp. A colour or size of 0 means "off".
 */
public final class TextStylePack {
    private final int fillColor;
    private final int backgroundColor;
    private final int borderColor;
    private final int shadowColor;
    private final int borderWidth;
    private final int shadowSize;

    public TextStylePack(int fillColor, int backgroundColor, int borderColor, int shadowColor, int borderWidth, int shadowSize) {
        this.fillColor = fillColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.shadowColor = shadowColor;
        this.borderWidth = borderWidth;
        this.shadowSize = shadowSize;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getShadowSize() {
        return shadowSize;
    }
}
