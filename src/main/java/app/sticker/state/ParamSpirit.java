/*
 * 2D portrait effect: four bitmaps (original, mask, effect and background), a grid size, a
 * strength, an alpha and a point size, plus the direction and anchor settings.
 */
package app.sticker.state;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * 2D人像变形
 */
public class ParamSpirit extends ParamBase {

    public Bitmap origPic;
    public Bitmap maskPic;
    public Bitmap spiritPic;
    public Bitmap backgroundPic;
    public int sizeX;
    public int sizeY;
    public float strength = 0.5f;
    public float alpha = 1.0f;
    public float pointSize = 3.0f;
    /**
     * The inline note gives the two meanings; other values are not checked here.
     */
    public int spiritDivide = 1; // 0: 灵出去, 1: 灵进来
    /**
     * Defaults to x 1 and y 0.5.
     */
    public PointF anchor = new PointF(1, 0.5f);
    public boolean keepAspect = false;

    /**
     * True only when all four bitmaps are null; the numeric settings have no effect on it.
     */
    public boolean isEmpty() {
        return (origPic == null) &&
                (maskPic == null) &&
                (spiritPic == null) &&
                (backgroundPic == null);
    }

    @Override
    public String toString() {
        return "strength: " + strength + "#pointSize: " + pointSize + "#spiritDivide: " +
                spiritDivide + "#anchor.x: " + anchor.x + "#anchor.y: " + anchor.y +
                "alpha: " + alpha + "origianlPic: " + origPic + "maskPic: " + maskPic +
                "spiritPic: " + spiritPic + "backgroundPic: " + backgroundPic;
    }
}
