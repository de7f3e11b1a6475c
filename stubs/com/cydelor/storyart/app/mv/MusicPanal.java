// Stand-in for the story-art SDK's music panel view: an empty FrameLayout.
package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MusicPanal extends FrameLayout {
    public MusicPanal(Context context) {
        super(context);
    }

    public MusicPanal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in plays nothing. */
    public boolean isPlaying() {
        return false;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
