/*
 * Defines what a camera implementation provides. Subclasses open the camera, run preview, focus
 * and capture, report each step through CameraCallback and raw NV21 frames through FrameCallback,
 * and keep their settings in the shared CamParam. CapturePictureWrapper turns a captured JPEG into
 * a centred NV21 crop of a given ratio. onDestroy clears both callbacks.
 */
package com.lanrovo.camerabase.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.OrientationEventListener;

import com.cydalin.mid.base.Size;
import com.lanrovo.camerabase.CameraType;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/**
 * The base of a camera controller: the shared state (CamParam, screen size, callbacks) and the
 * operations every camera API implementation gives.
 */
public abstract class AbsCameraController {

    public interface CameraCallback {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onCameraOpened();

        void onCameraOpenFailed();

        void onCameraClosed();

        void onCameraSwitched(int cameraId);

        void onPreviewStart();

        void onPreviewAvailable();

        void onPreviewStopped();

        void onManualFocus(PointF point);

        void onFocusedForCapture();

        void onPictureReady(byte[] nv21, int width, int height, int rotation);

        void onRotationChanged(CamParam camParam);
    }

    public interface FrameCallback {
        void onFrameAvailable(byte[] nv21, int width, int height);
    }

    /**
     * Turns a captured JPEG into an NV21 frame cropped (centred) to the clip ratio.
     */
    public static class CapturePictureWrapper {
        private byte[] nv21Crop;
        private int cropWidth;
        private int cropHeight;

        public void cropPicture(byte[] jpeg, float ratio) {
            // The previous crop is cleared first, so a null or undecodable JPEG leaves getNv21Crop
            // null and both sizes 0.
            nv21Crop = null;
            cropWidth = 0;
            cropHeight = 0;
            if (jpeg == null) return;
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap == null) return;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The sensor picture is landscape; the ratio is of the upright (portrait) clip.
            float target = w >= h && ratio < 1f ? 1f / ratio : ratio;
            // Full width is tried first. Example: a 4000x3000 picture with ratio 0.5625 uses
            // target 1.778, so ch = round(4000/1.778) = 2250, giving a 4000x2250 crop.
            int cw = w;
            int ch = Math.round(w / target);
            // If full width needs more rows than exist, the height is fixed instead. Example: a
            // 3000x4000 picture with ratio 0.5625 gives ch 5333, which exceeds 4000, so the crop
            // becomes 2250x4000.
            if (ch > h) {
                ch = h;
                cw = Math.round(h * target);
            }
            // NV21 has one chroma pair per 2x2 block, so size and origin are made even and the
            // chroma plane holds exactly width*height/2 bytes. In the first example the top offset
            // is 375, which becomes 374.
            cw &= ~1;
            ch &= ~1;
            int left = ((w - cw) / 2) & ~1;
            int top = ((h - ch) / 2) & ~1;
            int[] argb = new int[cw * ch];
            // With stride cw only the cropped window is copied. The bitmap is recycled right
            // after, so nothing may touch it later.
            bitmap.getPixels(argb, 0, cw, left, top, cw, ch);
            bitmap.recycle();
            nv21Crop = argbToNv21(argb, cw, ch);
            cropWidth = cw;
            cropHeight = ch;
        }

        /**
         * Writes the full Y plane, then one interleaved V,U pair per 2x2 block, taken from the
         * block's top-left pixel, using integer BT.601 coefficients. Output is width*height*3/2
         * bytes; for example, 1080x1920 gives 3110400.
         */
        public static byte[] argbToNv21(int[] argb, int width, int height) {
            byte[] out = new byte[width * height * 3 / 2];
            int uv = width * height;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int c = argb[j * width + i];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                    out[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                    if ((j & 1) == 0 && (i & 1) == 0) {
                        int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                        int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                        // NV21 puts V before U in each pair, so v is written first.
                        out[uv++] = (byte) Math.max(0, Math.min(255, v));
                        out[uv++] = (byte) Math.max(0, Math.min(255, u));
                    }
                }
            }
            return out;
        }

        public byte[] getNv21Crop() { return nv21Crop; }

        public int getCropWidth() { return cropWidth; }

        public int getCropHeight() { return cropHeight; }
    }

    public Context mContext;
    public CameraType mCameraType;
    /**
     * Each controller gets its own CamParam, which the subclass updates and which
     * onRotationChanged carries to the callback.
     */
    public CamParam mCamParam = new CamParam();
    public Size mSizeScreen = new Size();
    public CameraCallback mCameraCallback;
    public FrameCallback mFrameCallback;
    public OrientationEventListener mOrientationListener;
    public CapturePictureWrapper mCapturePictureWrapper = new CapturePictureWrapper();

    public AbsCameraController(Context context) {
        mContext = context;
    }

    public void setCameraCallback(CameraCallback callback) { mCameraCallback = callback; }

    public void setFrameCallback(FrameCallback callback) { mFrameCallback = callback; }

    public CamParam getCamParam() { return mCamParam; }

    public CameraType getCameraType() { return mCameraType; }

    public abstract void setFacing(Facing facing);

    public abstract void setFlash(Flash flash);

    public abstract Rect getFocusCropRegion();

    public abstract void setSessionType(SessionType sessionType);

    public abstract void openCamera(SessionType sessionType);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void closeCamera();

    public abstract void capturePicture();

    public abstract void autoFocus();

    public abstract void manualFocus(float x, float y);

    public abstract void cancelAutoFocus();

    public abstract boolean needAutoFocusCall();

    public abstract void setFocusArea(Rect rect);

    public abstract void switchCamera();

    public abstract boolean isFlashSupport();

    public abstract boolean isInSwitchCamera();

    public abstract boolean isFlashModeSupport(Flash flash);

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only the listeners are released here; closing the camera is left to closeCamera.
     */
    public void onDestroy() {
        mCameraCallback = null;
        mFrameCallback = null;
    }
}
