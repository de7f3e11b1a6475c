/*
 * Non-final PathInterpolator subclass for a cubic Bezier from (0,0) to (1,1) through the two given
 * control points.
 */
package anim.interpolator;

import android.view.animation.PathInterpolator;

public class PathCurve extends PathInterpolator {

    public PathCurve(float controlX1, float controlY1, float controlX2, float controlY2) {
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
