package com.cydelor.codecsdk.base.strategy;

/**
 * The sample times (ms) of a video track, and those of its key frames, both ascending.
 */
public class VideoPtsInfo {
    public long[] pts;
    public long[] keyPts;

    public VideoPtsInfo() {
    }

    public VideoPtsInfo(long[] pts, long[] keyPts) {
        this.pts = pts;
        this.keyPts = keyPts;
    }

    public long[] getPts() {
        return pts;
    }

    public long[] getKeyPts() {
        return keyPts;
    }

    /** Valid once both lists are known and hold at least one time. */
    public boolean isValid() {
        return pts != null && pts.length > 0 && keyPts != null && keyPts.length > 0;
    }
}
