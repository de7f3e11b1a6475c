/*
 * Holds three animation counters as public int fields with plain getter/setter pairs; they start
 * at zero, and nothing limits the values set.
 */
package com.soldaza.phone.business.track.bean;

/** Number of animations (motions) of each kind in a project, for the export event. */
public class TrackMotionCount {

    public int videoMotionCount;
    public int stickerMotionCount;
    public int obmeVoCount;

    public int getVideoMotionCount() {
        return videoMotionCount;
    }

    public void setVideoMotionCount(int videoMotionCount) {
        this.videoMotionCount = videoMotionCount;
    }

    public int getStickerMotionCount() {
        return stickerMotionCount;
    }

    public void setStickerMotionCount(int stickerMotionCount) {
        this.stickerMotionCount = stickerMotionCount;
    }

    public int getObmeVoCount() {
        return obmeVoCount;
    }

    public void setObmeVoCount(int obmeVoCount) {
        this.obmeVoCount = obmeVoCount;
    }
}
