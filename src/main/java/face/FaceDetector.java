/*
 * Counts faces and finds a face box in a Bitmap using a BelteVioTracker. The tracker is created
 * lazily on first use and freed by release. Each call converts the bitmap into a FrameInput with
 * buildParams and runs track on it. Because release sets the tracker to null, the next call builds
 * a fresh one.
 */
package face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import app.util4.BitmapUtil2;

import beltevio.tracking.BelteVioTracker;
import beltevio.tracking.FrameInput;

public class FaceDetector {
    public final Context appContext;
    public BelteVioTracker detector;

    public FaceDetector(Context context) {
        // Holds the application context so a lazily built tracker does not keep a short-lived
        // Activity alive.
        this.appContext = context.getApplicationContext();
    }

    public void release() {
        if (this.detector != null) {
            this.detector.release();
            this.detector = null;
        }
    }

    public final void initDetector(final Context context) {
        this.detector = new BelteVioTracker(context);
        this.detector.setDetectLevel(2);
        this.detector.setTrackMode(0);
        this.detector.setUseSmoothing(true);
    }

    public int getFaceCount2(Bitmap bitmap) {
        if (this.detector == null) {
            initDetector(this.appContext);
        }
        return this.detector.track(buildParams(bitmap)).getFaceCount();
    }

    /**
     * 检测人脸
     * @param bitmap 图片
     * @return 人脸矩形位置，未检测到人脸时返回值为null
     */
    public RectF detectFaceRect(Bitmap bitmap) {
        int faceCount = getFaceCount2(bitmap);
        if (faceCount > 0){
            // Tracks the bitmap a second time; getFaceCount2 has already made sure detector is
            // set.
            float[] faceRect = this.detector.track(buildParams(bitmap)).getFaceRect();
            if (faceRect.length >= 4){
                // Elements map to left, bottom, right, top: for {10, 80, 60, 20} this yields
                // RectF(10, 20, 60, 80).
                return new RectF(faceRect[0], faceRect[3], faceRect[2], faceRect[1]);
            }
        }

        return null;

    }

    public final FrameInput buildParams(Bitmap bitmap) {
        FrameInput input = new FrameInput();
        Point point = new Point();
        // 转换图片数据，并将宽高写入point
        input.data = BitmapUtil2.extractPixels(bitmap, point, 1);
        input.width = point.x;
        input.height = point.y;
        // Both rotations are zero, so the pixels reach the tracker as they lie in the bitmap.
        input.imageRotate = 0;
        input.detectRotate = 0;
        return input;
    }
}
