package mj;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of the static-template export: the effect result beside an image and thumbnails.
 */
public final class ImageFileHelper {

    private ImageFileHelper() {
    }

    /**
     * The effect image written for imagePath ("&lt;name&gt;_effect.&lt;ext&gt;" beside it) when it
     * exists, else null.
     */
    public static String getEffectPath(Context context, String imagePath) {
        if (imagePath == null) {
            return null;
        }
        int dot = imagePath.lastIndexOf('.');
        String effect = dot > imagePath.lastIndexOf('/') ? imagePath.substring(0, dot) + "_effect" + imagePath.substring(dot)
                : imagePath + "_effect";
        return new File(effect).exists() ? effect : null;
    }

    /** Writes bitmap as JPEG to path; false when there is no bitmap or it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
