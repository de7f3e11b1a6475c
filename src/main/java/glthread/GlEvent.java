package glthread;

import app.log2.Logger;

/**
 * Pooled event carrying data to GlHandlerThread. Instances are reused, so an event must not be
 * read after recycle.
 */
@Deprecated
public final class GlEvent {

    public int type = 0;
    @Deprecated
    public int arg1 = 0;
    @Deprecated
    public int arg2 = 0;

    /**
     * Bit 1 (FLAG_IN_USE) is set while the event sits in the pool and cleared when it is obtained.
     */
    public int flags = 0;

    public long startTime;
    public long endTime;

    public Object data;

    private static final int MAX_POOL_SIZE = 50;
    public GlEvent nextInPool;

    public static GlEvent sPool;
    public static int sPoolSize;
    /**
     * One lock guards sPool and sPoolSize together.
     */
    public static final Object poolLock = new byte[0];

    public static GlEvent obtainFromPool() {
        synchronized (poolLock) {
            if (sPool != null) {
                Logger.verbose("GLEvent", "obtain event, pool size: " + sPoolSize);
                GlEvent m = sPool;
                sPool = m.nextInPool;
                m.nextInPool = null;
                m.flags = 0; // clear in-use flag
                sPoolSize--;
                return m;
            }
        }

        Logger.verbose("GLEvent", "obtain event, Pool is null");
        // A new event is created outside the lock when the pool is empty.
        return new GlEvent();
    }

    public static GlEvent obtain(int type) {
        return obtainWithArgs(type, 0);
    }

    /**
     * Obtains a GlEvent instance with the specified parameters when there is no body.
     *
     * @param type The type
     * @param arg1 The first argument, or 0.
     * @return An GlEvent instance.
     */
    @Deprecated
    public static GlEvent obtainWithArgs(int type, int arg1) {
        return obtainFull(type, arg1, null);
    }

    /**
     * @param type The type.
     * @param arg1 The first argument, or 0.
     * @param data The object data, or null.
     * @return An GlEvent instance.
     */
    @Deprecated
    public static GlEvent obtainFull(int type, int arg1, Object data) {
        GlEvent obj = obtainFromPool();
        obj.type = type;
        obj.arg1 = arg1;
        obj.data = data;

        // The timestamps are cleared because a pooled instance may still hold values from a
        // previous owner.
        obj.startTime = 0L;
        obj.endTime = 0L;
        return obj;
    }

    /**
     * 检测是否已经被使用
     */
    public final boolean isInUse() {
        // True means the event is already in the pool, so recycling it again is refused. This
        // prevents the same node being linked into the list twice.
        return (flags & FLAG_IN_USE) == FLAG_IN_USE;
    }

    public void recycle() {
        if (isInUse()) {
            Logger.error("GLEvent", "This GLEvent cannot be recycled because it is IN-USE !");
            return;
        }

        returnToPool();
    }

    private static final int FLAG_IN_USE = 1;

    public final void returnToPool() {
        // The event is marked and cleared before it is pushed. Events beyond 50 pooled instances
        // are left to garbage collection, but they still carry the flag.
        flags = FLAG_IN_USE;

        this.type = 0;
        this.arg1 = 0;
        this.startTime = 0L;
        this.endTime = 0L;
        // arg2 is not reset here, so it can keep the value from a previous use.
        this.data = null;

        synchronized (poolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                nextInPool = sPool;
                sPool = this;
                sPoolSize++;

                Logger.verbose("GLEvent", "recycle event, pool size: " + sPoolSize);
            }
        }
    }

}
