// Stand-in for the native face detection library (com.lanrovo.facedetect): hands the work to the app's own face.FaceDetector (itself on the tracker stand-in).
package com.lanrovo.facedetect;

import android.content.Context;
import android.graphics.Bitmap;

import face.FaceDetector;

public final class FaceDetectEngine {

    public static final class FaceResult {
        public final int faceCount;

        public FaceResult(int faceCount) {
            this.faceCount = faceCount;
        }
    }

    private FaceDetectEngine() {
    }

    public static FaceResult detectFaces(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return new FaceResult(0);
        FaceDetector detector = new FaceDetector(context);
        try {
            return new FaceResult(detector.getFaceCount2(bitmap));
        } finally {
            detector.release();
        }
    }
}
