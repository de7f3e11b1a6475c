package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * The selected clip changed; a clipId of 0 or less means none is selected.
 */
public class ClipSelectedStateChangedEvent implements LiveEvent {

    public int clipId;

    public ClipSelectedStateChangedEvent(int clipId) {
        this.clipId = clipId;
    }
}
