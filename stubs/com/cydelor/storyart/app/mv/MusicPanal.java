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
}
