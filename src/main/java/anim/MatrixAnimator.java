/*
 * Animates an android Matrix toward a target over 300 ms with deceleration. The constructor
 * creates one reusable 0-to-1 ValueAnimator with this object as its update listener. animateTo
 * cancels any running run, snapshots the nine start and end entries and their deltas, then starts.
 * Each frame writes the interpolated entries into the caller's start matrix and hands it to the
 * listener.
 */
package anim;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

public class MatrixAnimator implements ValueAnimator.AnimatorUpdateListener {

    // Matrix used in the animation, delivered in updateListener
    // and set to client.
    public Matrix matrix;
    /**
     * Runs 0 to 1; its animated value is the fraction t used by onAnimationUpdate.
     */
    public ValueAnimator animator;

    // Listener which delivers animated matrix to
    // the target.
    public MatrixUpdateListener listener;

    /**
     * Nine slots each, the size Matrix.getValues and setValues use; allocated once and reused by
     * every animation.
     */
    public float deltas[];
    public float startValues[];
    public float endValues[];
    public float currentValues[];

    public boolean isAnimating() {
        return (animator.isRunning());
    }

    public void animateTo(final Matrix fromMatrix,
                          final Matrix toMatrix, final MatrixUpdateListener listener) {

        if (this.isAnimating()) {
            // Cancelled first so frames of the old run do not read the arrays while they are
            // overwritten.
            this.stopAnimation();
        }

        this.listener = listener;

        // The caller's matrix itself is changed by each frame, not a copy.
        matrix = fromMatrix;
        matrix.getValues(startValues);
        toMatrix.getValues(endValues);

        for (int i = 0; i < 9; ++i) {
            deltas[i] = endValues[i] - startValues[i];
        }

        animator.start();
    }

    public void stopAnimation() {
        animator.cancel();
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {

        // Entry = start + t * delta: start 1, end 3 at t 0.5 gives 2; the interpolator makes t
        // rise fast then slow.
        final float rawT = (Float) animation.getAnimatedValue();

        for (int i = 0; i < 9; ++i) {
            currentValues[i] = startValues[i] + rawT * deltas[i];
        }

        matrix.setValues(currentValues);

        // With no listener the matrix is still updated in place.
        if (this.listener != null) {
            this.listener.onMatrixUpdate(matrix);
        }
    }

    public MatrixAnimator() {
        matrix = null;
        listener = null;
        deltas = new float[9];
        startValues = new float[9];
        endValues = new float[9];
        currentValues = new float[9];

        // One 300 ms decelerating run per animateTo call.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
    }
}
