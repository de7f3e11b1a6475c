package com.cydalin.mid;

/**
 * Hands out ids one above the last one given, starting above the seed.
 */
public class ClipIdGenerator {
    private int mLastId;

    public ClipIdGenerator(int initMid) {
        mLastId = initMid;
    }

    public synchronized int getUniqueId() {
        return ++mLastId;
    }

    public synchronized void resetMid(int initMid) {
        mLastId = initMid;
    }
}
