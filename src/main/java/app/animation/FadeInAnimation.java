/*
 * Fades a view in by animating its alpha from a chosen start value up to full opacity, over 300 ms
 * at a constant rate, and hands the result back as a one-element array through the provider
 * contract.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * @Desc 淡入动画
 */
public final class FadeInAnimation implements AnimatorProvider {

    /**
     * Starting alpha of the fade; for example 0.5 gives a fade from 0.5 to 1.0.
     */
    public final float alpha;

    static {
        new Companion(null);
    }

    public FadeInAnimation(float alpha) {
        this.alpha = alpha;
    }

    /**
     * When bit 0 of the mask is set, the passed alpha is ignored and 0 is used, so the fade starts
     * fully transparent.
     */
    public FadeInAnimation(float alpha, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0.0f : alpha);
    }

    @Override
    public Animator[] createAnimators(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha, 1.0f);

        Intrinsics.checkExpressionValueIsNotNull(animator, "animator");
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return new Animator[]{
                animator
        };
    }

    public static final class Companion {

        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

    }

}
