/*
 * Final AnticipateOvershootInterpolator subclass whose single factor goes unchanged to the
 * platform constructor as its tension.
 */
package anim.interpolator;

import android.view.animation.AnticipateOvershootInterpolator;

public final class AnticipateOvershootCurve extends AnticipateOvershootInterpolator {

    public AnticipateOvershootCurve(float factor) {
        super(factor);
    }
}
