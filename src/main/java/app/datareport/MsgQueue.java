package app.datareport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/** The report messages (JSON texts) waiting for the uploader. */
public final class MsgQueue {

    public static final int CAPACITY = 1000;

    private static volatile LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(CAPACITY);

    private MsgQueue() {
    }

    /** Starts empty. */
    public static void init() {
        queue = new LinkedBlockingQueue<>(CAPACITY);
    }

    /** Queues a message; false when the queue is full. */
    public static boolean offer(String message) {
        return queue.offer(message);
    }

    public static boolean isFull() {
        return queue.remainingCapacity() == 0;
    }

    public static int size() {
        return queue.size();
    }

    /** Takes up to max messages, oldest first. */
    public static List<String> drain(int max) {
        List<String> out = new ArrayList<>();
        queue.drainTo(out, max);
        return out;
    }
}
