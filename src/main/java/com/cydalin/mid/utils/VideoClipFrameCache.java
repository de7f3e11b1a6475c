/*
 * Keeps frame thumbnails in one shared in-memory LRU cache; lookups by file and time build a
 * string key, so they share entries and memory budget with lookups by a caller's own key.
 */
package com.cydalin.mid.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of clip frames, in memory by key and by (file, time).
 */
public class VideoClipFrameCache {
    public static final String TAG = "VideoClipFrameCache";
    private static final VideoClipFrameCache INSTANCE = new VideoClipFrameCache();

    /**
     * Sizes are bitmap byte counts, so the cap is 32 MiB of pixels; past it the least recently
     * used frames are evicted.
     */
    private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static VideoClipFrameCache getInstance() {
        return INSTANCE;
    }

    /**
     * Path /v.mp4 at time 40 gives the key /v.mp4@40.
     */
    private static String key(String path, long time) {
        return path + "@" + time;
    }

    public Bitmap getBitmapCache(String path, long time) {
        if (path == null) return null;
        return mMemory.get(key(path, time));
    }

    public void putBitmapCache(Bitmap bitmap, String path, long time) {
        // LruCache rejects null keys and values, so these are dropped here instead of being passed
        // to it.
        if (bitmap == null || path == null) return;
        mMemory.put(key(path, time), bitmap);
    }

    /** Frames are only kept in memory here; the same lookup as {@link #getBitmapCache}. */
    public Bitmap getBitmapDiskCache(String path, long time) {
        return getBitmapCache(path, time);
    }

    public Bitmap getBitmapMemoryCache(String key) {
        return key == null ? null : mMemory.get(key);
    }

    public void putBitmapMemoryCache(Bitmap bitmap, String key) {
        if (bitmap == null || key == null) return;
        mMemory.put(key, bitmap);
    }
}
