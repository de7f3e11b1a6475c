// Stand-in for the native real-time face tracker (librttracker): handles are counted, no face is ever found.
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicLong;

public final class NativeRtTracker {
    private static final AtomicLong HANDLES = new AtomicLong();

    private NativeRtTracker() {
    }

    public static long init(Context context, boolean log, int a, int b, int maxFaces, boolean customRects,
                            int detectLevel, boolean smoothing) {
        return HANDLES.incrementAndGet();
    }

    public static void setTrackMode(long handle, int mode) {
    }

    public static void setStability(long handle, int stability) {
    }

    public static void reset(long handle) {
    }

    /** Returns the number of faces found: none, as there is no detector here. */
    public static int track(long handle, byte[] data, int width, int height, int format, int rotate, Rect[] rects,
                            int maxFaces, float[][] joints, float[][] euler, float[][] marks3D, float[][] joints66,
                            float[][] trans, boolean customRects, float[][] iris) {
        return 0;
    }

    public static void unInit(long handle) {
    }
}
