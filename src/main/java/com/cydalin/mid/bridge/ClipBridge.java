package com.cydalin.mid.bridge;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;

/**
 * The engine side of a clip: the ranges the engine holds for it after the last sync.
 */
public class ClipBridge {
    protected final int mMid;
    protected TimeRange trimRange;
    protected TimeRange contentRange;

    public ClipBridge(Clip clip) {
        mMid = clip.getMid();
        sync(clip);
    }

    public int getMid() {
        return mMid;
    }

    /** Takes over the state of the clip. */
    public void sync(Clip clip) {
        trimRange = clip.getTrimRange() == null ? null : clip.getTrimRange().copy();
        contentRange = clip.getContentRange() == null ? null : clip.getContentRange().copy();
    }

    public TimeRange getTrimRange() {
        return trimRange;
    }

    public TimeRange getContentRange() {
        return contentRange;
    }
}
