package handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A named worker thread with a message queue: messages sent to it are handed, on that thread, to
 * its MessageCallback.
 */
public class FrameRenderer {
    public final HandlerThread thread;
    public final Handler handler;
    public volatile MessageCallback callback;

    public FrameRenderer() {
        this("FrameRenderer");
    }

    public FrameRenderer(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MessageCallback cb = callback;
                if (cb != null) {
                    cb.onMessage(msg);
                }
            }
        };
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public Message obtainMessage() {
        return handler.obtainMessage();
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void removeAllMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Drops pending messages and ends the thread once the current one is handled. */
    public void quit() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    /** As quit, then waits up to timeoutMs for the thread to end (0: does not wait). */
    public void quit(long timeoutMs) {
        quit();
        if (timeoutMs > 0 && Thread.currentThread() != thread) {
            try {
                thread.join(timeoutMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Receives the messages; implementers override either name.
     */
    public interface MessageCallback {
        default void onMessage(Message msg) {
            handleMessage(msg);
        }

        default void handleMessage(Message msg) {
        }
    }
}
