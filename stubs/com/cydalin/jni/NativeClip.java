// Stand-in for the libNLE5x engine's clip wrapper (com.cydalin.jni.NativeClip): holds the handle and the values set on it.
package com.cydalin.jni;

import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;

public class NativeClip {
    private final long mNativeRef;
    private long mPosition;
    private TimeRange mTrimRange;
    private Rational mFramerate;
    private TimeRange mContentRange;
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
        mContentRange = range == null ? null : range.copy();
    }

    public TimeRange getContentRange() {
        return mContentRange;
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
