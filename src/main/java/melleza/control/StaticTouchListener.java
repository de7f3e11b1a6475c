/*
 * Applies finger gestures to every cell in cellViews at once, moving, scaling and rotating each
 * cell's front image view and stroke view together. onTouch hands each event first to the
 * TouchDispatcher, built around mTransformGesture, whose listener runs transformView on each view;
 * onTouch then does one-finger drags itself from lastX, lastY and the tracked pointer, skipping
 * them while the dispatcher reports a gesture. A positive edgeThreshold limits how far views can
 * be dragged off screen, and pivot changes are offset by translation so views do not jump.
 */
package melleza.control;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.melleza.bean.TransformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于静态模板选图后的图片编辑交互类
 * 支持手势：
 * 1.单个手指：移动
 * 2.两个手指：放大、旋转、移动
 */
public class StaticTouchListener implements View.OnTouchListener {

    /**
     * When false, onTouch still feeds the dispatcher and gesture detector but skips its own drag
     * handling.
     */
    public boolean touchEnabled = true;
    public float lastX;
    public float lastY;
    /**
     * Zero or less disables the edge checks in translateView; a positive value is the visible
     * width or height below which further movement off screen is blocked.
     */
    public float edgeThreshold = 0.0f;
    /**
     * -1 means no pointer is tracked, so ACTION_MOVE finds no index and moves nothing.
     */
    public int activePointerId = -1;
    public Rect visibleRect = new Rect();

    public GestureDetector gestureDetector;
    public TouchDispatcher touchDispatcher;

    public float lastDistance = 0;
    /**
     * Scale from the previous transformView call, 0 until the first; it is shared by all views, so
     * with several cells each ratio is taken against the view handled just before.
     */
    public float lastScale = 0;
    public PointF midPoint = new PointF();
    /**
     * 0 when idle, 2 after ACTION_DOWN, 1 once updateScale sees the first two pointers more than 5
     * px apart; up, cancel and pointer-up events reset it to 0.
     */
    public int touchMode = 0;
    /**
     * Running product of scale ratios from updateScale, accepted only while it stays below 4.
     */
    public float totalScale = 1.0f;
    public List<IStaticCellView> cellViews = new ArrayList<>();

    public TransformGesture mTransformGesture = new TransformGesture();

    public StaticTouchListener() {

        touchDispatcher = new TouchDispatcher(mTransformGesture);

        mTransformGesture.setListener(new TransformGesture.TransformListener() {
            @Override
            public void onTransform(View v, TransformInfo transformInfo, MotionEvent e) {
                // Every cell gets the same TransformInfo, so front and stroke views move, scale
                // and rotate in step.
                for (IStaticCellView cellView : cellViews) {
                    View view = cellView.getFrontStaticImageView();
                    if (view != null) {
                        transformView(view, transformInfo, e);
                    }

                    View strokeImageView = cellView.getStrokeImageView();
                    if (strokeImageView != null) {
                        transformView(strokeImageView, transformInfo, e);
                    }
                }

            }
        });

    }

    public final void translateView(View v, float deltaX, float deltaY) {
        float[] vec = {deltaX, deltaY};
        // The matrix applies the view's scale and rotation but not its translation, so with scale
        // 2 and rotation 90 a delta of (10, 0) becomes (0, 20).
        v.getMatrix().mapVectors(vec);
        deltaX = vec[0];
        deltaY = vec[1];
        // Since v is scaled translate deltas are also scaled
        if (edgeThreshold <= 0) {
            v.setTranslationX(v.getTranslationX() + deltaX);
            v.setTranslationY(v.getTranslationY() + deltaY);
        } else {
            // Restrict allowed translation so that only edgeThreshold pixels are visible at the edge
            if (!isBlockedHorizontally(v, deltaX)) {
                v.setTranslationX(v.getTranslationX() + deltaX);
            }
            // Each axis is tested separately, so a drag blocked horizontally still moves the view
            // vertically.
            if (!isBlockedVertically(v, deltaY)) {
                v.setTranslationY(v.getTranslationY() + deltaY);
            }
        }
    }

    /**
     * Scale and rotation act around the pivot, so moving the pivot alone shifts the view; mapping
     * the local origin before and after and subtracting the difference from translation cancels
     * that. Example: scale 2, pivot moving from (0, 0) to (50, 0) maps the origin from (0, 0) to
     * (-50, 0), so translationX grows by 50.
     */
    public final void setPivotKeepPosition(final View view, final float newPivotX, final float newPivotY) {
        if (view.getPivotX() != newPivotX || view.getPivotY() != newPivotY) {
            // Calculate the origin position relative to the entire parent
            final float[] originOld = {0.0f, 0.0f};
            view.getMatrix().mapPoints(originOld);

            view.setPivotX(newPivotX);
            view.setPivotY(newPivotY);

            // Calculate the origin position relative to the entire parent
            final float[] originNew = {0.0f, 0.0f};
            view.getMatrix().mapPoints(originNew);

            // delta of newOrigin to oldOrigin
            float dx = originNew[0] - originOld[0];
            float dy = originNew[1] - originOld[1];

            // this keeps the view at same location
            view.setTranslationX(view.getTranslationX() - dx);
            view.setTranslationY(view.getTranslationY() - dy);
        }
    }

    /**
     * Needs at least two pointers in the event.
     */
    public final void computeMidPoint(PointF mid, MotionEvent ev) {
        mid.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
    }

    public final void transformView(View view, TransformInfo info, MotionEvent e) {
        // Initialize lastScale on the first transform
        float scale = view.getScaleX() * info.deltaScale ;
        if (lastScale <= 0) {
            lastScale = scale;
        }
        // Clamped to the range in TransformInfo, e.g. scale 1.5 times deltaScale 1.2 gives 1.8,
        // cut to 1.6 if maximumScale is 1.6.
        scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));

        // Moving the pivot first, with position kept, makes the scale and rotation below act
        // around the pivot given in TransformInfo.
        setPivotKeepPosition(view, info.pivotX, info.pivotY);
        translateView(view, info.deltaX, info.deltaY);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Passes the ratio to the previous scale, e.g. 1.8 after 1.5 gives 1.2.
        updateScale(e, false, scale / lastScale);
        lastScale = scale;
        view.setRotation(normalizeAngle(view.getRotation() + info.deltaAngle));
    }

    /**
     * Enters mode 1 once the first two pointers are over 5 px apart, then, unless decompose is
     * true, records midpoint and distance and multiplies scaleDelta into totalScale only while the
     * product stays under 4: totalScale 3 times 1.2 gives 3.6 and is kept, but 3.6 times 1.2 is
     * 4.32 and is refused.
     */
    public final void updateScale(MotionEvent e, boolean decompose, float scaleDelta) {

        if (touchMode != 1) {
            lastDistance = this.getPointerDistance(e);
            if (lastDistance > 5f) {
                touchMode = 1;
            }
        }
        if (!decompose) {
            if (touchMode == 1) {
                float newDist = this.getPointerDistance(e);
                if (newDist > 5f) {
                    computeMidPoint(midPoint, e);
                    lastDistance = newDist;
                    if (totalScale * scaleDelta < 4) {
                        totalScale *= scaleDelta;
                    } else {
                        scaleDelta = 1;
                    }
                }
            }
        }
    }

    /**
     * getLocalVisibleRect puts the on-screen part of v, in v's own coordinates, into visibleRect
     * and returns false when none shows. Example with edgeThreshold 20: a 300 px view dragged
     * right until only its left 15 px show has visibleRect.right 15, so further right moves are
     * blocked while left moves pass because visibleRect.left is 0. A rotated parent skips the
     * check and a missing parent blocks.
     */
    public final boolean isBlockedHorizontally(View v, float deltaX) {
        // Blocked when the view is not visible
        if (!v.getLocalVisibleRect(visibleRect))
            return true;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent == null)
            return true;
        // Only a non-rotated parent is restricted
        if (parent.getRotation() != 0)
            return false;
        if (deltaX > 0) {
            // component already placed fully outside screen
            if (visibleRect.right < edgeThreshold)
                return true;
        } else if (deltaX < 0) {
            // component already placed fully outside screen
            if (visibleRect.left > 0 && (visibleRect.right - visibleRect.left) < edgeThreshold)
                return true;
        }
        return false;
    }

    /**
     * Same test as isBlockedHorizontally on the vertical axis, using top and bottom of the visible
     * rectangle.
     */
    public final boolean isBlockedVertically(View v, float deltaY) {
        // Blocked when the view is not visible
        if (!v.getLocalVisibleRect(visibleRect))
            return true;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent == null)
            return true;
        // Only a non-rotated parent is restricted
        if (parent.getRotation() != 0)
            return false;
        if (deltaY > 0) {
            // component already placed fully outside screen
            if (visibleRect.bottom < this.edgeThreshold)
                return true;
        } else if (deltaY < 0) {
            // component already placed fully outside screen
            if (visibleRect.top > 0 && (visibleRect.bottom - visibleRect.top) < edgeThreshold)
                return true;
        }
        return false;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show up on the next
     * event.
     */
    public void setCellViews(List<IStaticCellView> cellViews) {
        this.cellViews = cellViews;
    }

    /**
     * Toggles only the transform gesture; one-finger drags in onTouch follow touchEnabled instead.
     */
    public void setTransformEnabled(boolean enabled) {
        mTransformGesture.setEnabled(enabled);
    }


    /**
     * Distance between the first two pointers; any exception, such as from a missing second
     * pointer, gives 0, which stays under updateScale's 5 px threshold.
     */
    public final float getPointerDistance(MotionEvent event) {
        float distanceAcross;
        try {
            float x = event.getX(0) - event.getX(1);
            float x2 = x * x;
            float y = event.getY(0) - event.getY(1);
            distanceAcross = (float) Math.sqrt(Math.abs(x2) + Math.abs(y * y));
            return distanceAcross;
        } catch (Exception e) {
            return 0.0f;
        }
    }


    /**
     * Always returns true so the view keeps receiving the rest of the touch stream; the dispatcher
     * and gesture detector see every event, even when touchEnabled is false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchDispatcher.dispatchTouch(v, event);

        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        if (!touchEnabled) {
            return true;
        }

        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        // Masking drops the pointer index bits so pointer-up events for any finger reach their
        // case.
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                touchMode = 2;
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The index of the finger going up is packed into the action bits, e.g. the second
                // finger lifting gives index 1.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // If this was our active pointer going up choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Resetting lastX and lastY to the remaining finger stops the next move from
                    // jumping by the gap between the two fingers.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                touchMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Looked up by id, since indices shift as other fingers go down or up; -1 means
                // the tracked pointer is absent from this event.
                final int dragPointerIndex = event.findPointerIndex(activePointerId);
                if (dragPointerIndex == -1) {
                    break;
                }
                final float dragX = event.getX(dragPointerIndex);
                final float dragY = event.getY(dragPointerIndex);

                // Only move if the dispatcher isn't handling a gesture.
                if (touchDispatcher.isHandlingGesture()) {
                    break;
                }

                // Every cell's front and stroke views get the same finger delta, e.g. a move from
                // x 100 to 112 shifts each by 12 px before translateView maps it through that
                // view's own scale and rotation.
                for (IStaticCellView cellView : cellViews) {
                    View view = cellView.getFrontStaticImageView();
                    if (view != null) {
                        // Each move adds only the offset since the previous event.
                        translateView(view, dragX - lastX, dragY - lastY);
                    }

                    View strokeImageView = cellView.getStrokeImageView();
                    if (strokeImageView != null) {
                        translateView(strokeImageView, dragX - lastX, dragY - lastY);
                    }

                }
                // Stored as the base for the delta of the next move.
                lastX = dragX;
                lastY = dragY;
                break;
        }
        return true;
    }

    /**
     * Folds by one turn only: 200 becomes -160 and -190 becomes 170, while 600 becomes 240 and
     * stays out of range.
     */
    public final float normalizeAngle(float angle) {
        if (angle > 180f) {
            angle -= 360f;
        } else if (angle < -180f) {
            angle += 360f;
        }
        return angle;
    }

}
