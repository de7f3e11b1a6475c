package beltevio.tracking;

import android.content.Context;
import android.graphics.Rect;

import com.cydelor.rttracker.NativeHairTracker;
import com.cydelor.rttracker.RtResultHair;

import app.log.LogConfig;

import java.util.Arrays;

// Extracts hair masks and hair rectangles with the native hair tracker.
public class HairTracker {
    // Native hair tracker handle.
    public long trackerHandle = 0;

    public Context appContext;

    /**
     * Reused for every frame; the mask buffer grows but never shrinks.
     */
    public final RtResultHair result;

    public HairTracker(Context context) {
        appContext = context.getApplicationContext();
        result = new RtResultHair();

        initTracker();
    }

    // Reset the output state when there is no face rect for the current frame.
    public final void clearResult(int width, int height) {
        // Clears only width * height bytes even if the buffer is larger.
        int size = width * height;
        for (int i = 0; i < size; i++) {
            result.mask[i] = 0;
        }
        Arrays.fill(result.hairRect, 0f);
    }

    // Reuse or allocate the mask buffer so getFaceMask() fills a buffer of the right size.
    public final void ensureMask(int width, int height) {
        int size = width * height;
        // A larger existing buffer is kept, so mask.length may exceed width * height.
        if (result.mask == null || result.mask.length < size) {
            result.mask = new byte[size];
        }
        result.width = width;
        result.height = height;
    }

    public void initTracker() {
        if (trackerHandle == 0) {
            trackerHandle = NativeHairTracker.init(appContext);
        }
    }

    public void setDeflicker(int value) {
        if (trackerHandle == 0L) {
           return;
        }

        // 0 turns deflicker off, 1 on; any other value disables logging and leaves deflicker
        // unchanged.
        if (value == 0) {
            NativeHairTracker.setDeflicker(trackerHandle, false);
        } else if (value == 1) {
            NativeHairTracker.setDeflicker(trackerHandle, true);
        } else {
            app.log.LogDispatcher.getConfig().setEnabled(false);
        }
    }

    public RtResultHair trackHair(FrameInput frame) {
        if (0L == trackerHandle) {
            return null;
        }

        RtResultHair res = result;
        res.valid = false;

        Rect faceRect = frame.faceRect;
        // Without a face rect the previous mask is cleared and returned invalid. If no mask was
        // ever allocated, tracking runs with a null rect.
        if (null == faceRect && null != res.mask) {
            clearResult(res.width, res.height);
            return res;
        }

        NativeHairTracker.track(trackerHandle, frame.data, frame.width, frame.height, faceRect,
                frame.detectRotate, frame.imageRotate, frame.isMirror);

        // Mask size comes from the native side after tracking and may differ from the frame size.
        int w = NativeHairTracker.getMaskWidth(trackerHandle);
        int h = NativeHairTracker.getMaskHeight(trackerHandle);

        // Allocate the mask buffer to match the native result.
        ensureMask(w, h);
        // Buffer must be sized before the native getters write into it.
        NativeHairTracker.getHairRect(trackerHandle, res.hairRect);

        // Fill the preallocated mask buffer with hair mask pixels.
        NativeHairTracker.getFaceMask(trackerHandle, res.mask);

        res.detectRotate = frame.detectRotate;
        res.imageRotate = frame.imageRotate;
        res.isMirror = frame.isMirror;
        res.valid = true;

        return res;
    }

    public void releaseTracker() {
        if (trackerHandle != 0) {
            NativeHairTracker.uninit(trackerHandle);
            trackerHandle = 0;
        }
    }
}
