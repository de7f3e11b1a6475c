package com.soldaza.phone.ui.resource.bean;

import java.io.Serializable;

/**
 * One replaceable clip of a template: its place in the template's clip order, the clip id, the
 * length the user's media must fill (ms) and the media picked for it.
 */
public class TemplateClipInfo implements Serializable {
    private int mid;
    private int position;
    private long trimTime;
    private MediaResourceInfo mediaResourceInfo;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The length to fill, in milliseconds. */
    public long getTrimTime() {
        return trimTime;
    }

    public void setTrimTime(long trimTimeMs) {
        this.trimTime = trimTimeMs;
    }

    /**
     * Takes the length as seconds text ("3.5"); text that is not a number leaves 0.
     */
    public void setTrimTime(String seconds) {
        try {
            this.trimTime = Math.round(Double.parseDouble(seconds) * 1000d);
        } catch (NumberFormatException | NullPointerException e) {
            this.trimTime = 0L;
        }
    }

    public MediaResourceInfo getMediaResourceInfo() {
        return mediaResourceInfo;
    }

    public void setMediaResourceInfo(MediaResourceInfo mediaResourceInfo) {
        this.mediaResourceInfo = mediaResourceInfo;
    }
}
