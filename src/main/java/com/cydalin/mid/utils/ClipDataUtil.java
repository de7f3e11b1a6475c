package com.cydalin.mid.utils;

import android.graphics.Bitmap;

import com.cydalin.mid.media.MediaClip;

import java.util.TreeMap;

/**
 * Helpers around clip data: the frame thumbnails of clips (kept in {@link VideoClipFrameCache}),
 * the trim-gesture flag and the speed curve forms.
 */
public class ClipDataUtil {
    private static volatile boolean sIsInOneTrimLifecycle;

    /** The cached frame of the file at time, or null. */
    public static Bitmap getBitmapFromCache(String path, long time, boolean exact) {
        return VideoClipFrameCache.getInstance().getBitmapCache(path, time);
    }

    public static void putBitmapFromCache(Bitmap bitmap, String path, long time) {
        VideoClipFrameCache.getInstance().putBitmapCache(bitmap, path, time);
    }

    /** As above; substitute is true where a neighbouring frame stands in for one that failed to decode. */
    public static void putBitmapFromCache(Bitmap bitmap, String path, long time, boolean substitute) {
        putBitmapFromCache(bitmap, path, time);
    }

    /** Whether a trim gesture is under way (from its start to its end). */
    public static boolean isIsInOneTrimLifecycle() {
        return sIsInOneTrimLifecycle;
    }

    public static void setIsInOneTrimLifecycle(boolean inTrim) {
        sIsInOneTrimLifecycle = inTrim;
    }

    /**
     * The speed curve in the form the engine takes: points (position 0..1 in the clip, speed) in
     * position order. Null or empty gives null.
     */
    public static TreeMap<Double, Double> uiSpeedListToNleSpeedList(MediaClip clip, TreeMap<Double, Double> uiSpeedList, boolean copy) {
        if (uiSpeedList == null || uiSpeedList.isEmpty()) return null;
        return copy ? new TreeMap<>(uiSpeedList) : uiSpeedList;
    }
}
