/*
 * Shadows YuvImage.compressToJpeg on the host: the requested rectangle of NV21 data is turned into
 * ARGB pixels with integer BT.601 formulas, and the resulting Bitmap is compressed as JPEG into
 * the stream, returning compress's result.
 */
package com.soldaza.phone.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's JPEG encoder of YuvImage (native, which Robolectric does not provide): the NV21 frame's
 * rectangle turned into colours and written as JPEG through Bitmap.
 */
@Implements(YuvImage.class)
public class YuvJpegShadow {
    /**
     * Robolectric fills this with the YuvImage being shadowed, whose data, width and height are
     * read below.
     */
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] nv21 = image.getYuvData();
        int width = image.getWidth();
        int frame = width * image.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int j = 0; j < rect.height(); j++) {
            for (int i = 0; i < rect.width(); i++) {
                int x = rect.left + i, y = rect.top + j;
                int luma = (nv21[y * width + x] & 0xff) - 16;
                // In NV21 the chroma plane follows the width times height luma bytes, with one V,U
                // pair per 2 by 2 block; x & ~1 finds the pair's start, so for width 640 the pixel
                // (5,3) reads chroma at 307200 + 640 + 4 = 307844.
                int uv = frame + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // The coefficients are fixed-point values scaled by 256; adding 128 before the
                // shift by 8 rounds to nearest.
                int r = (298 * luma + 409 * v + 128) >> 8;
                int g = (298 * luma - 100 * u - 208 * v + 128) >> 8;
                int b = (298 * luma + 516 * u + 128) >> 8;
                argb[j * rect.width() + i] = 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Keeps each colour channel within 0 to 255 before it is packed into the ARGB int.
     */
    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
