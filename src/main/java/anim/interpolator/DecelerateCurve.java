/*
 * Final DecelerateInterpolator subclass that forwards factor unchanged; a larger factor gives a
 * stronger ease-out.
 */
package anim.interpolator;

import android.view.animation.DecelerateInterpolator;

public final class DecelerateCurve extends DecelerateInterpolator {

    public DecelerateCurve(float factor) {
        super(factor);
    }
}
