/*
 * Pulses the image's alpha between 1 and 0.5 while loading is true, with at most one
 * ValueAnimator, created only while the view is attached. setLoading starts or stops the pulse,
 * and attaching or detaching the view restarts or ends it.
 */
package com.soldaza.phone.ui.homepage.recommend;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A cover image that pulses (fades in and out) while its picture is loading; setLoading(false)
 * stops the pulse once the image is in.
 */
public class LoadingAnimationImageView extends AppCompatImageView {
    private ValueAnimator animator;
    /**
     * Starts true, so a new view pulses as soon as it is attached unless setLoading(false) comes
     * first.
     */
    private boolean loading = true;

    public LoadingAnimationImageView(Context context) {
        super(context);
    }

    public LoadingAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            startPulse();
        } else {
            stopPulse();
        }
    }

    private void startPulse() {
        // Prevents a second animator from running alongside the first; a call made before attach
        // is retried by onAttachedToWindow.
        if (animator != null || !isAttachedToWindow()) {
            return;
        }
        // Each 600 ms pass goes from 1 to 0.5, and reversing and repeating it gives a 1.2 s
        // fade-out-and-in cycle that never ends on its own.
        animator = ValueAnimator.ofFloat(1f, 0.5f);
        animator.setDuration(600);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        animator.start();
    }

    private void stopPulse() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Alpha is reset even when there is no animator, because a cancel leaves the alpha at
        // whatever value it had reached.
        setAlpha(1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading) {
            startPulse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pulse is stopped before super runs, so the infinite animator does not go on setting
        // alpha on a detached view.
        stopPulse();
        super.onDetachedFromWindow();
    }
}
