// Stand-in for the libNLE5x engine's clip wrapper (com.cydalin.jni.NativeClip): holds the handle and the values set on it.
package com.cydalin.jni;

import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;

public class NativeClip {
    private final long mNativeRef;
    private long mPosition;
    private TimeRange mTrimRange;
    private Rational mFramerate;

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

    /** A new handle standing for a copy of this clip. */
    public long Clone(boolean deep) {
        return NativeClipFactory.newRef();
    }
}
