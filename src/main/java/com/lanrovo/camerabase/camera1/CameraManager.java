/*
 * Serializes calls to one legacy android.hardware.Camera onto a single background HandlerThread.
 * openCamera opens the device on the caller's thread and returns a CameraProxy. Each proxy method
 * becomes a numbered message (or, for takePicture2, a posted Runnable) that CameraHandler runs
 * against the shared camera field under syncLock. Most proxy methods close the shared
 * operationCondition, send, and block until the handler opens it again, so they return only after
 * the camera call has finished; setPreviewTexture3 and startPreview2 send without waiting. Results
 * come back through the shared exception and parameters fields.
 */
package com.lanrovo.camerabase.camera1;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    /**
     * Created during class initialisation, which starts the handler thread; getInstance returns
     * this same object.
     */
    public static CameraManager instance = new CameraManager();
    public Camera camera;
    public CameraProxy cameraProxy;
    public Handler handler;
    /**
     * Gate shared by every blocking call: the sender closes it before the message goes out, and
     * the handler thread opens it when done, including when camera is null or the camera call
     * throws.
     */
    public ConditionVariable operationCondition = new ConditionVariable();
    /**
     * Written only by message 2 (null first, then any IOException from reconnect) and read by
     * reconnect2 after its wait.
     */
    public IOException exception;
    /**
     * Filled by openCamera and by message 20; getParameters3 hands it out and resets it to null.
     */
    public Camera.Parameters parameters;
    /**
     * Guards camera and the related fields between openCamera on the caller's thread and
     * handleMessage on the handler thread.
     */
    public Object syncLock = new Object();

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Each instance starts its own HandlerThread, and every message and Runnable below runs on its
     * looper in send order.
     */
    public CameraManager() {
        HandlerThread thread = new HandlerThread("Camera Handler Thread");
        thread.start();
        this.handler = new CameraHandler(thread.getLooper());
    }

    /**
     * Runs on the calling thread, not the handler thread; holding syncLock keeps a message from
     * touching camera while it is replaced. Camera.open throws a RuntimeException when the device
     * can't be opened, and that reaches the caller. A successful open caches the parameters and
     * replaces cameraProxy with a new proxy.
     */
    public CameraProxy openCamera(int cameraId) {
        synchronized(syncLock) {
            camera = Camera.open(cameraId);
            if(camera != null) {
                parameters = camera.getParameters();
                cameraProxy = new CameraProxy();
                return cameraProxy;
            }

            return null;
        }
    }

    /**
     * Copies the field first because message 1 sets cameraProxy to null on the handler thread;
     * with no proxy this does nothing, otherwise release2 blocks until the camera is released.
     */
    public void releaseCamera() {
        CameraProxy proxy = cameraProxy;
        if (proxy != null) {
            proxy.release2();
        }
    }

    /**
     * Needs API 16; a callback that is not an AutoFocusMoveCallback throws ClassCastException,
     * which handleMessage catches and logs for message 12.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void applyAutoFocusMoveCallback(Camera camera, Object callback) {
        camera.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) callback);
    }

    /**
     * Caller-facing front end: each method maps to a message code that must match a case in
     * CameraHandler.handleMessage.
     */
    public class CameraProxy {
        public CameraProxy() {
        }

        /**
         * Posts a Runnable rather than a message, so it runs outside handleMessage, without
         * syncLock or its null check. A RuntimeException from takePicture, including the one a
         * null camera causes, is logged and the condition is still opened. The picture callbacks
         * arrive later, after this method has returned.
         */
        public void takePicture2(final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawCallback, final Camera.PictureCallback postViewCallback, final Camera.PictureCallback jpegCallback) {
            operationCondition.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        camera.takePicture(shutterCallback, rawCallback, postViewCallback, jpegCallback);
                    } catch (RuntimeException e) {
                        Log.e("CameraManager", "takePicture failed", e);
                    }
                    operationCondition.open();
                }
            });
            operationCondition.block();
        }

        /**
         * Sends message 5 without waiting; handleMessage returns early for 5 and never opens the
         * condition, which matches this method not blocking.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setPreviewTexture3(SurfaceTexture surfaceTexture) {
            handler.obtainMessage(5, surfaceTexture).sendToTarget();
        }

        /**
         * Message 6 also returns before the condition is opened, so this call doesn't wait for the
         * preview to start.
         */
        public void startPreview2() {
            handler.sendEmptyMessage(6);
        }

        public void stopPreview2() {
            operationCondition.close();
            handler.sendEmptyMessage(7);
            operationCondition.block();
        }

        /**
         * Sends message 8, which handleMessage routes to setPreviewCallbackWithBuffer; frames are
         * then delivered into buffers queued through addCallbackBuffer2 (message 9).
         */
        public void setOneShotPreviewCallback2(Camera.PreviewCallback callback) {
            operationCondition.close();
            handler.obtainMessage(8, callback).sendToTarget();
            operationCondition.block();
        }

        public void addCallbackBuffer2(byte[] callback) {
            operationCondition.close();
            handler.obtainMessage(9, callback).sendToTarget();
            operationCondition.block();
        }

        public void autoFocus2(final Camera.AutoFocusCallback autoFocusCallback) {
            operationCondition.close();
            handler.obtainMessage(10, autoFocusCallback).sendToTarget();
            operationCondition.block();
        }

        public void cancelAutoFocus2() {
            operationCondition.close();
            handler.sendEmptyMessage(11);
            operationCondition.block();
        }

        /**
         * Message 2 clears exception before reconnecting, so an error left over from an earlier
         * reconnect is not rethrown.
         */
        public void reconnect2() throws IOException {
            operationCondition.close();
            handler.sendEmptyMessage(2);
            operationCondition.block();
            if(exception != null) {
                throw exception;
            }
        }

        public void release2() {
            operationCondition.close();
            handler.sendEmptyMessage(1);
            operationCondition.block();
        }

        /**
         * The orientation travels in arg1 of message 13; there is no message object.
         */
        public void setDisplayOrientation2(int orientation) {
            operationCondition.close();
            handler.obtainMessage(13, orientation, 0).sendToTarget();
            operationCondition.block();
        }

        /**
         * Sends message 26, which handleMessage routes to setOneShotPreviewCallback.
         */
        public void setPreviewCallback2(Camera.PreviewCallback previewCallback) {
            operationCondition.close();
            handler.obtainMessage(26, previewCallback).sendToTarget();
            operationCondition.block();
        }

        /**
         * Message 20 re-reads the parameters into the shared field while this thread waits, and
         * the field is then cleared. If camera is null, the handler skips the read, so the result
         * is whatever the field held, which is null after an earlier call.
         */
        public Camera.Parameters getParameters3() {
            operationCondition.close();
            handler.sendEmptyMessage(20);
            operationCondition.block();
            Camera.Parameters ret = CameraManager.this.parameters;
            CameraManager.this.parameters = null;
            return ret;
        }

        public void setParameters3(Camera.Parameters params) {
            operationCondition.close();
            handler.obtainMessage(19, params).sendToTarget();
            operationCondition.block();
        }
    }

    /**
     * Runs every message on the handler thread; face detection, preview texture and shutter sound
     * go through small wrappers that carry their API-level annotations.
     */
    public class CameraHandler extends Handler {
        public CameraHandler(Looper looper) {
            super(looper);
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final void setFaceDetectionListener2(Camera.FaceDetectionListener listener) {
            camera.setFaceDetectionListener(listener);
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final void startFaceDetection2() {
            camera.startFaceDetection();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final void stopFaceDetection2() {
            camera.stopFaceDetection();
        }

        @Override
        public void handleMessage(Message msg) {
            // The whole switch runs under syncLock, so openCamera can't swap camera during a call.
            synchronized(syncLock) {
                // After message 1 camera is null; opening the condition here still frees a waiting
                // sender instead of leaving it blocked.
                if(camera == null) {
                    Log.e("CameraManager", "Fuck, mCamera is null!!!, msg =" + msg.what);
                    operationCondition.open();
                    return;
                }

                try {
                    switch(msg.what) {
                        // Clearing cameraProxy makes releaseCamera a no-op until openCamera runs
                        // again.
                        case 1: {
                            camera.release();
                            camera = null;
                            cameraProxy = null;
                            break;
                        }
                        case 2: {
                            exception = null;
                            try {
                                camera.reconnect();
                            } catch (IOException e) {
                                exception = e;
                            }
                            break;
                        }
                        case 4: {
                            camera.lock();
                            break;
                        }
                        case 3: {
                            camera.unlock();
                            break;
                        }
                        // Cases that return skip the final open, so their senders must not block
                        // on operationCondition; 5 and 6 come from the non-blocking proxy methods,
                        // and 21 and 23 leave the condition as it was.
                        case 5: {
                            setPreviewTexture2(msg.obj);
                            return;
                        }
                        case 6: {
                            camera.startPreview();
                            return;
                        }
                        case 7: {
                            camera.stopPreview();
                            break;
                        }
                        case 8: {
                            camera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) msg.obj);
                            break;
                        }
                        case 9: {
                            camera.addCallbackBuffer((byte[]) msg.obj);
                            break;
                        }
                        case 10: {
                            camera.autoFocus((Camera.AutoFocusCallback) msg.obj);
                            break;
                        }
                        case 11: {
                            camera.cancelAutoFocus();
                            break;
                        }
                        case 12: {
                            applyAutoFocusMoveCallback(camera, msg.obj);
                            break;
                        }
                        case 13: {
                            camera.setDisplayOrientation(msg.arg1);
                            break;
                        }
                        case 14: {
                            camera.setZoomChangeListener((Camera.OnZoomChangeListener) msg.obj);
                            break;
                        }
                        case 15: {
                            setFaceDetectionListener2((Camera.FaceDetectionListener) msg.obj);
                            break;
                        }
                        case 16: {
                            startFaceDetection2();
                            break;
                        }
                        case 17: {
                            stopFaceDetection2();
                            break;
                        }
                        case 18: {
                            camera.setErrorCallback((Camera.ErrorCallback) msg.obj);
                            break;
                        }
                        case 19: {
                            camera.setParameters((Camera.Parameters) msg.obj);
                            break;
                        }
                        case 20: {
                            parameters = camera.getParameters();
                            break;
                        }
                        case 21: {
                            camera.setParameters((Camera.Parameters) msg.obj);
                            return;
                        }
                        // Does nothing on the camera; it only reaches the open below.
                        case 22: {
                            break;
                        }
                        // An IOException from setPreviewDisplay is ignored here and in case 27;
                        // case 27 then opens the condition, case 23 does not.
                        case 23: {
                            try {
                                camera.setPreviewDisplay((SurfaceHolder) msg.obj);
                            } catch (IOException ignored) {
                            }

                            return;
                        }
                        case 24: {
                            camera.setPreviewCallback((Camera.PreviewCallback) msg.obj);
                            break;
                        }
                        // arg1 equal to 1 enables the shutter sound; any other value disables it.
                        case 25: {
                            boolean result = msg.arg1 == 1;
                            enableShutterSound2(result);
                            break;
                        }
                        case 26: {
                            camera.setOneShotPreviewCallback((Camera.PreviewCallback) msg.obj);
                            break;
                        }
                        case 27: {
                            try {
                                camera.setPreviewDisplay((SurfaceHolder) msg.obj);
                            } catch (IOException ignored) {
                            }

                            break;
                        }
                        case 28: {
                            camera.startPreview();
                            break;
                        }
                        // An unknown code throws into the catch below, so it is logged and the
                        // condition still opens.
                        default: {
                            String what = "Invalid CameraProxy message=" + msg.what;
                            throw new RuntimeException(what);
                        }
                    }
                } catch (RuntimeException e) {
                    Log.e("CameraManager", new StringBuilder().append("DebugUtil.reportError :").append(e).toString(), e);
                }

                // Reached after every break and after any caught RuntimeException; this is what
                // lets the blocked sender continue.
                operationCondition.open();
            }
        }

        /**
         * Wraps the IOException in a RuntimeException that handleMessage's catch logs; that path
         * then opens the condition even though message 5's sender isn't waiting.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public final void setPreviewTexture2(Object surfaceTexture) {
            try {
                camera.setPreviewTexture((SurfaceTexture) surfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Needs API 17; driven by message 25.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public final void enableShutterSound2(boolean enable) {
            camera.enableShutterSound(enable);
        }
    }
}
