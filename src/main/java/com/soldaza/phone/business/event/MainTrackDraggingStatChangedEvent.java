package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * A clip of the main track started or stopped being dragged.
 */
public class MainTrackDraggingStatChangedEvent implements LiveEvent {

    private final boolean dragging;

    public MainTrackDraggingStatChangedEvent(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }
}
