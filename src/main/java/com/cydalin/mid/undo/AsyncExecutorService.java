/*
 * Runs tasks one at a time, in the order they were added, on a single daemon worker thread that
 * takes them from an unbounded queue; tasks added before start wait there until it is called.
 */
package com.cydalin.mid.undo;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A single worker thread that runs the tasks handed to it in order.
 */
public class AsyncExecutorService implements Executor {
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private Thread mThread;

    public synchronized void start() {
        if (mThread != null) return;
        mThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    mQueue.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "AsyncExecutorService");
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) mThread.interrupt();
        mThread = null;
    }

    @Override
    public void execute(Runnable command) {
        if (command != null) mQueue.add(command);
    }
}
