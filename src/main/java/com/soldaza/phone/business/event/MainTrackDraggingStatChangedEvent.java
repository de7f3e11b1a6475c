package com.soldaza.phone.business.event;

/**
 * A clip of the main track started or stopped being dragged.
 */
public class MainTrackDraggingStatChangedEvent {

    private final boolean dragging;

    public MainTrackDraggingStatChangedEvent(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }
}
