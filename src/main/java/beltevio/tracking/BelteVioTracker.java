/*
 * Runs a face tracker and a hair tracker on the same frames, and feeds the hair tracker the first
 * face rectangle found by the last face track call. Detection level and smoothing reach the native
 * face tracker only when it is rebuilt, so their setters rebuild it under the shared lock.
 */
package beltevio.tracking;

import android.content.Context;
import android.graphics.Rect;

import com.cydelor.rttracker.RTResultFace;
import com.cydelor.rttracker.RtResultHair;

// Combines face tracking and hair tracking over the same frame.
public final class BelteVioTracker {
    /**
     * Monitor held while the native trackers are released or rebuilt.
     */
    public final byte[] lock = new byte[0];
    public final FaceTracker faceTracker;
    public final HairTracker hairTracker;

    public BelteVioTracker(Context context) {
        faceTracker = new FaceTracker(context);
        hairTracker = new HairTracker(context);
        setDetectLevel(0);
    }

    public void release() {
        synchronized (lock) {
            faceTracker.releaseTracker();
            hairTracker.releaseTracker();
        }
    }

    public void setFaceRects(int maxFaces, Rect[] rects) {
        faceTracker.setFaceRects(maxFaces, rects);
    }

    public void setUseSmoothing(boolean useSmooth) {
        faceTracker.setUseSmoothing(useSmooth);
        synchronized (lock) {
            faceTracker.updateIfDirty();
        }
    }

    public void setDetectLevel(int level) {
        faceTracker.setDetectLevel(level);

        int smoothLevel = (level == 0) ? 3 : 0;
        synchronized (lock) {
            faceTracker.updateIfDirty();
        }
        // Runs after the rebuild, so the new native handle also receives the new stability.
        setStability(smoothLevel);
    }

    public void setStability(int level) {
        faceTracker.setStability(level);
    }

    public void setTrackMode(int trackMode) {
        faceTracker.setTrackMode(trackMode);
        hairTracker.setDeflicker(trackMode);
    }

    public RTResultFace track(FrameInput frame) {
        return faceTracker.trackFrame(frame);
    }

    public RtResultHair trackHair(FrameInput frame) {
        // Face count and rects come from the last track call, so call track on this frame first.
        frame.faceRect = faceTracker.getFaceCount() > 0 ? faceTracker.getFaceRects()[0] : null;
        return hairTracker.trackHair(frame);
    }
}
