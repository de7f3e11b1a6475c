// Stand-in for the native face detection library (com.lanrovo.facedetect): hands the work to the host's android.media.FaceDetector.
package com.lanrovo.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

public final class FaceDetectEngine {
    private static final int MAX_FACES = 4;

    public static final class FaceResult {
        public final int faceCount;

        public FaceResult(int faceCount) {
            this.faceCount = faceCount;
        }
    }

    private FaceDetectEngine() {
    }

    public static FaceResult detectFaces(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.getWidth() < 2 || bitmap.getHeight() < 1) return new FaceResult(0);
        // The host's detector wants an even width and an RGB_565 picture.
        Bitmap input = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (input == null) return new FaceResult(0);
        if ((input.getWidth() & 1) == 1) {
            Bitmap even = Bitmap.createBitmap(input, 0, 0, input.getWidth() - 1, input.getHeight());
            input.recycle();
            input = even;
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(input.getWidth(), input.getHeight(), MAX_FACES).findFaces(input, faces);
        input.recycle();
        return new FaceResult(count);
    }
}
