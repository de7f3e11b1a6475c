/*
 * A LiveEvent that names the clip the timeline should select and whether its menu opens; both of
 * these are fixed at construction. The seek and play flags start false and are set afterwards
 * through setters, so a sender must set them before posting the event for them to take effect.
 */
package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

import com.cydalin.mid.base.Clip;

/**
 * Asks the timeline to select a clip; seekToHead/seekToCenter say where the playhead goes and
 * playClip whether it plays.
 */
public class ToSelectNewClipEvent implements LiveEvent {

    private final Clip clip;
    private final boolean showMenu;
    /**
     * Mutable, unlike clip and showMenu. Both seek flags may be set at once, and this class does
     * not choose between them.
     */
    private boolean seekToHead;
    private boolean seekToCenter;
    private boolean playClip;

    public ToSelectNewClipEvent(Clip clip, boolean showMenu) {
        this.clip = clip;
        this.showMenu = showMenu;
    }

    public Clip getClip() {
        return clip;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public boolean isSeekToHead() {
        return seekToHead;
    }

    public void setSeekToHead(boolean seekToHead) {
        this.seekToHead = seekToHead;
    }

    public boolean isSeekToCenter() {
        return seekToCenter;
    }

    public void setSeekToCenter(boolean seekToCenter) {
        this.seekToCenter = seekToCenter;
    }

    public boolean isPlayClip() {
        return playClip;
    }

    public void setPlayClip(boolean playClip) {
        this.playClip = playClip;
    }
}
