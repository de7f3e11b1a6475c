// Stand-in for the native face detection library (com.lanrovo.facedetect): hands the work to the host's android.media.FaceDetector.
package com.lanrovo.facedetect;

import android.content.Context;
import android.graphics.Bitmap;

public final class FaceDetectEngine {

    public static final class FaceResult {
        public final int faceCount;

        public FaceResult(int faceCount) {
            this.faceCount = faceCount;
        }
    }

    private static final int MAX_FACES = 8;

    private FaceDetectEngine() {
    }

    public static FaceResult detectFaces(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return new FaceResult(0);
        // The host's detector wants an RGB_565 bitmap of even width.
        Bitmap rgb = bitmap.copy(Bitmap.Config.RGB_565, false);
        int width = rgb.getWidth() & ~1;
        if (width == 0) return new FaceResult(0);
        if (width != rgb.getWidth()) rgb = Bitmap.createBitmap(rgb, 0, 0, width, rgb.getHeight());
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
        return new FaceResult(new android.media.FaceDetector(width, rgb.getHeight(), MAX_FACES).findFaces(rgb, faces));
    }
}
