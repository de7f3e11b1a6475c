/*
 * Holds one controller's camera settings and live state as plain fields behind getters and
 * setters, with no checks or side effects. The defaults describe a front camera with id 1 in
 * picture mode, flash off, preview stopped and a 9:16 clip. The two sizes and the clip ratio are
 * final objects written in place, so a reference taken from their getters sees later changes. The
 * open, preview-available and switching flags are volatile, so a change made on one thread is seen
 * by others.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;

import com.cydalin.mid.base.Size;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/**
 * The settings and state of one camera controller: facing, flash, session, sizes, rotations and
 * what the opened device supports.
 */
public class CamParam {
    private Facing mFacing = Facing.FRONT;
    private Flash mFlash = Flash.OFF;
    private boolean mTorchFlash;
    private SessionType mSessionType = SessionType.PICTURE;
    private CameraState mCameraState = CameraState.STATE_PREVIEW_STOPPED;
    /**
     * The id and mFacing are set separately, so setFacing leaves this id unchanged. Callers
     * switching cameras must update both.
     */
    private int mCameraId = 1;
    private final Size mSizePreview = new Size();
    private final Size mSizePicture = new Size();
    // Width:height of the output clip (for example 9:16, 3:4, 1:1).
    private final Point mRatioClip = new Point(9, 16);
    /**
     * The three rotations are stored independently. Nothing here derives the picture rotation from
     * the camera and device rotations.
     */
    private int mRotCamera;
    private int mRotDevice;
    private int mRotPicture;
    /**
     * Volatile gives visibility only. A check of a flag followed by a set, done in two calls, is
     * not atomic.
     */
    private volatile boolean mCameraOpen;
    private volatile boolean mPreviewAvailable;
    private volatile boolean mInSwitching;
    /**
     * The support flags stay false until set, so a reader that checks them earlier sees no focus
     * or metering support.
     */
    private boolean mSupportAutoFocus;
    private boolean mSupportFocusAreas;
    private boolean mSupportMeteringAreas;

    public Facing getFacing() { return mFacing; }
    public void setFacing(Facing facing) { mFacing = facing; }
    public Flash getFlash() { return mFlash; }
    public void setFlash(Flash flash) { mFlash = flash; }
    public boolean isTorchFlash() { return mTorchFlash; }
    public void setTorchFlash(boolean torchFlash) { mTorchFlash = torchFlash; }
    public SessionType getSessionType() { return mSessionType; }
    public void setSessionType(SessionType sessionType) { mSessionType = sessionType; }
    public CameraState getCameraState() { return mCameraState; }
    public void setCameraState(CameraState cameraState) { mCameraState = cameraState; }
    public int getCameraId() { return mCameraId; }
    public void setCameraId(int cameraId) { mCameraId = cameraId; }

    public Size getSizePreview() { return mSizePreview; }

    public void setSizePreview(int width, int height) {
        mSizePreview.mWidth = width;
        mSizePreview.mHeight = height;
    }

    public Size getSizePicture() { return mSizePicture; }

    public void setSizePicture(int width, int height) {
        mSizePicture.mWidth = width;
        mSizePicture.mHeight = height;
    }

    public Point getRatioClip() { return mRatioClip; }

    /**
     * With y 0, getRatioPreview's float division returns Infinity, or NaN for 0:0, instead of
     * throwing.
     */
    public void setRatioClip(int x, int y) { mRatioClip.set(x, y); }

    /**
     * The clip ratio as width/height, the shape a captured picture is cropped to.
     */
    public float getRatioPreview() { return mRatioClip.x / (float) mRatioClip.y; }

    public int getRotCamera() { return mRotCamera; }
    public void setRotCamera(int rotCamera) { mRotCamera = rotCamera; }
    public int getRotDevice() { return mRotDevice; }
    public void setRotDevice(int rotDevice) { mRotDevice = rotDevice; }
    public int getRotPicture() { return mRotPicture; }
    public void setRotPicture(int rotPicture) { mRotPicture = rotPicture; }
    public boolean isCameraOpen() { return mCameraOpen; }
    public void setCameraOpen(boolean cameraOpen) { mCameraOpen = cameraOpen; }
    public boolean isPreviewAvailable() { return mPreviewAvailable; }
    public void setPreviewAvailable(boolean previewAvailable) { mPreviewAvailable = previewAvailable; }
    public boolean isInSwitching() { return mInSwitching; }
    public void setInSwitching(boolean inSwitching) { mInSwitching = inSwitching; }
    public boolean isSupportAutoFocus() { return mSupportAutoFocus; }
    public void setSupportAutoFocus(boolean support) { mSupportAutoFocus = support; }
    public boolean isSupportFocusAreas() { return mSupportFocusAreas; }
    public void setSupportFocusAreas(boolean support) { mSupportFocusAreas = support; }
    public boolean isSupportMeteringAreas() { return mSupportMeteringAreas; }
    public void setSupportMeteringAreas(boolean support) { mSupportMeteringAreas = support; }

    @Override
    public String toString() {
        // Sizes and ratio print as numbers. The torch, open, preview-available, switching and
        // support flags are left out.
        return "CamParam{facing=" + mFacing + ", flash=" + mFlash + ", session=" + mSessionType
                + ", state=" + mCameraState + ", cameraId=" + mCameraId
                + ", preview=" + mSizePreview.mWidth + "x" + mSizePreview.mHeight
                + ", picture=" + mSizePicture.mWidth + "x" + mSizePicture.mHeight
                + ", ratio=" + mRatioClip.x + ":" + mRatioClip.y
                + ", rotCamera=" + mRotCamera + ", rotDevice=" + mRotDevice + ", rotPicture=" + mRotPicture + "}";
    }
}
