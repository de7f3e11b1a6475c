/*
 * Drives a device camera through the legacy android.hardware.Camera API. A background
 * CameraOpenThread opens the camera through CameraManager, applies preview size, picture size,
 * focus modes and display orientation, then messages a main-looper Handler that notifies the
 * callback and starts preview. Preview runs on the main thread into a detached SurfaceTexture and
 * delivers frames either through a re-registered plain callback or a rotating set of callback
 * buffers, chosen by device brand. Shared state lives in mCamParam, with cameraLock serializing
 * the open sequence and focusLock guarding preview start/stop and first-frame detection.
 * openCamera must run before startPreview can do anything.
 */
package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import app.camera2.FpsCounter;
import app.camera2.PermissionUtil;
import app.camera2.ScreenUtil;
import app.camera2.ThreadCanceller;

import camera.CameraOrientationUtil;
import camera.CameraSizeUtil;

import com.lanrovo.camerabase.CameraType;
import com.lanrovo.camerabase.base.AbsCameraController;
import com.cydalin.mid.base.Size;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

import app.log2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance registers itself as preview, picture and autofocus callback, so all three results
 * arrive in the methods below.
 */
public class Camera1Controller extends AbsCameraController implements Camera.PreviewCallback,
        Camera.PictureCallback, Camera.AutoFocusCallback {
    private static final String TAG = "SampleCam1";

    /**
     * Message codes sent from CameraOpenThread to mHandler; they only need to differ.
     */
    private static final int TYPE_CAMERA_OPEN_SUCCESSFULLY = 1;
    private static final int TYPE_CAMERA_OPEN_FAIL = 2;

    /**
     * Written by the open thread only after parameters are applied, and nulled by stopCamera; most
     * methods read null as "no open camera".
     */
    public volatile CameraManager.CameraProxy cameraProxy = null;
    /**
     * Cleared by the open thread's finally block, by the handler messages and by openCamera when
     * it cancels a pending open.
     */
    public volatile CameraOpenThread openThread = null;

    /**
     * Held by CameraOpenThread for its whole run and by openCamera while it checks state and
     * starts a thread, so a new open waits for one in progress.
     */
    public Lock cameraLock = new ReentrantLock();

    public SurfaceTexture surfaceTexture;

    /**
     * Guards startPreview, stopPreview and the first-frame availability check in onPreviewFrame.
     */
    public final Object focusLock = new Object();
    // 标记是否在预览
    public volatile boolean previewing = false;
    // 标记Camera.PreviewCallback是否设置为setPreviewCallback
    public boolean useHuaweiCallback = false;

    /**
     * A single reused Camera.Area whose rect setFocusArea overwrites in place.
     */
    public List<Camera.Area> focusAreas = null;
    /**
     * Ring index into previewBuffers; advanceBufferIndex keeps it in 0..bufferCount-1.
     */
    public int bufferIndex = 0;
    public int bufferCount = 3;
    public byte[][] previewBuffers = null;

    // 主线程处理相机打开成功或失败的消息
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            if (what == TYPE_CAMERA_OPEN_SUCCESSFULLY) {
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraOpened();
                }
                startPreview();
                openThread = null;
            } else if (what == TYPE_CAMERA_OPEN_FAIL) {
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraOpenFailed();
                }
                Logger.debug(TAG, "camera open fail");
                openThread = null;
            }
            return false;
        }
    });

    public Camera1Controller(Context context) {
        super(context);
        mCameraType = CameraType.cam1;
        initialize();
    }

    @SuppressWarnings("all")
    public final void applyPreviewSizeTo(Camera.Parameters params) {
        if (params == null) return;
        float previewSizeRatio = (float) mSizeScreen.mHeight / (float) mSizeScreen.mWidth;

        Camera.Size previewSize = CameraSizeUtil.choosePreviewSize(mCamParam, params, previewSizeRatio);
        params.setPreviewSize(previewSize.width, previewSize.height);
        mCamParam.setSizePreview(previewSize.width, previewSize.height);
        Logger.error(TAG, "Suggest preview size=(" + previewSize.width + "," + previewSize.height + ")");
    }

    @Deprecated
    public final void applyProfile() {
    }

    @SuppressWarnings("all")
    public final void applyPictureSizeTo(Camera.Parameters params) {
        if (params == null) {
            return;
        }

        Camera.Size pictureSize = CameraSizeUtil.choosePictureSize(mContext, false, params, mSizeScreen, mCamParam.getSizePreview(), mCamParam.getRotCamera());
        if (pictureSize != null) {
            mCamParam.setSizePicture(pictureSize.width, pictureSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            Logger.error(TAG, "Suggest picture size=(" + pictureSize.width + "," + pictureSize.height + ")");
        }
    }

    /**
     * Writes params to the camera at once, carrying any other pending changes in that object too.
     * Nothing is written for a null flash or an unsupported mode.
     */
    public final void applyFlashMode(Camera.Parameters params, Flash flash) {
        if (cameraProxy == null || params == null) {
            return;
        }

        // Front camera with flash ON and the torch option set switches to TORCH, a continuous
        // light, when the device supports it.
        if (mCamParam.getFacing() == Facing.FRONT && mCamParam.getFlash() == Flash.ON && mCamParam.isTorchFlash()) {
            if (isFlashModeSupportedIn(params, Flash.TORCH)) {
                flash = Flash.TORCH;
            }
        }

        if (flash != null && isFlashModeSupportedIn(params, flash)) {
            params.setFlashMode(flash.getStringValue());
            cameraProxy.setParameters3(params);
        }
    }

    @SuppressWarnings("all")
    public final void applyFocusModes(Camera.Parameters params) {
        if (params == null) {
            return;
        }

        List<String> focusModes = params.getSupportedFocusModes();
        // 注意:这里的焦点模式不是相机对焦模式中的自动对焦、手动对焦之分,而是相机所支持的聚焦能力
        if (focusModes == null) {
            return;
        }

        boolean isSupportedContinuousPictureFocus = false;
        boolean isSupportedAutoFocus = false;

        for (String mode : focusModes) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                isSupportedContinuousPictureFocus = true;
            } else if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)) {
                isSupportedAutoFocus = true;
            }
        }

        {
            // Focus areas count as supported only when auto focus exists and the driver allows at
            // least one area; metering areas need only a nonzero count.
            boolean isSupportedFocusAreas = (isSupportedAutoFocus && params.getMaxNumFocusAreas() > 0);
            mCamParam.setSupportFocusAreas(isSupportedFocusAreas);
            boolean isSupportedMeteringAreas = (params.getMaxNumMeteringAreas() > 0);
            mCamParam.setSupportMeteringAreas(isSupportedMeteringAreas);
        }

        if (isSupportedContinuousPictureFocus) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (isSupportedAutoFocus) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // 标记相机是否支持自动对焦
        {
            // 标视频场景下是支持自动对焦的
            boolean isSupport = (mCamParam.getSessionType() == SessionType.VIDEO && Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(params.getFocusMode()));
            // 这两类焦点模式是硬件自带的自动对焦模式
            isSupport |= (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode()));
            // The flag follows the mode now in params, so a continuous-video mode already present
            // counts only in a VIDEO session.
            isSupport |= (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode()));
            mCamParam.setSupportAutoFocus(isSupport);
        }
    }

    /**
     * Picks the first camera whose facing matches, storing its id and sensor orientation. Returns
     * false when none matches or the query throws, leaving mCamParam unchanged.
     */
    public final boolean selectCamera(Facing facing) {
        boolean selected = false;

        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();

            for (int nIndex = 0; nIndex < cameraCount; ++nIndex) {
                Camera.getCameraInfo(nIndex, cameraInfo);
                if (cameraInfo.facing == facing.value()) {
                    mCamParam.setRotCamera(cameraInfo.orientation);
                    mCamParam.setCameraId(nIndex);
                    selected = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selected;
    }

    @Override
    public void setFacing(Facing facing) {
        if (Camera.getNumberOfCameras() < 2) {
            mCamParam.setFacing(Facing.fromValue(CameraOrientationUtil.getDefaultCameraId()));
            selectCamera(mCamParam.getFacing());
        } else if (mCamParam.getFacing() != facing) {
            if (selectCamera(facing)) {
                mCamParam.setFacing(facing);
            }
        }
    }

    @Override
    public void setFlash(Flash flash) {
        mCamParam.setFlash(flash);
        if (cameraProxy != null) {
            applyFlashMode(cameraProxy.getParameters3(), flash);
        }
    }

    @Override
    public Rect getFocusCropRegion() {
        return null;

    }

    /**
     * 设置用来打开相机的显示session
     *
     * @param sessionType
     */
    @Override
    public void setSessionType(SessionType sessionType) {

        if (mCamParam.getSessionType() == sessionType) {
            return;
        }

        mCamParam.setSessionType(sessionType);
    }

    /**
     * 打开摄像头。
     */
    @Override
    public void openCamera(SessionType sessionType) {

        if (mHandler != null) {
            mHandler.removeMessages(TYPE_CAMERA_OPEN_SUCCESSFULLY);
        }

        // cancel only sets a flag; the thread keeps running and, if it gets to its cancel check,
        // releases its camera itself.
        if (openThread != null) {
            openThread.cancel();
            openThread = null;
        }

        stopCamera();

        try {
            // Blocks while an earlier open thread still holds the lock, so the checks below see
            // its final state.
            cameraLock.lock();

            if (PermissionUtil.hasCameraAndStoragePermissions(mContext) && openThread == null && cameraProxy == null) {
                Logger.debug(TAG, "openCamera");
                mCamParam.setSessionType(sessionType);
                openThread = new CameraOpenThread();
                openThread.start();
            }

        } finally {
            cameraLock.unlock();
        }

        // Runs even when no open thread was started, replacing the field with a new texture that
        // the callback receives.
        createSurfaceTexture();

        if (mCameraCallback != null) {
            mCameraCallback.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    /**
     * 启动预览，设置回调
     */
    @Override
    public void startPreview() {
        // Posted to the main thread, so it can be called from any thread. It does nothing when no
        // camera is set, preview is already running, the screen size is zero or params are null.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                synchronized (focusLock) {

                    if (cameraProxy == null || previewing) {
                        return;
                    }

                    // panel未加载完成
                    if (mSizeScreen.mWidth == 0 || mSizeScreen.mHeight == 0) {
                        return;
                    }

                    Logger.debug(TAG, "startPreview");

                    final Camera.Parameters params = cameraProxy.getParameters3();

                    if (params == null) {
                        return;
                    }

                    // 取消当前的自动对焦
                    if (mCamParam.isSupportAutoFocus()) {
                        cameraProxy.cancelAutoFocus2();
                    }

                    applyProfile();

                    // applyFlashMode also writes params to the camera.
                    applyFlashMode(params, mCamParam.getFlash());

                    // 华为手机使用setPreviewCallback,其他手机使用带缓冲区的回调
                    if (isHuaweiDevice()) {
                        useHuaweiCallback = true;
                        cameraProxy.setPreviewCallback2(Camera1Controller.this);
                    } else {
                        useHuaweiCallback = false;
                        allocateBuffers();
                        // A one-shot callback delivers the first frame. onPreviewFrame then
                        // registers the buffered callback and keeps the stream going by handing
                        // buffers back.
                        cameraProxy.setOneShotPreviewCallback2(Camera1Controller.this);
                    }

                    if (mCameraCallback != null) {
                        mCameraCallback.onPreviewStart();
                    }

                    // set surface
                    cameraProxy.setPreviewTexture3(surfaceTexture);
                    // start
                    cameraProxy.startPreview2();
                    // IDLE is the state onPreviewFrame waits for before reporting the preview as
                    // available.
                    mCamParam.setCameraState(CameraState.STATE_IDLE);
                    previewing = true;
                    Logger.debug(TAG, "startPreview success");
                    Log.e(TAG, "Current Camera Params: " + mCamParam.toString());
                }
            }
        });
    }

    /**
     * 预览结束
     */
    @Override
    public void stopPreview() {
        // Clears the flags and notifies the callback even without a camera. cancelAutoFocus skips
        // the camera once the state is PREVIEW_STOPPED, so a second call does not touch it.
        synchronized (focusLock) {
            if (cameraProxy != null) {
                try {
                    cancelAutoFocus();
                } catch (Exception exception) {
                    // should get here if autoFocus not being called before
                    // cancelAutoFocus
                    // this check should probably be done in a better way
                    exception.printStackTrace();
                }
                cameraProxy.stopPreview2();
                mCamParam.setCameraState(CameraState.STATE_PREVIEW_STOPPED);
            }

            mCamParam.setPreviewAvailable(false);
            previewing = false;

            if (mCameraCallback != null) {
                mCameraCallback.onPreviewStopped();
            }
        }
    }

    /**
     * 关闭相机
     */
    @Override
    public void closeCamera() {
        // stopOpenThread acts only on a live thread; stopCamera then releases any camera already
        // published.
        stopOpenThread();
        stopCamera();

        if (mCameraCallback != null) {
            mCameraCallback.onCameraClosed();
        }
    }

    /**
     * 拍照
     */
    @Override
    public void capturePicture() {
        // Clearing previewing lets a later startPreview run again.
        if (cameraProxy != null) {
            previewing = false;

            Camera.Parameters params = cameraProxy.getParameters3();
            if (params != null) {
                // The picture is taken with no rotation; the rotation is passed separately to
                // onPictureReady instead.
                params.setRotation(0);
                cameraProxy.setParameters3(params);
            }

            cameraProxy.takePicture2(null, null, null, this);
            mCamParam.setCameraState(CameraState.STATE_SNAPSHOT_IN_PROGRESS);
        }
    }

    @Override
    public void autoFocus() {
        // Setting FOCUSING makes onAutoFocus record FOCUSED. It calls cameraProxy directly, so a
        // camera must be open.
        mHandler.removeCallbacks(autoFocusTimeoutTask);

        mCamParam.setCameraState(CameraState.STATE_FOCUSING);

        cameraProxy.autoFocus2(this);
    }

    /**
     * 对焦完成后延迟执行的任务（空实现）
     */
    public Runnable autoFocusTimeoutTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * 手动对焦
     */
    @Override
    public void manualFocus(float x, float y) {
        // Returns when the camera supports neither auto focus nor focus or metering areas. The
        // point goes only to the callback; the focus call uses whatever area setFocusArea last
        // set, and since the state is not changed here, onAutoFocus acts only if it already was
        // FOCUSING or CAPTURE_AFTER_FOCUSED.
        if ((!mCamParam.isSupportAutoFocus()) && (!mCamParam.isSupportFocusAreas()) && (!mCamParam.isSupportMeteringAreas())) {
            return;
        }

        if (mCameraCallback != null) {
            PointF point = new PointF(x, y);
            mCameraCallback.onManualFocus(point);
        }

        if (mCamParam.isSupportFocusAreas() && cameraProxy != null) {
            cameraProxy.autoFocus2(this);
        }
    }

    /**
     * 取消自动对焦
     */
    @Override
    public void cancelAutoFocus() {
        // Skipped once preview is stopped; otherwise it expects an open camera.
        if (mCamParam.getCameraState() != CameraState.STATE_PREVIEW_STOPPED) {
            cameraProxy.cancelAutoFocus2();
        }
    }

    @Override
    public boolean needAutoFocusCall() {
        // One hard-coded model always gets false. Otherwise false means no camera, null params, an
        // exception, or a fixed-focus mode (infinity, fixed, EDOF) where a focus call has no
        // effect.
        String model = Build.MODEL;
        if (model.equalsIgnoreCase("GT-N7100")) {
            return false;
        }
        boolean result = true;
        if (cameraProxy == null) {
            result = false;
        } else {
            try {
                Camera.Parameters params = cameraProxy.getParameters3();
                if (params == null) {
                    return false;
                }
                String focusMode = params.getFocusMode();
                result = !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) || focusMode
                        .equals(Camera.Parameters.FOCUS_MODE_EDOF));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Removing every message and runnable also drops a queued startPreview before the texture
        // is released.
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        releaseSurfaceTexture();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void setFocusArea(Rect rect) {
        // Ignored until the first frame has arrived, while switching, or with no camera. The
        // legacy API expects area coordinates in the -1000..1000 driver space, so rect must
        // already be mapped.
        if (mCamParam.isPreviewAvailable() && !mCamParam.isInSwitching() && cameraProxy != null) {
            if (focusAreas == null) {
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(new Rect(), 1));
            }

            final Rect focusRect = rect;
            focusAreas.get(0).rect.set(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);

            Camera.Parameters params = cameraProxy.getParameters3();
            if (params == null) {
                return;
            }

            try {
                if (mCamParam.isSupportFocusAreas()) {
                    // AUTO mode is forced so the next autoFocus2 call focuses on this area.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(focusAreas);
                }

                if (mCamParam.isSupportMeteringAreas()) {
                    params.setMeteringAreas(focusAreas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Written even if a setter above threw, so any settings applied before the failure
            // still reach the camera.
            cameraProxy.setParameters3(params);
        }
    }

    /**
     * 此逻辑是自动对焦回调（硬件自带）
     *
     * @param success
     * @param camera
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The success flag is ignored; only the state decides. FOCUSING becomes FOCUSED with the
        // task rescheduled 3000 ms out, CAPTURE_AFTER_FOCUSED notifies the callback without
        // changing state, and other states do nothing.
        if (mCamParam.getCameraState() == CameraState.STATE_FOCUSING) {
            mCamParam.setCameraState(CameraState.STATE_FOCUSED);
            if (mHandler != null) {
                mHandler.removeCallbacks(autoFocusTimeoutTask);
                mHandler.postDelayed(autoFocusTimeoutTask, 3000);
            }

        } else if (mCamParam.getCameraState() == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            if (mCameraCallback != null) {
                mCameraCallback.onFocusedForCapture();
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // With no callback the data is dropped. Otherwise the image is cropped to the preview
        // aspect ratio and handed on with its cropped size and the picture rotation from the
        // orientation listener.
        if (mCameraCallback != null) {
            mCapturePictureWrapper.cropPicture(data, mCamParam.getRatioPreview());
            mCameraCallback.onPictureReady(mCapturePictureWrapper.getNv21Crop(),
                    mCapturePictureWrapper.getCropWidth(), mCapturePictureWrapper.getCropHeight(),
                    mCamParam.getRotPicture());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (null == data) {
            Logger.error(TAG, "onPreviewFrame byte data is null !");
            return;
        }
        //return frame
        long start = System.currentTimeMillis();
        app.camera2.FpsCounter.logFps(TAG);

        Size sizePreview = mCamParam.getSizePreview();
        if (mFrameCallback != null) {
            mFrameCallback.onFrameAvailable(data, sizePreview.mWidth, sizePreview.mHeight);
        }

        // 每帧回调后重新设置回调或归还缓冲区
        if (cameraProxy != null) {
            if (useHuaweiCallback) {
                cameraProxy.setPreviewCallback2(this);
            } else {
                advanceBufferIndex();
                camera.addCallbackBuffer(getCurrentBuffer());
                // The first frame arrives through the one-shot callback; registering here moves
                // the stream to the buffered callback.
                camera.setPreviewCallbackWithBuffer(this);
            }
        }

        synchronized (focusLock) {
            if (!mCamParam.isPreviewAvailable() && mCameraCallback != null) {
                // Availability is set only once per preview, only when a callback exists and only
                // after startPreview has set IDLE; stopPreview clears it.
                if (mCamParam.getCameraState() == CameraState.STATE_IDLE) {
                    mCamParam.setPreviewAvailable(true);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mCameraCallback != null) {
                                mCameraCallback.onPreviewAvailable();
                                // This is where a switch started by switchCamera ends: the new
                                // camera id is reported and the flag cleared.
                                if (mCamParam.isInSwitching()) {
                                    int cameraId = mCamParam.getCameraId();
                                    mCameraCallback.onCameraSwitched(cameraId);
                                    mCamParam.setInSwitching(false);
                                }
                            }
                        }
                    });
                }
            }
        }

        long diff = System.currentTimeMillis() - start;
        Logger.debug(TAG, "onPreviewFrame takes time=" + diff);
    }

    /**
     * 分配预览回调缓冲区（NV21，每帧 width * height * 3 / 2 字节）
     */
    public final void allocateBuffers() {
        // NV21 size, e.g. 1280x720 gives 1280*720*3/2 = 1,382,400 bytes. Only buffer 0 is queued
        // here; onPreviewFrame queues the rest one per frame.
        int bufferSize = mCamParam.getSizePreview().mWidth * mCamParam.getSizePreview().mHeight * 3 / 2;
        bufferIndex = 0;
        previewBuffers = new byte[bufferCount][];
        for (int i = 0; i < bufferCount; i++) {
            previewBuffers[i] = new byte[bufferSize];
        }
        cameraProxy.addCallbackBuffer2(previewBuffers[bufferIndex]);
    }

    public final byte[] getCurrentBuffer() {
        return previewBuffers[bufferIndex];
    }

    public final void advanceBufferIndex() {
        bufferIndex = (bufferIndex + 1) % bufferCount;
    }

    @Override
    public void switchCamera() {
        // Devices with one camera keep it.
        if (Camera.getNumberOfCameras() < 2) {
            // 单向摄像头不切换
            return;
        }

        // Set first so setFocusArea ignores touches until onPreviewFrame reports the new camera.
        // If setFacing finds no camera for the other side, facing is unchanged and the same camera
        // is reopened.
        mCamParam.setInSwitching(true);

        if (mCamParam.getFacing() == Facing.BACK) {
            setFacing(Facing.FRONT);
        } else {
            setFacing(Facing.BACK);
        }
        openCamera(mCamParam.getSessionType());
    }

    /**
     * 判断相机是否存在闪光灯
     *
     * @return true:存在 false:不存在
     */
    @Override
    public boolean isFlashSupport() {
        if (cameraProxy == null) {
            return false;
        }

        Camera.Parameters params = cameraProxy.getParameters3();
        if (params == null) {
            return false;
        }

        List<String> flashModes = params.getSupportedFlashModes();
        // Needs more than one mode; a single supported mode counts as no flash.
        if (flashModes != null && flashModes.size() > 1) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isInSwitchCamera() {
        return mCamParam.isInSwitching();
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (cameraProxy != null) {
            return isFlashModeSupportedIn(cameraProxy.getParameters3(), flash);
        }
        return false;
    }

    /**
     * Exact string match of the flash value against the supported list; null params, flash or list
     * give false.
     */
    public final boolean isFlashModeSupportedIn(Camera.Parameters params, Flash flash) {
        boolean result = false;
        if (params == null || flash == null) {
            return result;
        }

        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            return result;
        }

        String item;
        String flashValue = flash.getStringValue();
        for (int i = 0; i < flashModes.size(); i++) {
            item = flashModes.get(i);
            if (flashValue.equals(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * initialize the related data
     */
    public final void initialize() {

        ScreenUtil.updateScreenSize(mContext);
        mSizeScreen = new Size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        Logger.debug(TAG, "mScreenWidth =" + mSizeScreen.mWidth + ", mScreenHeight =" + mSizeScreen.mHeight);
        initOrientationListener();

        createSurfaceTexture();
    }

    public final void stopOpenThread() {
        // Cancels only a live thread and leaves the openThread field as it is.
        if (this.openThread != null && this.openThread.isAlive()) {
            ThreadCanceller.cancel(this.openThread);
        }
    }

    public final void stopCamera() {

        new StringBuilder().append("stopCamera start mCameraProxy=").append(cameraProxy);

        // stopPreview notifies onPreviewStopped before the release. The field is nulled in
        // finally, so it is cleared even if release throws.
        if (cameraProxy != null) {
            try {
                cameraProxy.setOneShotPreviewCallback2(null);

                stopPreview();

                mCamParam.setCameraOpen(false);

                CameraManager.getInstance().releaseCamera();
                previewBuffers = null;
            } catch (Exception exception) {

                mCamParam.setCameraOpen(false);

                exception.printStackTrace();
            } finally {
                cameraProxy = null;
            }
        }
    }

    /**
     * Opens and configures the camera off the main thread. Cancellation is cooperative: the flag
     * is checked once, after configuration.
     */
    public class CameraOpenThread extends Thread {
        public boolean cancelled = false;

        public CameraOpenThread() {
            setName("CameraRunThread" + Math.random());
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {

            cameraLock.lock();
            CameraManager.CameraProxy cameraProxy = null;

            try {

                if (Camera1Controller.this.cameraProxy != null) {
                    Logger.error(TAG, "CameraOpenThread stopPreview mCamera is not null !!");
                    return;
                }

                mCamParam.setCameraOpen(false);
                mCamParam.setPreviewAvailable(false);

                // With one camera, setFacing maps the default camera to a facing and selects it,
                // setting the id opened next.
                if (Camera.getNumberOfCameras() == 1) {
                    Camera1Controller.this.setFacing(Facing.fromValue(CameraOrientationUtil.getDefaultCameraId()));
                }

                cameraProxy = CameraManager.getInstance().openCamera(mCamParam.getCameraId());
                if (cameraProxy == null) {
                    Camera1Controller.this.cameraProxy = null;
                    mHandler.sendEmptyMessage(TYPE_CAMERA_OPEN_FAIL);
                } else {
                    final Camera.Parameters params = cameraProxy.getParameters3();

                    // Order matters: the picture size reads the preview size, and every setting
                    // reaches the camera in the single setParameters call below.
                    applyPreviewSizeTo(params);

                    applyProfile();

                    applyPictureSizeTo(params);

                    applyFocusModes(params);

                    int rotation = CameraOrientationUtil.getDisplayOrientation(mContext, mCamParam.getCameraId());
                    cameraProxy.setDisplayOrientation2(rotation);

                    cameraProxy.setParameters3(params);
                    // Published before the cancel check so stopCamera, which reads this field, can
                    // release the camera.
                    Camera1Controller.this.cameraProxy = cameraProxy;

                    Logger.debug(TAG, "camera open finish");

                    if (cancelled) {
                        Logger.debug(TAG, "camera open cancel");
                        stopCamera();
                    } else {
                        Logger.debug(TAG, "camera open done");
                        mHandler.sendEmptyMessage(TYPE_CAMERA_OPEN_SUCCESSFULLY);
                        // The success message is queued before the open flag is set, but the
                        // handler runs later on the main thread.
                        mCamParam.setCameraOpen(true);
                    }
                }
            } catch (Exception e) {

                // On failure the camera is stopped and released through the local proxy, since the
                // field was cleared and stopCamera would not reach it.
                e.printStackTrace();
                mHandler.sendEmptyMessage(TYPE_CAMERA_OPEN_FAIL);

                mCamParam.setCameraOpen(false);
                Camera1Controller.this.cameraProxy = null;

                if (cameraProxy != null) {
                    try {
                        cameraProxy.setOneShotPreviewCallback2(null);
                        cameraProxy.stopPreview2();
                        cameraProxy.release2();
                    } catch (Throwable throwable) {
                        Logger.error(TAG, throwable.getMessage());
                    }
                }
            } finally {
                // Cleared before the lock is released, so openCamera's check sees no running
                // thread.
                openThread = null;
                cameraLock.unlock();
            }
        }
    }

    /**
     * 监听设备方向，更新设备与照片的旋转角度
     */
    public final void initOrientationListener() {

        mOrientationListener = new OrientationEventListener(mContext) {

            @Override
            public void onOrientationChanged(int orientation) {

                if (!mCamParam.isCameraOpen()) {
                    return;
                }

                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                mCamParam.setRotDevice(CameraOrientationUtil.snapOrientation(orientation, mCamParam.getRotDevice()));
                mCamParam.setRotPicture(CameraOrientationUtil.getCaptureRotation(mCamParam.getFacing(), mCamParam.getRotCamera(), mCamParam.getRotDevice()));

                Logger.debug(TAG, " mRotCamera " + mCamParam.getRotCamera() + " mRotDevice " + mCamParam.getRotDevice() + " mRotPicture " + mCamParam.getRotPicture());

                if (mCameraCallback != null) {
                    mCameraCallback.onRotationChanged(mCamParam);
                }
            }
        };
    }

    public final void createSurfaceTexture() {
        // Detaching right away leaves the texture unbound to any GL context, so a consumer can
        // attach it to its own later.
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
    }

    public final void releaseSurfaceTexture() {
        // The field is nulled only when release succeeds.
        if (surfaceTexture != null) {
            try {
                Logger.verbose(TAG, "releaseSurfaceTexture");
                surfaceTexture.release();
                surfaceTexture = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Matches a lowercase token anywhere in the brand string; a null or empty brand gives false.
     */
    public static boolean isHuaweiDevice() {
        boolean isHuaweiDevice = false;
        // 白名单机制
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("huawei")) {
            isHuaweiDevice = true;
        }
        return isHuaweiDevice;
    }
}
