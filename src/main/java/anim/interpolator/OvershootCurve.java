/*
 * Final OvershootInterpolator subclass that forwards factor as the platform tension, which sets
 * how far the curve overshoots.
 */
package anim.interpolator;

import android.view.animation.OvershootInterpolator;

public final class OvershootCurve extends OvershootInterpolator {

    public OvershootCurve(float factor) {
        super(factor);
    }
}
