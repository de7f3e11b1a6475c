package app.sync;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lock for very short sections: lock spins, yielding, until the flag is taken.
 */
public class SpinLock implements Lockable {
    private final AtomicBoolean locked = new AtomicBoolean(false);

    @Override
    public void lock() {
        while (!locked.compareAndSet(false, true)) {
            Thread.yield();
        }
    }

    @Override
    public void unlock() {
        locked.set(false);
    }
}
