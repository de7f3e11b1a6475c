// Stand-in for the libNLE5x frame extractor (com.cydalin.jni.NativeNLEFrameExtractor): gives a blank frame of the asked size.
package com.cydalin.jni;

import android.graphics.Bitmap;

public class NativeNLEFrameExtractor {
    public static Bitmap extractFrame(long ref, long pts, int width, int height) {
        if (width <= 0 || height <= 0) return null;
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
