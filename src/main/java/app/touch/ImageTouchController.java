/*
 * Turns touch events on a View into a pan, pinch-zoom and rotate transform held in a Matrix.
 * onTouch filters events and routes them to handleSingleTouch or handleMultiTouch, which change
 * the matrix in small steps; each handled event then calls the update listener, which by default
 * invalidates the view. When fingers lift, constrainToBounds or toggleZoom hands a target matrix
 * to the MatrixAnimator, and touch is swallowed until it finishes.
 */
package app.touch;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import anim.LineSegment;
import anim.MatrixAnimator;
import anim.MatrixUpdateListener;
import util.ScreenUtils;

public class ImageTouchController implements View.OnTouchListener {


    /**
     * Shared by all instances: the first constructor converts touchSlop from 50 dp to pixels and
     * clears this flag, so the conversion happens once per process.
     */
    public static boolean needsSlopInit = true;
    public static int touchSlop = 50;


    public Matrix matrix = null;

    public float downX;
    public float downY;
    /**
     * Down time of the last recorded single-finger press; a new press within 300 ms of it and near
     * downX/downY counts as a double tap.
     */
    public long lastDownTime;

    public RectF limitRect = null;

    public boolean singleTouchEnabled;
    public boolean multiTouchEnabled;
    public boolean boundsEnabled;
    public boolean translateEnabled;
    public boolean rotateEnabled;
    public boolean scaleEnabled;

    /**
     * After every move, startFingers is overwritten by currentFingers, so each move applies only
     * the change since the previous event; one finger is stored with both ends on the touch point.
     */
    public LineSegment startFingers = new LineSegment();
    public LineSegment currentFingers = new LineSegment();

    /**
     * Set on a one-finger ACTION_DOWN and cleared when a second finger joins, so after a pinch the
     * remaining finger's events are ignored rather than panning from stale points.
     */
    public boolean singleFingerActive = false;
    /**
     * True from ACTION_DOWN until UP or CANCEL; onTouch drops events while it is false, and a
     * running animation clears it.
     */
    public boolean gestureActive = false;

    public float minScale = 0.2f;
    public float maxScale = 3.0f;
    /**
     * Zoom applied so far, tracked apart from the matrix; rotation and translation do not change
     * it.
     */
    public float currentScale = 1.0f;

    public MatrixAnimator animator = null;

    public View view = null;

    /**
     * new Handler() binds to the constructing thread's Looper, so the controller must be built on
     * a thread that has one.
     */
    public Handler handler = new Handler();

    public MatrixUpdateListener updateListener = null;

    public View.OnTouchListener userTouchListener = null;

    public ImageTouchController(View v) {
        this.matrix = new Matrix();
        this.animator = new MatrixAnimator();

        this.view = v;
        v.setOnTouchListener(this);

        if (needsSlopInit) {
            touchSlop = ScreenUtils.dpToPx(v.getContext(), touchSlop);
            needsSlopInit = false;
        }

        setTouchEnabled(true, true);
        setTransformEnabled(true, true, true);
        setBoundsEnabled(true);
    }

    public final void constrainToBounds() {

        // Zoomed out below 1: skip edge fitting and animate back to identity.
        if (currentScale < 1) {

            animateToIdentity();
            return;
        }

        float deltaY;
        float deltaX;

        float width = view.getWidth();
        float height = view.getHeight();

        RectF rect = new RectF(0, 0, width, height);
        if (limitRect != null) {

            rect.set(limitRect);
        }
        Matrix m = this.matrix;
        m.mapRect(rect);

        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        // If the mapped content is shifted right while its right edge overhangs, content wider
        // than the view is aligned to the left edge and narrower content to the right edge; the
        // second branch mirrors this for a leftward shift. Example: width 1000, left 100, right
        // 1300 gives deltaX -100. Content that overhangs both sides or neither is not moved. The
        // vertical pass below applies the same rule to the height.
        if (left > 0 && right > width) {

            if (width < right - left) {

                deltaX = -1 * left;
            } else {
                deltaX = width - right;
            }
        } else {

            if (left < 0 && right < width) {

                if (width < right - left) {

                    deltaX = width - right;
                } else {
                    deltaX = -1 * left;
                }
            } else {
                deltaX = 0;
            }
        }
        if (top > 0 && bottom > height) {

            if (height < bottom - top) {

                deltaY = 0 - top;
            } else {
                deltaY = height - bottom;
            }
        } else {

            if (top < 0 && bottom < height) {

                if (height < bottom - top) {

                    deltaY = height - bottom;
                } else {
                    deltaY = 0 - top;
                }
            } else {
                deltaY = 0;
            }
        }
        if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
            Matrix m2 = new Matrix(matrix);
            m2.postTranslate(deltaX, deltaY);
            animateMatrixTo(m2);
        }
    }

    public void setBoundsEnabled(boolean enabled) {

        this.boundsEnabled = enabled;
    }

    public void setTouchEnabled(boolean singleTouchEnabled,
                                boolean multiTouchEnabled) {

        this.singleTouchEnabled = singleTouchEnabled;
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public void setTransformEnabled(boolean translateEnabled,
                                    boolean scaleEnabled, boolean rotateEnabled) {

        this.translateEnabled = translateEnabled;
        this.scaleEnabled = scaleEnabled;
        this.rotateEnabled = rotateEnabled;
    }

    public Matrix getMatrix() {

        return matrix;
    }

    public final MatrixUpdateListener getUpdateListener() {
        if (updateListener == null) {
            updateListener = new MatrixUpdateListener() {

                @Override
                public void onMatrixUpdate(Matrix m) {

                    view.invalidate();
                }
            };
        }
        return updateListener;
    }

    public final boolean toggleZoom() {
        // From the untransformed state, zoom to maxScale about the view centre; setScale replaces
        // the copy's contents, so the target is a pure scale. Any other state, even a pan at scale
        // 1, animates back to identity.
        if (matrix.isIdentity()) {

            Matrix m = new Matrix(matrix);
            m.setScale(maxScale, maxScale, view.getWidth() / 2.0f,
                    view.getHeight() / 2.0f);
            animateMatrixTo(m);
            currentScale = maxScale;
        } else {
            this.animateToIdentity();
        }
        return true;
    }

    public final boolean handleMultiTouch(MotionEvent e) {

        // Masking with ACTION_MASK drops the pointer index, so POINTER_DOWN and POINTER_UP from any
        // finger match.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:

                startFingers.setPoints(e.getX(0), e.getY(0), e.getX(1),
                        e.getY(1));
                break;

            case MotionEvent.ACTION_MOVE:

                currentFingers.setPoints(e.getX(0), e.getY(0), e.getX(1),
                        e.getY(1));

                if (translateEnabled) {

                    float xc = currentFingers.centerXDelta(startFingers);
                    float yc = currentFingers.centerYDelta(startFingers);
                    matrix.postTranslate(xc, yc);
                }

                if (scaleEnabled) {

                    float scale = currentFingers.lengthRatio(startFingers);
                    matrix.postScale(scale, scale, currentFingers.getCenterX(),
                            currentFingers.getCenterY());
                    // currentScale accumulates each step's factor; past maxScale or below
                    // minScale, a compensating postScale about the same centre removes the excess.
                    // Example: 2.5 times 1.6 gives 4.0, so 0.75 more is applied and the net step
                    // is 1.2, ending at 3.0.
                    currentScale *= scale;

                    System.out.println("jdoe scale=" + scale + " mScale=" + currentScale);

                    if (currentScale > maxScale) {

                        scale = maxScale / currentScale;
                        matrix.postScale(scale, scale,
                                currentFingers.getCenterX(),
                                currentFingers.getCenterY());
                        currentScale = maxScale;
                    }

                    if (currentScale < minScale) {

                        scale = minScale / currentScale;
                        matrix.postScale(scale, scale,
                                currentFingers.getCenterX(),
                                currentFingers.getCenterY());
                        currentScale = minScale;
                    }
                }

                if (rotateEnabled) {

                    float angle = currentFingers.angleDifference(startFingers);
                    matrix.postRotate(angle, currentFingers.getCenterX(),
                            currentFingers.getCenterY());
                }

                startFingers.copyFrom(currentFingers);
                break;

            // Lifting one of two fingers ends the pinch, so edges are refitted here; onTouch then
            // ignores the remaining finger.
            case MotionEvent.ACTION_POINTER_UP:

                if (boundsEnabled) {
                    this.constrainToBounds();
                }
                break;
        }
        return true;
    }

    public final boolean handleSingleTouch(MotionEvent e) {

        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Double tap: the pending single-tap runnable is removed and zoom toggles;
                // lastDownTime and the down position are not updated on this path.
                if (e.getDownTime() - lastDownTime < 300
                        && Math.abs(downX - e.getX(0)) < touchSlop
                        && Math.abs(downY - e.getY(0)) < touchSlop) {
                    handler.removeCallbacks(tapRunnable);
                    return this.toggleZoom();
                }

                lastDownTime = e.getDownTime();
                downX = e.getX(0);
                downY = e.getY(0);
                startFingers.setPoints(downX, downY, downX, downY);
                break;

            case MotionEvent.ACTION_MOVE:

                float x = e.getX(0);
                float y = e.getY(0);
                currentFingers.setPoints(x, y, x, y);

                if (translateEnabled) {

                    float xc = currentFingers.centerXDelta(startFingers);
                    float yc = currentFingers.centerYDelta(startFingers);
                    matrix.postTranslate(xc, yc);
                }

                startFingers.copyFrom(currentFingers);

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (boundsEnabled) {

                    this.constrainToBounds();
                }

                // A press shorter than 300 ms that stayed within touchSlop is a tap; tapRunnable
                // is delayed 300 ms so a following press can still remove it as part of a double
                // tap.
                if (e.getEventTime() - e.getDownTime() < 300) {
                    if (Math.abs(downX - e.getX(0)) < touchSlop
                            && Math.abs(downY - e.getY(0)) < touchSlop) {

                        handler.postDelayed(tapRunnable, 300);
                    }
                }
                break;

            default:
                return false;
        }
        return true;
    }

    public final boolean trackGestureState(MotionEvent e) {

        // Returns the state before this event, except that DOWN always passes; UP and CANCEL clear
        // the flag but return its earlier value, so a gesture's last event is still handled.
        boolean event = gestureActive;
        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:

                gestureActive = true;
                event = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                gestureActive = false;
                break;
        }
        return event;
    }

    public boolean isAnimating() {
        return animator.isAnimating();
    }

    public void reset() {

        // Replaces the matrix with a new identity object without notifying the listener or
        // touching the animator; a Matrix obtained earlier from getMatrix keeps its old values.
        matrix = new Matrix();
        currentScale = 1.0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (userTouchListener != null) {
            userTouchListener.onTouch(v, event);
        }
        // While an animation runs, every event is consumed and the gesture is marked over, so
        // touch resumes only with a new ACTION_DOWN after the animation ends.
        if (animator.isAnimating()) {
            gestureActive = false;
            return true;
        }

        boolean track = trackGestureState(event);
        if (!track) {
            return true;
        }
        boolean handled = false;
        switch (event.getPointerCount()) {

            case 1:

                if (!singleTouchEnabled) {
                    return true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        singleFingerActive = true;
                    } else {
                        if (!singleFingerActive) {
                            return true;
                        }
                    }
                }
                handled = this.handleSingleTouch(event);
                break;

            case 2:

                if (!multiTouchEnabled) {
                    return true;
                }
                if (singleFingerActive) {
                    singleFingerActive = false;
                }
                handled = this.handleMultiTouch(event);
                break;
        }
        if (handled) {
            this.getUpdateListener().onMatrixUpdate(matrix);
        }
        return true;
    }

    public Runnable tapRunnable = new Runnable() {

        @Override
        public void run() {
            if (isIgnoringTouch()) {
                return;
            }
        }
    };

    public void setLimitRect(RectF rect) {
        limitRect = rect;
    }

    public void setMaxScale(float scale) {
        this.maxScale = scale;
    }

    public void setUserTouchListener(View.OnTouchListener userTouchListener) {
        // onTouch forwards to this listener, so registering the controller itself would recurse
        // without end.
        if (userTouchListener == this) {
            return;
        }
        this.userTouchListener = userTouchListener;
    }

    public final void animateMatrixTo(Matrix destination) {
        animator.animateTo(matrix, destination, getUpdateListener());
    }

    public void animateToIdentity() {

        this.animateMatrixTo(new Matrix());
        // currentScale is reset at once, before the animation reaches identity.
        currentScale = 1.0f;
    }

    public final boolean isIgnoringTouch() {
        return false;
    }
}
