package com.soldaza.phone.business.event;

/**
 * The selected clip changed; a clipId of 0 or less means none is selected.
 */
public class ClipSelectedStateChangedEvent {

    public int clipId;

    public ClipSelectedStateChangedEvent(int clipId) {
        this.clipId = clipId;
    }
}
