package app.sync;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A semaphore whose acquire waits at most a given time (ms).
 */
public class TimedSemaphore {
    private final Semaphore semaphore;

    public TimedSemaphore(int permits) {
        semaphore = new Semaphore(permits);
    }

    /** Returns whether a permit was taken before the timeout. */
    public boolean acquire(long timeoutMs) {
        try {
            return semaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void release() {
        semaphore.release();
    }
}
