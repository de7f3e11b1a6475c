package com.soldaza.phone.ui.edit.timeline.view;

import android.content.Context;
import android.graphics.Rect;

import com.cydalin.mid.base.Clip;

/**
 * Timeline view of a picture-in-picture media clip (type 7): drawn like the other frame strips.
 */
public class TimelineOverlayView extends TimelineFrameView {

    public TimelineOverlayView(Context context) {
        super(context);
    }

    @Override
    public TimelineOverlayView copy() {
        TimelineOverlayView clipView = new TimelineOverlayView(context);
        clipView.bind((Clip) this.clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return clipView;
    }
}
