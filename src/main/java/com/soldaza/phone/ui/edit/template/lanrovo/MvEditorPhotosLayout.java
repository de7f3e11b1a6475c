package com.soldaza.phone.ui.edit.template.lanrovo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The strip of a lanrovo template's photo slots under the player; the export panel hides it while
 * exporting. While the template plays, the slots take no touches.
 */
public class MvEditorPhotosLayout extends LinearLayout {

    private boolean playing;

    public MvEditorPhotosLayout(Context context) {
        super(context);
    }

    public MvEditorPhotosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        setAlpha(playing ? 0.5f : 1f);
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return playing || super.onInterceptTouchEvent(ev);
    }
}
