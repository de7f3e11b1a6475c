package beltevio.tracking;

import android.graphics.Rect;

// Camera frame and detection state passed to the face and hair trackers.
public final class FrameInput {
    /**
     * Raw frame bytes passed directly to the native trackers with width and height.
     */
    public byte[] data;
    public int width;
    public int height;
    public int detectRotate;
    public int imageRotate;
    public boolean isMirror;
    /**
     * Filled by BelteVioTracker with the first face rect, or null when no face was found.
     */
    public Rect faceRect;
}
