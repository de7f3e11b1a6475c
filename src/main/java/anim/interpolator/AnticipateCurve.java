/*
 * Final AnticipateInterpolator subclass that passes factor unchanged to the platform constructor
 * as its tension.
 */
package anim.interpolator;

import android.view.animation.AnticipateInterpolator;

public final class AnticipateCurve extends AnticipateInterpolator {

    public AnticipateCurve(float factor) {
        super(factor);
    }
}
