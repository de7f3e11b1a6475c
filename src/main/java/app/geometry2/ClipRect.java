/*
 * Pixel clip rectangle that can be built from, and turned back into, a four-int array ordered
 * left, top, width, height.
 */
package app.geometry2;

/**
 * 剪切的矩形框信息(像素点)
 *
 */
public class ClipRect {

    /**
     * 剪切窗口左上角坐标
     */
    public int left;
    public int top;

    /**
     * 剪切的宽和高
     */
    public int width;
    public int height;

    public ClipRect() {
    }

    public ClipRect(int[] clipRect) {
        if (clipRect.length < 4) {
            // An array shorter than four leaves every field zero, so isValid returns false.
            return;
        }
        this.left = clipRect[0];
        this.top = clipRect[1];
        this.width = clipRect[2];
        this.height = clipRect[3];
    }

    public boolean isValid() {
        // Only the size is checked; a negative left or top still passes.
        return width > 0 && height > 0;
    }

    public void copyFrom(ClipRect another) {
        this.left = another.left;
        this.top = another.top;
        this.width = another.width;
        this.height = another.height;
    }

    public int[] toArray() {
        return new int[]{left, top, width, height};
    }
}
