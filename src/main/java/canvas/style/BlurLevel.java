package canvas.style;

/**
 * One blur strength offered on the canvas blur list: its preview icon and its percentage.
 */
public final class BlurLevel {

    private final int iconRes;
    private final int value;

    public BlurLevel(int iconRes, int value) {
        this.iconRes = iconRes;
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getValue() {
        return value;
    }
}
