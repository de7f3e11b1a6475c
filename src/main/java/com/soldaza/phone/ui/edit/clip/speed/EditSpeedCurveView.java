/*
 * Inflates the curve layout and wraps its BezierSpeedView, passing every curve callback on to the
 * one listener set through setOnBezierListener. Touch-driven scroll progress is also turned into a
 * frame count using the first clip given to setClips, so nothing is reported until clips are set.
 * Speed curves are handed to and read from the inner view. The offset is only stored here for
 * callers. close hides the view before notifying the close listener.
 */
package com.soldaza.phone.ui.edit.clip.speed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The curve editor shown over the timeline: a title, the curve (BezierSpeedView) and the play
 * line. Scrolling the play line reports the frame from the clip's left edge.
 */
public class EditSpeedCurveView extends FrameLayout {

    public interface CloseListener {
        void onClose();

        void onCancelled();
    }

    public interface OnUserScrollTimeLineFrameChangedListener {
        void onFrameChanged(long renderTimeFromLeft);
    }

    private final TextView titleView;
    private final BezierSpeedView bezierView;
    /**
     * Only the first entry is ever read: for the frame conversion and for seeding the curve.
     */
    private final List<MediaClip> clips = new ArrayList<>();
    private CloseListener closeListener;
    private BezierSpeedView.BezierSpeedListener bezierListener;
    private OnUserScrollTimeLineFrameChangedListener scrollListener;
    private float offset;

    public EditSpeedCurveView(Context context) {
        this(context, null);
    }

    public EditSpeedCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_speed_curve, this);
        titleView = findViewById(R.id.tv_speed_curve_title);
        bezierView = findViewById(R.id.bezier_speed_view);
        // The inner listener is installed once, here, so later setOnBezierListener calls only
        // change where events are forwarded, and each forward checks for a null target.
        bezierView.setListener(new BezierSpeedView.BezierSpeedListener() {
            @Override
            public void onScrollChanged(double progress, boolean byTouch) {
                if (bezierListener != null)
                    bezierListener.onScrollChanged(progress, byTouch);
                // Only user drags become frame reports. Progress (0 to 1) is scaled by the first
                // clip's trim length and rounded, e.g. 0.25 of a 120-frame trim gives frame 30.
                // With no clips nothing is reported.
                if (byTouch && scrollListener != null && !clips.isEmpty())
                    scrollListener.onFrameChanged(Math.round(progress * clips.get(0).getTrimLength()));
            }

            @Override
            public void onValueChanged(double curveValue) {
                if (bezierListener != null)
                    bezierListener.onValueChanged(curveValue);
            }

            @Override
            public void onModeChanged(int newMode) {
                if (bezierListener != null)
                    bezierListener.onModeChanged(newMode);
            }

            @Override
            public void onDragStart() {
                if (bezierListener != null)
                    bezierListener.onDragStart();
            }

            @Override
            public void onSpeedListChanged(TreeMap<Double, Double> speedList) {
                if (bezierListener != null)
                    bezierListener.onSpeedListChanged(speedList);
            }
        });
    }

    public void setClips(List<MediaClip> list) {
        // The list is replaced by a copy of the given entries; null leaves it empty.
        clips.clear();
        if (list != null)
            clips.addAll(list);
        // The curve view is seeded only when the first clip has a non-empty speed list, and with
        // no preset; otherwise it keeps whatever curve it already showed.
        if (!clips.isEmpty() && clips.get(0).getSpeedList() != null && !clips.get(0).getSpeedList().isEmpty())
            bezierView.setSpeed(clips.get(0).getSpeedList(), null);
    }

    public void setSpeed(TreeMap<Double, Double> clipSpeed, TreeMap<Double, Double> presetSpeed) {
        bezierView.setSpeed(clipSpeed, presetSpeed);
    }

    public TreeMap<Double, Double> getSpeedList() {
        return bezierView.getSpeedList();
    }

    public void setProgress(double progress) {
        bezierView.setProgress(progress);
    }

    /** The play position inside the clip, in frames from its left edge. */
    public void setOffset(float offsetInClip) {
        offset = offsetInClip;
    }

    public float getOffset() {
        return offset;
    }

    public void setTitle(int stringRes) {
        titleView.setText(stringRes);
    }

    public void setOnCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setOnBezierListener(BezierSpeedView.BezierSpeedListener listener) {
        bezierListener = listener;
    }

    public void setOnUserScrollTimeLineFrameChangedListener(OnUserScrollTimeLineFrameChangedListener listener) {
        scrollListener = listener;
    }

    /** The editor's close control: hides it and tells the close listener. */
    public void close() {
        setVisibility(GONE);
        if (closeListener != null)
            closeListener.onClose();
    }
}
