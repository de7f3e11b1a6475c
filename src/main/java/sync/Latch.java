/*
 * Wraps CountDownLatch so that waiting and counting down never throw checked exceptions to
 * callers.
 */
package sync;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Latch {

    public final CountDownLatch latch;

    public Latch(int count) {
        latch = new CountDownLatch(count);
    }

    public void await(long timeout) {
        try {
            // A zero or negative timeout waits without limit; otherwise the wait is in
            // milliseconds, and whether it timed out is not reported.
            if (timeout <= 0) {
                latch.await();
            } else {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public void countDown() {
        try {
            latch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void countDownN(int slots) {
        if (slots <= 0) {
            return;
        }
        // Counts down once per slot; counting past zero has no further effect on the latch.
        for (int index = 0; index < slots; index++) {
            try {
                latch.countDown();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
