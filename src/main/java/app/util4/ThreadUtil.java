/*
 * Wrappers that hold an object's monitor while calling ObjectLock on it, plus a polling loop that
 * sleeps between checks of a condition.
 */
package app.util4;

import java.util.concurrent.Callable;

import media.ObjectLock;

/**
 * 线程工具类
 */
public final class ThreadUtil {

    /**
     * 唤醒某个等待的线程
     */
    public static void notifyObject(Object object) {
        synchronized (object) {
            ObjectLock.signal(object);
        }
    }

    /**
     * 唤醒所有等待的线程
     */
    public static void notifyAllObject(Object object) {
        synchronized (object) {
            ObjectLock.signalAll(object);
        }
    }

    /**
     * 等待
     * @param object object对象
     * @param timeout  最大等待时间, 单位毫秒
     */
    public static void waitFor(Object object, long timeout) {
        synchronized (object) {
            ObjectLock.await(object, timeout);
        }
    }

    /**
     * 每隔milli毫秒检测一次, 直到callable返回true
     * @param milli  检测间隔, 单位毫秒, 最小2
     * @param callable 为true时返回
     * @return 监测持续的时间
     */
    public static long waitUntil(long milli, Callable<Boolean> callable) {
        long useTime = 0;
        // Intervals below 2 ms are raised to 2. The returned time is the sum of the sleep
        // intervals, not a measured time. With milli 1 and three false results, it returns 6.
        milli = Math.max(2, milli);
        try {
            while (!callable.call()) {
                ObjectLock.sleep(milli);
                useTime = useTime + milli;
            }
        } catch (Exception ex) {
            // An exception during polling ends the loop, and the time counted so far is returned.
            ex.printStackTrace();
        }
        return useTime;
    }

}
