/*
 * Performs the teardown of pooled codecs on a FrameRenderer handler. queueRelease counts a pending
 * release and posts a message with what 10 carrying the codec. queueNotify posts what 20 carrying
 * a task that notifies on lock. HandlerCallback holds the manager weakly and forwards each message
 * to dispatchMessage, which either stops and releases the MediaCodec or runs the task. destroy
 * waits on the same lock with a timeout, which pairs it with the notify task.
 */
package codec.pool;

import android.media.MediaCodec;
import android.os.Message;
import android.os.SystemClock;

import app.log2.Logger;

import handler.FrameRenderer;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import media.ObjectLock;

public class CodecReleaseManager {
    private static final String TAG = "CodecReleaseManager";
    public final Object lock = new byte[1];

    public static volatile CodecReleaseManager instance;

    /**
     * Incremented for each queued release and decremented after each handled one, never below
     * zero. Here it is read only for logging.
     */
    public volatile AtomicInteger pendingReleases = new AtomicInteger();

    public FrameRenderer handler;

    public Runnable notifyTask = new Runnable() {

        // TODO 要不要判队列非空
        @Override
        public void run() {
            // ObjectLock.lockNotifyAll is called while holding lock, the same monitor that destroy
            // waits on.
            synchronized (lock) {
                ObjectLock.lockNotifyAll(lock);
                Logger.debug(TAG, "release lockNotifyAll");
            }

        }
    };

    public static CodecReleaseManager getInstance() {
        if (instance == null) {
            synchronized (CodecReleaseManager.class) {
                if (instance == null) {
                    instance = new CodecReleaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback receives only a weak reference to this manager. If the manager has been
     * collected, incoming messages are dropped.
     */
    public CodecReleaseManager() {
        handler = new FrameRenderer();
        handler.setMessageCallback(new HandlerCallback(new WeakReference<>(this)));
    }

    public static final class HandlerCallback implements FrameRenderer.MessageCallback {
        public WeakReference<CodecReleaseManager> manager;

        public HandlerCallback(WeakReference<CodecReleaseManager> ref) {
            this.manager = ref;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) return;
            CodecReleaseManager releaseManager = manager.get();
            if (releaseManager != null) {
                releaseManager.dispatchMessage(msg);
            }
        }
    }

    public void dispatchMessage(Message msg) {
        int what = msg.what;
        // These values must match the what codes set in queueRelease (10) and queueNotify (20);
        // any other value is ignored.
        if (what == 10) {
            PooledCodec codec = (PooledCodec) msg.obj;
            Logger.debug(TAG, "onHandlerQueueMessageReceived: " + codec);
            if (codec != null) {
                releaseMediaCodec(codec);
                // A null codec is skipped without touching the counter, and the decrement happens
                // only while the counter is positive.
                if (pendingReleases.get() > 0) {
                    int after = pendingReleases.decrementAndGet();
                    Logger.debug(TAG, "codec release queue size: " + after);
                }
            }
        } else if (what == 20) {
            ((Runnable)msg.obj).run();
        }
    }

    public void queueRelease(PooledCodec codec) {
        Logger.debug(TAG, "addReleaseCodec: "
                + codec);
        // The count is raised before posting, so it already includes this codec when the handler
        // processes the message.
        pendingReleases.getAndIncrement();
        Message msg = new Message();
        msg.obj = codec;
        msg.what = 10;
        handler.sendMessage(msg);
    }

    public void queueNotify() {
        Message msg = new Message();
        msg.obj = notifyTask;
        msg.what = 20;
        handler.sendMessage(msg);
    }

    /**
     * The timeout passed to ObjectLock.lockWait bounds the wait. currentThreadTimeMillis measures
     * this thread's running time, so the logged duration excludes time spent waiting.
     */
    public void destroy(int timeout) {
        synchronized (lock) {
            long time = SystemClock.currentThreadTimeMillis();
            Logger.debug(TAG, "destroyReleaseManager lock");
            ObjectLock.lockWait(lock, timeout);
            Logger.debug(TAG, "destroyReleaseManager end " + (SystemClock.currentThreadTimeMillis() - time));
        }
    }

    /**
     * stop and release are wrapped separately, so a failing stop still lets release run. Any
     * Throwable, including a NullPointerException from an entry with no MediaCodec, is logged at
     * info level and swallowed.
     */
    public final void releaseMediaCodec(PooledCodec pooledCodec) {
        if (pooledCodec == null) {
            return;
        }
        MediaCodec mediaCodec = pooledCodec.getCodec();
        try {
            mediaCodec.stop();
        } catch (Throwable stopException) {
            Logger.info(TAG, "releaseMediaCodec stop exception: " + stopException.toString());
        }

        try {
            mediaCodec.release();
        } catch (Throwable releaseException) {
            Logger.info(TAG, "releaseMediaCodec release exception: " + releaseException.toString());
        }
    }
}
