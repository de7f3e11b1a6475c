/*
 * Receives each intermediate matrix that MatrixAnimator produces during an animation.
 */
package anim;

import android.graphics.Matrix;

public interface MatrixUpdateListener {
    void onMatrixUpdate(Matrix currentMatrix);
}
