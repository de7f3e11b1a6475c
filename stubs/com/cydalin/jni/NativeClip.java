// Stand-in for the libNLE5x engine's clip wrapper (com.cydalin.jni.NativeClip): holds the handle and the values set on it.
package com.cydalin.jni;

import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeClip {
    /** The engine's content ranges, by native handle: every wrapper of one handle sees the same range. */
    private static final Map<Long, TimeRange> sContentRanges = new ConcurrentHashMap<>();
    private final long mNativeRef;
    private long mPosition;
    private TimeRange mTrimRange;
    private Rational mFramerate;
    private int mLevel;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public NativeClip(long nativeRef) {
        mNativeRef = nativeRef;
    }

    public long getNativeRef() {
        return mNativeRef;
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    public long getPosition() {
        return mPosition;
    }

    public void setTrimRange(TimeRange range) {
        mTrimRange = range == null ? null : range.copy();
    }

    public TimeRange getTrimRange() {
        return mTrimRange;
    }

    public void setFramerate(Rational rate) {
        mFramerate = rate;
    }

    public Rational getFramerate() {
        return mFramerate;
    }

    public void setContentRange(TimeRange range) {
        if (range == null) {
            sContentRanges.remove(mNativeRef);
        } else {
            sContentRanges.put(mNativeRef, range.copy());
        }
    }

    /** A new range each call, as the engine answers; null when none was set on this handle. */
    public TimeRange getContentRange() {
        TimeRange range = sContentRanges.get(mNativeRef);
        return range == null ? null : range.copy();
    }

    public void setlevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setTransformScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /** Nothing native is held here to free. */
    public void release() {
    }

    /** A new handle standing for a copy of this clip. */
    public long Clone(boolean deep) {
        return NativeClipFactory.newRef();
    }
}
