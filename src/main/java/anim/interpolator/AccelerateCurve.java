/*
 * Final subclass of AccelerateInterpolator that passes its factor unchanged to the platform curve.
 */
package anim.interpolator;

import android.view.animation.AccelerateInterpolator;

public final class AccelerateCurve extends AccelerateInterpolator {

    public AccelerateCurve(float factor) {
        super(factor);
    }
}
