/*
 * Contract for building the animators that play on a given view.
 */
package app.animation;

import android.animation.Animator;
import android.view.View;

/**
 * @Desc 动画提供者
 */
public interface AnimatorProvider {

    Animator[] createAnimators(View view);

}
