package com.calnonex.component.base.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap checks, recycling and saving for the static editor and the slide engine.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap b : bitmaps) {
            recycle(b);
        }
    }

    /** Saves bitmap as PNG at path and returns the path; throws when it cannot be written. */
    public static String savePNGToFile(Bitmap bitmap, String path) throws IOException {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /** Saves bitmap as JPEG at path and returns the path; throws when it cannot be written. */
    public static String saveJPGFile(Bitmap bitmap, String path) throws IOException {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static String save(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
        if (!isValid(bitmap)) {
            throw new IllegalStateException("bitmap is null or recycled");
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot encode " + path);
            }
            return path;
        }
    }
}
