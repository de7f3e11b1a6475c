package com.calnonex.component.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images for the static layouts.
 */
public final class BZBitmapUtil {

    private BZBitmapUtil() {
    }

    /** The image at path (a file, or an asset when no such file exists); null when it cannot be decoded. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (new java.io.File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        try (java.io.InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
