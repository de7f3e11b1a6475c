/*
 * Describes how control points are drawn: a resource path and point size, plus the display width,
 * height and density the points are placed against.
 */
package app.sticker.state;

/**
 * 控制点参数
 */
public class ParamControlPoint extends ParamBase {

    /**
     * 文件路径
     */
    public String resPath;

    public float pointSize = 3f;
    public int displayWidth;
    public int displayHeight;
    public float screenDensity;

    @Override
    public String toString() {
        return "resPath: " + resPath + "#pointSize: " + pointSize +
                "#controlPoint: scale: displayWidth: " + displayWidth +
                "displayHeight: " + displayHeight + "screenDensity: " + screenDensity;
    }

    /**
     * Tests for null only, so an empty string still counts as a set path.
     */
    public boolean isPathNull() {
        return resPath == null;
    }

}
