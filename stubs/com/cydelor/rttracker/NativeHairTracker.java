// Stand-in for the native hair segmentation tracker: handles are counted, the mask it gives is empty.
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeHairTracker {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final int MASK_SIZE = 128;

    private NativeHairTracker() {
    }

    public static long init(Context context) {
        return HANDLES.incrementAndGet();
    }

    public static void setDeflicker(long handle, boolean enable) {
    }

    public static void track(long handle, byte[] data, int width, int height, Rect faceRect, int detectRotate,
                             int imageRotate, boolean mirror) {
    }

    public static int getMaskWidth(long handle) {
        return MASK_SIZE;
    }

    public static int getMaskHeight(long handle) {
        return MASK_SIZE;
    }

    public static void getHairRect(long handle, float[] rect) {
        Arrays.fill(rect, 0f);
    }

    public static void getFaceMask(long handle, byte[] mask) {
        Arrays.fill(mask, (byte) 0);
    }

    public static void uninit(long handle) {
    }
}
