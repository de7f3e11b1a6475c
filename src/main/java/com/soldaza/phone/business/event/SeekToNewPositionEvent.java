package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * Asks the player to seek to a timeline position (in frames); with playToEnd it then plays up to
 * endPosition.
 */
public class SeekToNewPositionEvent implements LiveEvent {

    private final float position;
    private final boolean playToEnd;
    private final float endPosition;

    public SeekToNewPositionEvent(float position) {
        this(position, false, position);
    }

    public SeekToNewPositionEvent(float position, boolean playToEnd, float endPosition) {
        this.position = position;
        this.playToEnd = playToEnd;
        this.endPosition = endPosition;
    }

    public float getPosition() {
        return position;
    }

    public boolean isPlayToEnd() {
        return playToEnd;
    }

    public float getEndPosition() {
        return endPosition;
    }
}
