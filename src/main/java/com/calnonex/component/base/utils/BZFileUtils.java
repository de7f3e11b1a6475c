package com.calnonex.component.base.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * File-name helpers of the static editor.
 */
public final class BZFileUtils {

    private BZFileUtils() {
    }

    /** The MD5 (hex) of the bitmap's pixels, or null when there is none. */
    public static String bitmapToMD5(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer.array());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
