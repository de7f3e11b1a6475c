package com.calnonex.component.base.bmppool;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pool of recycled bitmaps the components reuse: get() hands out a pooled bitmap of the same
 * size and config (or a new one), put() takes one back.
 */
public class UFBitmapPool {

    private static final UFBitmapPool INSTANCE = new UFBitmapPool(16);

    private final int maxSize;
    private final List<Bitmap> pool = new ArrayList<>();

    public UFBitmapPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /** The pool shared by the components that were given none. */
    public static UFBitmapPool getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        Iterator<Bitmap> it = pool.iterator();
        while (it.hasNext()) {
            Bitmap b = it.next();
            if (b.isRecycled()) {
                it.remove();
            } else if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
                it.remove();
                b.eraseColor(0);
                return b;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= maxSize) {
            pool.remove(0).recycle();
        }
        pool.add(bitmap);
    }

    public synchronized int size() {
        return pool.size();
    }

    public synchronized void clear() {
        for (Bitmap b : pool) {
            b.recycle();
        }
        pool.clear();
    }
}
