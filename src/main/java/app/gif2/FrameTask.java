/*
 * Base for scheduler tasks. run() skips step() when drawable.g() returns true. Any Throwable from
 * step() goes to the default uncaught handler and is then rethrown.
 */
package app.gif2;

import pl.droidsonroids.gif.b_2;

public abstract class FrameTask implements Runnable {
    public final b_2 drawable;

    public FrameTask(b_2 drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        try {
            if (!drawable.g()) {
                step();
            }
        } catch (Throwable throwable) {
            final Thread.UncaughtExceptionHandler exceptionHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
            }
            throw throwable;
        }
    }

    public abstract void step();
}
