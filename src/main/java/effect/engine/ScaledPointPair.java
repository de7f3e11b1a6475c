/*
 * Final fields hold a start point, an end point and a ratio; the PointF objects are stored as
 * given, not copied.
 */
package effect.engine;

import android.graphics.PointF;

/**
 * point pair plus scale ratio
 */
public class ScaledPointPair {
    public final PointF start;
    public final PointF end;
    public final float ratio;

    public ScaledPointPair(PointF start, PointF end, float ratio) {
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }
}
