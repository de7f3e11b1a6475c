package com.calnonex.player.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the template player's surface in the template editors.
 */
public class PlayerView extends FrameLayout implements com.calnonex.component.base.component.player.IPlayerView {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
