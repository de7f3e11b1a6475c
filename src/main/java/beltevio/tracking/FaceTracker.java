/*
 * Wraps a native face tracker handle and turns each frame into one reused RTResultFace. Detection
 * level and smoothing are passed only to native init, so their setters just set a dirty flag and
 * updateIfDirty rebuilds the handle. Track mode and stability are pushed to a live handle at once
 * and replayed after each init. trackFrame resets tracking when the frame geometry changes, runs
 * the native track into per-face buffers for up to four faces, and fillResult packs those buffers
 * into the flat result arrays.
 */
package beltevio.tracking;

import android.content.Context;
import android.graphics.Rect;

import com.cydelor.rttracker.NativeRtTracker;
import com.cydelor.rttracker.RTResultFace;

import app.log2.Logger;

// Tracks up to four faces and returns tracking results for one FrameInput.
public final class FaceTracker {
    /**
     * Returned by every trackFrame call, so each call overwrites what earlier callers received.
     */
    public final RTResultFace result = new RTResultFace();

    /**
     * Per-face buffers with one row for each of four faces; fillResult copies row f to offset f
     * times the row length.
     */
    public final float[][] joints = new float[4][106 * 2];
    public final float[][] joints66 = new float[4][66 * 2];
    public final float[][] marks3D = new float[4][66 * 3];
    public final float[][] trans = new float[4][3];
    public final float[][] eulerAngles = new float[4][3];
    public Rect[] rects = new Rect[4];

    public final float[][] irisLandmarks = new float[4][81];

    /**
     * Zero means no native tracker, and every native call is skipped then.
     */
    public long trackerHandle = 0;
    public final Context appContext;

    public boolean logEnabled = false;
    public boolean hasCustomRects = false;
    public boolean useSmoothing = false;
    public int detectLevel = 0;
    public int stability = 0;
    public int trackMode = 1;
    /**
     * Set when a value read only by native init changes; cleared by updateIfDirty.
     */
    public boolean dirty = false;
    public int maxFaces = 4;

    public int faceCount = 0;

    public int lastRotate = 0;
    public int lastWidth = 0;
    public int lastHeight = 0;

    public FaceTracker(Context context) {
        appContext = context.getApplicationContext();

        allocRects();
        initTracker();
    }

    public void updateIfDirty() {
        if (dirty || trackerHandle == 0L) {
            restartTracker();
        }
        dirty = false;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public Rect[] getFaceRects() {
        return rects;
    }

    public final void allocRects() {
        maxFaces = 4;
        rects = new Rect[4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new Rect();
        }
    }

    public void initTracker() {
        if (0L == trackerHandle) {
            // Later changes to these fields reach the native side only through restartTracker,
            // except hasCustomRects, which track also receives on each frame.
            trackerHandle = NativeRtTracker.init(appContext, logEnabled, 3, 24, 4, hasCustomRects,
                    detectLevel, useSmoothing);
            if (0L != trackerHandle) {
                // Track mode and stability are not init arguments, so the stored values are
                // replayed on each new handle.
                NativeRtTracker.setTrackMode(trackerHandle, trackMode);
                NativeRtTracker.setStability(trackerHandle, stability);
            }
        }
    }

    /**
     * Example: face 1 goes to marks106[212..423], marks66[132..263] and faceRect[4..7], with the
     * rect stored as left, bottom, right, top.
     */
    public final void fillResult() {
        if (faceCount > 0) {
            for (int f = 0; f < faceCount; f++) {
                System.arraycopy(joints[f], 0, result.marks106, f * 106 * 2, 106 * 2);
                System.arraycopy(joints66[f], 0, result.marks66, f * 66 * 2, 66 * 2);
                System.arraycopy(marks3D[f], 0, result.marks3D, f * 66 * 3, 66 * 3);
                System.arraycopy(irisLandmarks[f], 0, result.marksIris20, f * 81, 81);
                result.transAndScale[f * 3] = trans[f][0];
                result.transAndScale[f * 3 + 1] = trans[f][1];
                result.transAndScale[f * 3 + 2] = trans[f][2];
                result.euler[f * 3] = eulerAngles[f][0];
                result.euler[f * 3 + 1] = eulerAngles[f][1];
                result.euler[f * 3 + 2] = eulerAngles[f][2];
                result.faceRect[f * 4] = (float) rects[f].left;
                result.faceRect[f * 4 + 1] = (float) rects[f].bottom;
                result.faceRect[f * 4 + 2] = (float) rects[f].right;
                result.faceRect[f * 4 + 3] = (float) rects[f].top;
            }
        } else {
            // With no faces the flat arrays keep old data; only the count marks them as empty.
            result.faceCount = 0;
        }
    }

    /**
     * Release comes first because initTracker does nothing while a handle exists.
     */
    public void restartTracker() {
        releaseTracker();
        initTracker();
    }

    public void resetTracker() {
        if (0L != trackerHandle) {
            NativeRtTracker.reset(trackerHandle);
        }
    }

    public void setUseSmoothing(boolean useSmooth) {
        useSmoothing = useSmooth;
        dirty = true;
    }

    /**
     * Copies the first maxFaces entries into new Rects, so rects must hold at least that many. The
     * copy's length later sets the face limit in trackFrame.
     */
    public void setFaceRects(int maxFaces, Rect[] rects) {
        this.maxFaces = maxFaces;
        this.rects = new Rect[maxFaces];
        for (int i = 0; i < maxFaces; i++) {
            this.rects[i] = new Rect();
            this.rects[i].bottom = rects[i].bottom;
            this.rects[i].left = rects[i].left;
            this.rects[i].right = rects[i].right;
            this.rects[i].top = rects[i].top;
        }

        this.hasCustomRects = true;
    }

    public void setTrackMode(int trackMode) {
        this.trackMode = trackMode;
        if (0L != trackerHandle) {
            NativeRtTracker.setTrackMode(trackerHandle, trackMode);
            if (logEnabled) {
                Logger.debug("RtFaceTracker", "setTrackMode: " + trackMode);
            }
        }
    }

    public void setDetectLevel(int level) {
        detectLevel = level;
        dirty = true;
    }

    public void setStability(int level) {
        stability = level;
        if (0L != trackerHandle) {
            NativeRtTracker.setStability(trackerHandle, stability);
            if (logEnabled) {
                Logger.debug("RtFaceTracker", "setStability: " + this.stability);
            }
        }
    }

    public RTResultFace trackFrame(FrameInput frame) {
        // Cleared first so that an early return or a frame with no faces reports invalid.
        result.valid = false;
        if (trackerHandle == 0) {
            return result;
        }

        int detectRotate = frame.detectRotate;
        // Reset tracking when the camera resolution or rotation changes.
        if ((detectRotate >= 0 && lastRotate != detectRotate)
                || (frame.width > 0 && lastWidth != frame.width)
                || (frame.height > 0 && lastHeight != frame.height)) {
            // Example: the first 720x1280 frame differs in size from the zero defaults, so it
            // resets tracking and records its size and rotation. A negative rotate or a
            // non-positive size never triggers a reset by itself.
            lastRotate = detectRotate;
            lastWidth = frame.width;
            lastHeight = frame.height;
            Logger.info("RtFaceTracker", "reset!");
            resetTracker();
        }

        if (logEnabled) {
            Logger.trace("RtFaceTracker");
        }

        maxFaces = hasCustomRects ? rects.length : 4;

        int faces = NativeRtTracker.track(trackerHandle, frame.data, frame.width, frame.height,
                1, detectRotate, rects, maxFaces, joints, eulerAngles, marks3D,
                joints66, trans, hasCustomRects, irisLandmarks);

        Logger.debug("RtFaceTracker", "FaceCount:" + faces);
        if (logEnabled) {
            Logger.trace("RtFaceTracker");
        }

        // Capped at four because the per-face buffers have four rows.
        faceCount = Math.min(faces, 4);
        fillResult();

        // Copy the supported image properties to the result object.
        result.valid = (result.faceCount = faceCount) > 0;
        result.detectRotate = frame.detectRotate;
        result.imageRotate = frame.imageRotate;
        result.width = frame.width;
        result.height = frame.height;
        return result;
    }

    public void releaseTracker() {
        if (0L != trackerHandle) {
            NativeRtTracker.unInit(trackerHandle);
            // Zeroed so that a repeated release does nothing and initTracker can create a new
            // handle.
            trackerHandle = 0L;
        }
    }
}
