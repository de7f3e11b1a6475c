package media;

/**
 * Monitor helpers; the wait and notify calls must be made while holding the object's monitor.
 */
public final class ObjectLock {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Waits on the object; a timeout of 0 waits until notified. */
    public static void waitLock(Object lock, long timeoutMs) {
        try {
            lock.wait(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void lockWait(Object lock, long timeoutMs) {
        waitLock(lock, timeoutMs);
    }

    public static void await(Object lock, long timeoutMs) {
        waitLock(lock, timeoutMs);
    }

    public static void notifyLock(Object lock) {
        lock.notify();
    }

    public static void signal(Object lock) {
        lock.notify();
    }

    public static void lockNotifyAll(Object lock) {
        lock.notifyAll();
    }

    public static void signalAll(Object lock) {
        lock.notifyAll();
    }

    private ObjectLock() {
    }
}
